/*
 * Posts NotificationTask payloads through a Handler bound to the main looper, so every notify call
 * runs on the main thread.
 */
package notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers notifications whose extras ask for the side channel: message 0 carries a
 * NotificationTask, which is posted under its package name as tag.
 */
public final class SideChannelService {
    public final Handler handler;

    public SideChannelService(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        handler = new Handler(Looper.getMainLooper(), message -> {
            // Returning false for any other message code lets the Handler fall through to its own
            // handleMessage.
            if (message.what != 0) {
                return false;
            }
            NotificationTask task = (NotificationTask) message.obj;
            // The tag plus the fixed id 0 means a newer task for the same package replaces that
            // package's earlier notification.
            manager.notify(task.packageName, 0, task.notification);
            return true;
        });
    }
}
