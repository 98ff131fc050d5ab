/*
 * Builds a badge description from one posted status-bar notification, doing all the work in the
 * constructor. It keeps the notification's key and package name, a badge icon type, and whether
 * the icon it managed to load was the large one; the drawable itself is not stored. The type
 * starts as small, is taken from the notification on API 26 and up, and is set to large on API 23
 * to 25. A large icon is tried only when the type is large, and the small icon is the fallback.
 * shouldShowIconInBadge then checks the kind of icon found against the type.
 */
package indian.plusone.phone.launcher.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;

public class NotificationInfo {

    public final String packageUserKey;
    public final String notificationKey;
    private int mBadgeIcon;
    private boolean mIsIconLarge;

    public NotificationInfo(Context context, StatusBarNotification sbn) {
        packageUserKey = sbn.getPackageName();
        notificationKey = sbn.getKey();
        Notification notification = sbn.getNotification();
        mBadgeIcon = Notification.BADGE_ICON_SMALL;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBadgeIcon = notification.getBadgeIconType();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBadgeIcon = Notification.BADGE_ICON_LARGE;
        }
        Drawable dr = null;
        Icon ic = null;
        // Below API 23 the type is still small here, so no large icon is read.
        if(mBadgeIcon == Notification.BADGE_ICON_LARGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ic = notification.getLargeIcon();
        }
        // No large icon asked for or found, or too old an API to read it: fall back to the small
        // icon from the posting app's resources.
        if(ic == null) {
            try {
                Resources res = context.getPackageManager().getResourcesForApplication(sbn.getPackageName());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dr = notification.getSmallIcon().loadDrawable(context);
                }
                else {
                    dr = res.getDrawable(notification.icon);
                }
                mIsIconLarge = false;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dr = ic.loadDrawable(context);
            mIsIconLarge = true;
        }
        // Any path that ends without a drawable (unknown package or no icon) sets the type to
        // none, so shouldShowIconInBadge returns false.
        if(dr == null)
            mBadgeIcon = Notification.BADGE_ICON_NONE;
    }

    /**
     * Example on API 26: a large type with no large icon loads the small icon, so mIsIconLarge is
     * false and the type is still large, giving false.
     */
    public boolean shouldShowIconInBadge() {
        return (mIsIconLarge && mBadgeIcon == Notification.BADGE_ICON_LARGE) ||
                (!mIsIconLarge && mBadgeIcon == Notification.BADGE_ICON_SMALL);
    }
}
