/*
 * Receives notification changes: one notification posted or removed per call, identified by
 * package and key data, or the whole active list for a full refresh.
 */
package indian.plusone.phone.launcher.notification;

import android.service.notification.StatusBarNotification;

import java.util.List;

public interface NotificationsChangedListener {
    void onNotificationPosted(String packageUserKey, NotificationKeyData notificationKey,
                              boolean shouldBeFilteredOut);
    void onNotificationRemoved(String packageUserKey, NotificationKeyData notificationKey);
    void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications);
}
