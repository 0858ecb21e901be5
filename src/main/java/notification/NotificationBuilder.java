/*
 * Gathers a notification's icon, title, text, priority and tap intent in public fields, then turns
 * them into a Notification for one channel. Callers fill the fields, call prepare() so autoCancel
 * follows contentIntent, then call build(). Calling build() without prepare() leaves autoCancel
 * false.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Collects the parts of a notification for one channel and builds it with NotificationCompat.
 */
public final class NotificationBuilder {
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    /** Holds the small icon. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public PendingIntent contentIntent;
    private final Context context;
    private final String channelId;
    private boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** The text as a notification stores it: cut to 5120 characters. */
    public static CharSequence asText(CharSequence text) {
        if (text == null || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        // A 6000-character text is cut to its first 5120 characters; null and shorter text come
        // back unchanged.
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    /** The last step before build(): a notification that opens a screen goes away when tapped. */
    public void prepare() {
        autoCancel = contentIntent != null;
    }

    public Notification build() {
        // Each call creates a fresh NotificationCompat.Builder, so repeated calls read the fields
        // as they stand at that moment.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .build();
    }
}
