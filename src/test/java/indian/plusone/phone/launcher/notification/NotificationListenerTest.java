package indian.plusone.phone.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.service.notification.StatusBarNotification;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherActivityTest;
import indian.plusone.phone.launcher.PagedViewIcon;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * Notification badges, counted per app while notification access and the setting are on,
 * and shown on the app's icon on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Packs.reset(app);
        NotificationBadges.get().onNotificationFullRefresh(Collections.emptyList());
    }

    private StatusBarNotification posted(String pkg, int id, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Notification n = new Notification.Builder(app, "chat")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle("Message " + id).build();
        n.flags |= flags;
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, n, Process.myUserHandle(), null, id);
    }

    /** The colour inside the badge dot on the icon's top right corner, left of its count, as its page draws it. */
    private static int badgePixel(PagedViewIcon icon) {
        shadowOf(Looper.getMainLooper()).idle(); // the icons bound again are laid out
        View page = (View) icon.getParent();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap)); // each child drawn at its place and scroll
        float radius = icon.getIconSize() / 5f + 2;
        return bitmap.getPixel(icon.getLeft() + Math.round((icon.getWidth() + icon.getIconSize()) / 2f - radius * 1.3f),
                icon.getTop() + Math.round(icon.getPaddingTop() + radius));
    }

    @Test
    public void postedNotificationsCountPerAppAndRemovedOnesClearTheCount() throws Exception {
        new LauncherActivityTest().reset();
        LauncherActivityTest.install("Mail", "com.example.mail");
        LauncherActivity launcher = LauncherActivityTest.start();
        assertFalse(NotificationListener.isNotificationServiceEnabled(app));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.example.other/.Listener:" + new ComponentName(app, NotificationListener.class).flattenToString());
        assertTrue(NotificationListener.isNotificationServiceEnabled(app));

        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        StatusBarNotification first = posted("com.example.mail", 1, 0);
        StatusBarNotification second = posted("com.example.mail", 2, 0);
        listener.onNotificationPosted(first);
        listener.onNotificationPosted(second);
        listener.onNotificationPosted(first);                      // an update counts once
        listener.onNotificationPosted(posted("com.example.music", 3, Notification.FLAG_ONGOING_EVENT));
        NotificationBadges badges = NotificationBadges.get();
        assertEquals(2, badges.getCount("com.example.mail"));
        assertEquals(0, badges.getCount("com.example.music"));
        assertEquals(Color.RED, badgePixel(LauncherActivityTest.iconOf(launcher, "Mail")));

        listener.onNotificationRemoved(first);
        assertEquals(1, badges.getCount("com.example.mail"));
        AppPref.get().setShowNotficationBadge(false);
        assertEquals(0, badges.getCount("com.example.mail"));
        AppPref.get().setShowNotficationBadge(true);
        listener.onNotificationRemoved(second);
        assertEquals(0, badges.getCount("com.example.mail"));
        assertNotEquals(Color.RED, badgePixel(LauncherActivityTest.iconOf(launcher, "Mail")));
    }
}
