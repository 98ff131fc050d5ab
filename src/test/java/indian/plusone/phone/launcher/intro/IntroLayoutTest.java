/*
 * Drives the first-run intro over the home screen through its two buttons. Done sets the theme
 * wallpaper and Skip sets none; after either, the first-launch flag is cleared and the buttons
 * leave the view tree. start and settle are public so other tests can reach the same state. settle
 * drains the IO executor and then the main looper, because results finished on one of them can
 * queue more work on the other.
 */
package indian.plusone.phone.launcher.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;
import indian.plusone.phone.launcher.wizard.WelcomeWizardTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** First run: the intro over the home screen (Android 13+: Skip or Done). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
public class IntroLayoutTest {

    @Before
    public void reset() {
        Packs.reset(RuntimeEnvironment.getApplication());
    }

    /** Starts the home screen through the manifest and lets its loading finish. */
    public static LauncherActivity start(Intent intent) throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        settle();
        return launcher;
    }

    public static void settle() throws InterruptedException {
        // Each round queues a marker on the IO executor and waits up to 10 seconds for it, then
        // advances the main looper 2 seconds of virtual time so posted results run. A timed-out
        // wait is not reported; the loop just moves on. The second round handles work that the
        // first round's callbacks queued.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AppExecutors.getInstance().executeOnIoThread(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private static android.graphics.Bitmap wallpaper() {
        // Robolectric's shadow keeps the bitmap set for the system wallpaper. Null means nothing
        // was set during this test.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void doneTakesTheThemeWallpaperAndTheIntroDoesNotShowAgain() throws Exception {
        LauncherActivity launcher = start(null);
        View done = launcher.findViewById(R.id.btn_wallpaper_done);
        assertTrue(done.isShown());

        done.performClick();
        // The loading view shows at once on click, before any background work has run.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.loading_setup).getVisibility());
        settle();
        // After settling, the button is gone from the view tree, not just hidden, so the lookup
        // returns null.
        assertNull(launcher.findViewById(R.id.btn_wallpaper_done));
        assertNotNull(wallpaper());
        assertFalse(AppPref.get().isAppFirstLaunch());

        // A second launcher start in the same test reads the stored flag and builds no intro.
        assertNull(start(null).findViewById(R.id.btn_wallpaper_done));
    }

    @Test
    public void skipKeepsTheCurrentWallpaper() throws Exception {
        // Another home app makes this launcher not the default home. That condition is what the
        // dialog checked after Skip relies on.
        WelcomeWizardTest.installOtherHome(RuntimeEnvironment.getApplication());
        LauncherActivity launcher = start(null);
        launcher.findViewById(R.id.btn_wallpaper_skip).performClick();
        settle();
        // not the default home: the first run offers to set it, with its whole texts
        WelcomeWizardTest.assertWholeTexts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).getRootView());
        assertNull(launcher.findViewById(R.id.btn_wallpaper_skip));
        // Skip sets no wallpaper at all, so the shadow still holds none.
        assertNull(wallpaper());
        assertFalse(AppPref.get().isAppFirstLaunch());
    }
}
