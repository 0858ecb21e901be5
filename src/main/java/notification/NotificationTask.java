/*
 * Immutable pair of a package name and a notification. It is sent as the payload of message 0 to
 * SideChannelService, which posts it under that name as tag.
 */
package notification;

import android.app.Notification;

/**
 * A notification waiting to be delivered through SideChannelService.
 */
public final class NotificationTask {
    public final String packageName;
    public final Notification notification;

    public NotificationTask(String packageName, Notification notification) {
        this.packageName = packageName;
        this.notification = notification;
    }
}
