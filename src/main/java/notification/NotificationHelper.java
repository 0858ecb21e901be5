/*
 * Wraps the system NotificationManager and keeps one static SideChannelService slot that every
 * instance shares, with a lock object for creating it once.
 */
package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The system's NotificationManager, and the one SideChannelService that the app ever creates.
 */
public final class NotificationHelper {
    /** Guards the creation of sideChannelService. */
    public static final Object lock = new Object();
    public static SideChannelService sideChannelService;
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
