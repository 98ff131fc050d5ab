package indian.plusone.phone.launcher.notification;

import android.service.notification.StatusBarNotification;

import java.util.HashMap;
import java.util.List;

import indian.plusone.phone.launcher.pref.AppPref;

/**
 * The notification keys of each app (one NotificationData per package), fed by
 * NotificationListener. The home screen reads getCount for the badge on an app's icon and
 * refreshes its icons when the change listener runs.
 */
public class NotificationBadges implements NotificationsChangedListener {

    private static final NotificationBadges sInstance = new NotificationBadges();

    private final HashMap<String, NotificationData> mPackages = new HashMap<>();
    private Runnable mOnChange;

    public static NotificationBadges get() {
        return sInstance;
    }

    /**
     * Number of notifications the app has posted and not removed; 0 while the badge setting is
     * off.
     */
    public int getCount(String packageName) {
        if (!AppPref.get().isShowNotificationBadge()) return 0;
        NotificationData data = mPackages.get(packageName);
        return data == null ? 0 : data.getNumber();
    }

    public void setOnChangeListener(Runnable onChange) {
        mOnChange = onChange;
    }

    @Override
    public void onNotificationPosted(String packageUserKey, NotificationKeyData notificationKey,
                                     boolean shouldBeFilteredOut) {
        NotificationData data = mPackages.get(packageUserKey);
        if (data == null) {
            data = new NotificationData(packageUserKey);
            mPackages.put(packageUserKey, data);
        }
        // An update can turn a counted notification into one that is not counted.
        if (shouldBeFilteredOut) {
            data.removeKey(notificationKey.notificationKey);
        } else {
            data.addKey(notificationKey.notificationKey);
        }
        changed(data);
    }

    @Override
    public void onNotificationRemoved(String packageUserKey, NotificationKeyData notificationKey) {
        NotificationData data = mPackages.get(packageUserKey);
        if (data == null) return;
        data.removeKey(notificationKey.notificationKey);
        changed(data);
    }

    @Override
    public void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications) {
        mPackages.clear();
        for (StatusBarNotification sbn : activeNotifications) {
            NotificationData data = mPackages.get(sbn.getPackageName());
            if (data == null) {
                data = new NotificationData(sbn.getPackageName());
                mPackages.put(sbn.getPackageName(), data);
            }
            data.addKey(sbn.getKey());
        }
        if (mOnChange != null) mOnChange.run();
    }

    private void changed(NotificationData data) {
        if (data.isEmpty()) mPackages.remove(data.getPackageName());
        if (mOnChange != null) mOnChange.run();
    }
}
