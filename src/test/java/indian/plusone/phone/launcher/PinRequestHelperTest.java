package indian.plusone.phone.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: an app's pin request (CONFIRM_PIN_SHORTCUT) becomes a home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class PinRequestHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int accepts;

    /** The request the system hands to the home app, as an app's requestPinShortcut makes it. */
    private Intent pinIntent(boolean valid) {
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(app, "inbox")
                .setShortLabel("Inbox")
                .setActivity(new ComponentName("com.example.mail", "com.example.mail.Main"))
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))
                .setIntent(new Intent(Intent.ACTION_VIEW))
                .build();
        IPinItemRequest inner = new IPinItemRequest.Stub() {
            public boolean isValid() { return valid; }
            public boolean accept(Bundle options) { return ++accepts == 1; }
            public android.content.pm.ShortcutInfo getShortcutInfo() { return shortcut; }
            public AppWidgetProviderInfo getAppWidgetProviderInfo() { return null; }
            public Bundle getExtras() { return null; }
        };
        return new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(inner, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
    }

    @Test
    public void aPinRequestIsAcceptedOnceAsAShortcutThatStartsItsActivity() {
        LauncherApps.PinItemRequest request = PinRequestHelper.getPinItemRequest(pinIntent(true));
        ShortcutInfo item = PinRequestHelper.createWorkspaceItemFromPinItemRequest(app, request);
        assertEquals(1, accepts);
        assertEquals("Inbox", item.title);
        assertNotNull(item.getIcon());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), item.intent.getComponent());
        assertTrue((item.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second accept of the same request, or a request no longer valid, adds nothing.
        assertNull(PinRequestHelper.createWorkspaceItemFromPinItemRequest(app, request));
        assertNull(PinRequestHelper.createWorkspaceItemFromPinItemRequest(app,
                PinRequestHelper.getPinItemRequest(pinIntent(false))));
        assertEquals(2, accepts);
        assertNull(PinRequestHelper.getPinItemRequest(new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)));
    }
}
