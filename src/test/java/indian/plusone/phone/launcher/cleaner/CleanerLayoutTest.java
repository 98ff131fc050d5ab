/*
 * Exercises the RAM cleaner overlay inside a running LauncherActivity: memory figures and running
 * processes are set through the ActivityManager shadow, boost opens the overlay, and clicks on
 * clean and exit drive it. The static timeCleaned field is reset by reflection before each phase
 * so the one-minute window for keeping the last result can be expired on demand. Three phases
 * follow: a clean that kills a running app, a reopen inside the window that shows the old result,
 * and reopens after the window with no other app running.
 */
package indian.plusone.phone.launcher.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fastsearch.FastSearchLayoutTest;
import indian.plusone.phone.launcher.pref.PrefStoresTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The RAM cleaner, opened by LauncherActivity.boost. */
@RunWith(RobolectricTestRunner.class)
public class CleanerLayoutTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void boostShowsRamCleansRunningAppsAndKeepsResultForAMinute() throws Exception {
        PrefStoresTest.resetStores();
        Field cleaned = CleanerLayout.class.getDeclaredField("timeCleaned");
        cleaned.setAccessible(true);
        // timeCleaned is a private static long, so the target is null; a large negative value puts
        // the last clean far in the past.
        cleaned.setLong(null, Integer.MIN_VALUE);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns megabytes into bytes: 4000M total and 1000M free give 3000M used,
        // shown as 3000M/4000M and as 75 percent (3000 / 4000).
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf(am).setMemoryInfo(memory);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // The game's process runs next to the launcher's own, and only the game is offered for
        // cleaning, hence the single icon checked below.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(game.packageName, 1234, new String[]{game.packageName}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()})));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        CleanerLayout cleaner = launcher.findViewById(R.id.cleaner_overlay);
        launcher.boost();
        FastSearchLayoutTest.settle();
        assertTrue(cleaner.isShown());
        assertEquals("75", text(cleaner, R.id.tv_percent));
        assertEquals("3000M/4000M", text(cleaner, R.id.tv_memory_info));
        TextView clean = cleaner.findViewById(R.id.tv_clean);
        assertTrue(clean.isEnabled() && clean.getText().toString().startsWith("Clean "));
        assertEquals(1, ((ViewGroup) cleaner.findViewById(R.id.root_icons)).getChildCount());

        clean.performClick();
        FastSearchLayoutTest.settle();
        FastSearchLayoutTest.settle();
        // The shadow keeps the last package passed to killBackgroundProcesses, so this shows the
        // game was the one killed.
        assertEquals(game.packageName, shadowOf(am).getBackgroundPackage());
        assertEquals("Cleaned", clean.getText().toString());
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.boost_result).getVisibility());
        assertFalse(text(cleaner, R.id.boost_result).isEmpty());

        cleaner.findViewById(R.id.cleaner_exit).performClick();
        FastSearchLayoutTest.settle();
        assertEquals(View.GONE, cleaner.getVisibility());
        launcher.boost();
        FastSearchLayoutTest.settle();
        // Reopened inside the window, the overlay keeps the earlier result and the clean button
        // stays disabled.
        assertEquals("Cleaned", clean.getText().toString());
        assertFalse(clean.isEnabled());

        // a minute later no app runs: the clean frees a share of the free memory, not the old list
        cleaned.setLong(null, Integer.MIN_VALUE);
        // Only the launcher's own process remains, so no app is listed to clean.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()})));
        cleaner.findViewById(R.id.cleaner_exit).performClick();
        FastSearchLayoutTest.settle();
        launcher.boost();
        FastSearchLayoutTest.settle();
        clean.performClick();
        FastSearchLayoutTest.settle();
        assertTrue(Integer.parseInt(text(cleaner, R.id.tv_percent)) < 75);

        // SDK 24 with no app and no clean recorded: the measured memory is shown
        cleaned.setLong(null, Integer.MIN_VALUE);
        // cleanedMb is public static and is cleared so no freed amount from the earlier cleans
        // carries into the next display.
        CleanerLayout.cleanedMb = 0;
        // SDK_INT is overwritten through reflection, so any code reading it for the rest of this
        // test sees 24.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        cleaner.findViewById(R.id.cleaner_exit).performClick();
        FastSearchLayoutTest.settle();
        launcher.boost();
        FastSearchLayoutTest.settle();
        // 75 again matches the 3000M of 4000M in use set at the start.
        assertEquals("75", text(cleaner, R.id.tv_percent));
    }
}
