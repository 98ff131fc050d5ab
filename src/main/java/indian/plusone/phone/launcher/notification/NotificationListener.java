/*
 * Mirrors the device's status-bar notifications into NotificationBadges. When the listener
 * connects, it sends a full snapshot of the active notifications, with ongoing and group-summary
 * ones left out. After that, each posted or removed notification is sent as a single change. A
 * change is keyed by the notification key, together with the package/user key on post or the
 * package name on removal.
 */
package indian.plusone.phone.launcher.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the posted and removed notifications once the user grants notification access, and
 * hands them to NotificationBadges for the icon badges.
 */
public class NotificationListener extends NotificationListenerService {

    /**
     * True when the user has granted this service notification access.
     */
    public static boolean isNotificationServiceEnabled(Context context) {
        // The setting holds the flattened component names of every granted listener, joined by
        // ':'; null or empty means no listener has access.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) return false;
        ComponentName me = new ComponentName(context, NotificationListener.class);
        for (String name : flat.split(":")) {
            // A malformed entry unflattens to null, which equals treats as a mismatch, so the loop
            // simply moves on.
            if (me.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        List<StatusBarNotification> list = new ArrayList<>();
        // A null result still leads to a refresh with an empty list.
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                if (!shouldBeFilteredOut(sbn)) list.add(sbn);
            }
        }
        NotificationBadges.get().onNotificationFullRefresh(list);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationInfo info = new NotificationInfo(this, sbn);
        // Unlike in onListenerConnected, a filtered notification is not dropped here; it is
        // reported with the flag set and NotificationBadges receives it.
        NotificationBadges.get().onNotificationPosted(info.packageUserKey,
                new NotificationKeyData(info.notificationKey), shouldBeFilteredOut(sbn));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationBadges.get().onNotificationRemoved(sbn.getPackageName(), new NotificationKeyData(sbn.getKey()));
    }

    /**
     * Ongoing notifications (music, downloads) and group summaries are not counted.
     */
    private static boolean shouldBeFilteredOut(StatusBarNotification sbn) {
        int flags = sbn.getNotification().flags;
        // Either flag makes the masked value nonzero: a notification with only FLAG_ONGOING_EVENT
        // set gives a nonzero result and is filtered.
        return (flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_GROUP_SUMMARY)) != 0;
    }
}
