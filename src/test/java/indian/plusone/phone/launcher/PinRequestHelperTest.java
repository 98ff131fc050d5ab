/*
 * Drives an app's shortcut pin request from end to end. pinIntent builds an
 * ACTION_CONFIRM_PIN_SHORTCUT intent that wraps a stub IPinItemRequest, and the test hands it to a
 * running LauncherActivity through newIntent. The accepts counter is shared by every request that
 * pinIntent builds. Only the first accept succeeds, and that call registers the shortcut with the
 * shadowed LauncherApps; the PinnedShortcuts shadow then returns it to the launcher's queries.
 * Finally the test clears LauncherAppState's INSTANCE and starts the launcher again, to check that
 * the shortcut is loaded back.
 */
package indian.plusone.phone.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.UserHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** An app's pin request (CONFIRM_PIN_SHORTCUT) puts a shortcut on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PinRequestHelperTest {

    /**
     * The application whose LauncherApps service the stub and the test both reach through
     * shadowOf.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts accept calls across all requests built by this test instance; the test expects 2 in
     * the end.
     */
    private int accepts;

    /** The system's LauncherApps, answering a query of the pinned shortcuts alone as a device does. */
    @Implements(LauncherApps.class)
    public static class PinnedShortcuts extends ShadowLauncherApps {
        @Implementation
        protected List<android.content.pm.ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            // Replaces the query's flags with pinned or dynamic before delegating. The shortcut
            // that accept adds through addDynamicShortcut is therefore found whatever flags the
            // launcher asked for.
            return super.getShortcuts(query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                    | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC), user);
        }
    }

    @Before
    public void reset() throws Exception {
        // Starts from LauncherActivityTest's reset, the same state the launcher tests use.
        new LauncherActivityTest().reset();
    }

    /** The request the system hands to the home app, as an app's requestPinShortcut makes it. */
    private Intent pinIntent(boolean valid) {
        // The shortcut the request carries: id "inbox", label "Inbox", target activity
        // com.example.mail.Main, a 16x16 bitmap icon and a VIEW intent.
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(app, "inbox")
                .setShortLabel("Inbox")
                .setActivity(new ComponentName("com.example.mail", "com.example.mail.Main"))
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))
                .setIntent(new Intent(Intent.ACTION_VIEW))
                .build();
        // The valid flag decides what isValid reports, so one builder yields both a live request
        // and a stale one.
        IPinItemRequest inner = new IPinItemRequest.Stub() {
            public boolean isValid() { return valid; }
            // accepts is incremented on every call. Only when it becomes 1 is the shortcut added
            // and true returned; every later accept returns false.
            public boolean accept(Bundle options) { // the first accept pins it for the home app
                if (++accepts == 1) shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut);
                return accepts == 1;
            }
            public android.content.pm.ShortcutInfo getShortcutInfo() { return shortcut; }
            public AppWidgetProviderInfo getAppWidgetProviderInfo() { return null; }
            public Bundle getExtras() { return null; }
        };
        // The launcher finds the request under EXTRA_PIN_ITEM_REQUEST, wrapped as a shortcut-type
        // PinItemRequest.
        return new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(inner, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
    }

    @Test
    @Config(shadows = PinnedShortcuts.class)
    public void aPinRequestPutsTheShortcutOnTheHomeScreenOnceAndATapStartsIt() throws Exception {
        LauncherActivityTest.install("Mail", "com.example.mail");
        // With host permission the launcher may query shortcuts, as it may when it is the default
        // home app.
        shadowOf(app.getSystemService(LauncherApps.class)).setHasShortcutHostPermission(true); // the default home
        // setup runs the activity through create, start and resume, and settle then lets the apps
        // load.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivityTest.settle();
        LauncherActivity launcher = controller.get();

        Intent pin = pinIntent(true);
        // newIntent delivers the pin request to the activity that is already running.
        controller.newIntent(pin);
        PagedViewIcon icon = LauncherActivityTest.iconOf(launcher, "Inbox");
        ShortcutInfo item = (ShortcutInfo) icon.getTag();
        assertNotNull(item.getIcon());
        // The placed item keeps the shortcut's id in its intent under EXTRA_SHORTCUT_ID.
        assertEquals("inbox", item.intent.getStringExtra(PinRequestHelper.EXTRA_SHORTCUT_ID));
        // Tapping the icon must start the shortcut's target activity in a new task.
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The same request again (its second accept fails), or one no longer valid, adds nothing.
        controller.newIntent(pin);
        controller.newIntent(pinIntent(false));
        // After the first accept the count was 1. The repeated valid request made it 2, and the
        // invalid request left it at 2, so the invalid request never reached accept.
        assertEquals(2, accepts);
        // A single Inbox on the workspace shows that neither later request added a copy.
        assertEquals(1, LauncherActivityTest.workspaceLabels(launcher).stream().filter("Inbox"::equals).count());
        // An intent without the extra gives no request.
        assertNull(PinRequestHelper.getPinItemRequest(new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)));

        // After a restart (a new process) the shortcut is loaded again with the apps.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
        // With INSTANCE cleared above, start builds fresh app state; an Inbox count of 1 shows the
        // shortcut was stored and read back.
        assertEquals(1, LauncherActivityTest.workspaceLabels(LauncherActivityTest.start()).stream().filter("Inbox"::equals).count());
    }
}
