package indian.plusone.phone.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    /**
     * Without a pro app, onCreate waits for the consent callbacks; the CMP reports that it loaded
     * and showed no regulation, and that starts the ad SDKs with ads on.
     */
    @Test
    public void onCreateStartsAdsOnceCmpReportsNoRegulation() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Statics outlive one application: start from a process that has seen no consent yet.
        for (String name : new String[]{"isConsentGranted", "isConsentLoaded", "isGDPR", "isUSMSPA"}) {
            Field field = LauncherApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }

        app.onCreate();
        assertFalse(LauncherApplication.LAUNCHER_SHOW_ADS());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LauncherApplication.isConsentLoaded);
        assertFalse(LauncherApplication.isGDPR || LauncherApplication.isUSMSPA);
        assertTrue(LauncherApplication.LAUNCHER_SHOW_ADS());
    }
}
