package indian.plusone.phone.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home screen's jobs, each from the start: LauncherActivity built through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void reset() throws Exception {
        // Singletons and flags outlive one test's application.
        java.lang.reflect.Field f = AppPref.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        LauncherActivity.mShouldRestart = false;
        LauncherActivity.mShouldReloadSearch = false;
        LauncherActivity.mIsWallpaperChanged = false;
        LauncherActivity.mShouldChangeWallpaper = false;
        AppPref.get(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
    }

    /** Installs a launchable app (MAIN/LAUNCHER) with the given label. */
    static ComponentName install(String label, String pkg) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Lets the loads on the IO thread and what they post back (and animations) finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AppExecutors.getInstance().executeOnIoThread(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    static LauncherActivity start() throws InterruptedException {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        settle();
        return controller.get();
    }

    /** The labels of the icons on the workspace's pages, page by page. */
    static List<String> workspaceLabels(LauncherActivity launcher) {
        List<String> labels = new ArrayList<>();
        Workspace workspace = launcher.getWorkspace();
        for (int p = 0; p < workspace.getPageCount(); p++) {
            ViewGroup page = (ViewGroup) workspace.getPageAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                if (page.getChildAt(i) instanceof PagedViewIcon) {
                    labels.add(((TextView) page.getChildAt(i)).getText().toString());
                }
            }
        }
        return labels;
    }

    static PagedViewIcon iconOf(LauncherActivity launcher, String label) {
        Workspace workspace = launcher.getWorkspace();
        for (int p = 0; p < workspace.getPageCount(); p++) {
            ViewGroup page = (ViewGroup) workspace.getPageAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View v = page.getChildAt(i);
                if (v instanceof PagedViewIcon && label.contentEquals(((TextView) v).getText())) {
                    return (PagedViewIcon) v;
                }
            }
        }
        return null;
    }

    /** Job 1: the launchable apps that the filter and the hidden list let through, on pages. */
    @Test
    public void startShowsTheShownAppsOnPagesWithIndicatorHotseatAndSearchBar() throws Exception {
        for (int i = 1; i <= 20; i++) install(String.format("App %02d", i), "com.example.app" + i);
        ComponentName secret = install("Secret", "com.example.secret");
        ArrayList<String> hidden = new ArrayList<>();
        hidden.add(secret.flattenToString());
        AppPref.get().setHiddenAppsList(hidden);

        LauncherActivity launcher = start();

        List<String> labels = workspaceLabels(launcher);
        assertTrue(labels.contains("App 01") && labels.contains("App 20"));
        assertFalse(labels.contains("Secret"));
        // the launcher's own activities stay out, but for its theme store
        assertEquals(21, labels.size());
        assertTrue(labels.indexOf("App 01") < labels.indexOf("App 02"));
        PagedViewIcon icon = iconOf(launcher, "App 05");
        assertNotNull(icon.getCompoundDrawables()[1]);
        // 4 x 5 cells, the clock widget takes two rows of the first page: 12 + 9
        Workspace workspace = launcher.getWorkspace();
        assertEquals(2, workspace.getPageCount());
        assertEquals(2, workspace.getPageIndicator().getPageCount());
        assertNotNull(launcher.getHotseat().getAllAppsButton());
        assertEquals(View.VISIBLE, launcher.getQsbBar().getVisibility());
    }
}
