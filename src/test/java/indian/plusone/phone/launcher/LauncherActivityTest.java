/*
 * Tests LauncherActivity as built from the manifest, and provides the static helpers
 * HomeOverlaysTest imports. install registers a launchable package with the shadow PackageManager,
 * start builds and settles the activity, and settle drains the IO executor and the main looper.
 * event, swipe, pinch and doubleTap build synthetic touch input. Apps are installed and prefs set
 * before start, because the launcher reads them while starting. reset must run before every test,
 * since the pref singletons and LauncherActivity's static flags live on between tests in one JVM.
 */
package indian.plusone.phone.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.GridView;

import com.android.internal.view.menu.ContextMenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indian.plusone.phone.launcher.feed.NewFeedLayout;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.activities.ThemeStoreActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.pref.ShortcutAction;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home screen, tested from the start: LauncherActivity built through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void reset() throws Exception {
        // Singletons and flags outlive one test's application.
        for (Class<?> pref : new Class<?>[]{AppPref.class, SearchPref.class}) {
            // Nulling the private _instance field makes the next get() build a fresh pref object
            // on this test's application. A rename of that field would throw here and fail every
            // test in setup.
            java.lang.reflect.Field f = pref.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        LauncherActivity.mShouldRestart = false;
        LauncherActivity.mShouldReloadSearch = false;
        LauncherActivity.mIsWallpaperChanged = false;
        LauncherActivity.mShouldChangeWallpaper = false;
        // This get(application) call creates the fresh AppPref instance; later calls use get()
        // with no argument. First launch is stored as false for every test.
        AppPref.get(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
        // the feed and the weather ask servers: a closed port on this machine answers
        System.setProperty("launcher.server", "http://127.0.0.1:9");
    }


    /** Installs a launchable app (MAIN/LAUNCHER) with the given label. */
    public static ComponentName install(String label, String pkg) {
        // The package gets only a minimal PackageInfo. The activity's class is pkg + ".Main", so
        // "com.example.mail" gives com.example.mail.Main, and nonLocalizedLabel is the text the
        // icon shows. The MAIN/LAUNCHER filter is what makes the activity appear in a launcher
        // query.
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
        // Two rounds cover work that hops between threads, such as an IO load posting to the main
        // thread, which in turn queues more IO. Each round queues a marker task on the IO executor
        // and waits up to 10 s for it. The result of await is not checked, so a stalled executor
        // only delays the test. Two seconds of fake main-looper time then run posted callbacks and
        // animations.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AppExecutors.getInstance().executeOnIoThread(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    public static LauncherActivity start() throws InterruptedException {
        // setup() drives the activity through create, start and resume to visible; settle then
        // waits for the loading it began.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        settle();
        return controller.get();
    }

    /** The labels of the icons on the workspace's pages, page by page. */
    static List<String> workspaceLabels(LauncherActivity launcher) {
        List<String> labels = new ArrayList<>();
        Workspace workspace = launcher.getWorkspace();
        // Only PagedViewIcon children are counted, so the feed page and the clock widget add no
        // labels.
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

    /**
     * Returns the first icon whose text equals the label, or null when none matches; tests use
     * null to confirm that an app is gone.
     */
    public static PagedViewIcon iconOf(LauncherActivity launcher, String label) {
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

    /** The launchable apps that the filter and the hidden list let through, on pages. */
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
        // Alphabetical order puts App 01 before App 02 in the page-by-page walk.
        assertTrue(labels.indexOf("App 01") < labels.indexOf("App 02"));
        PagedViewIcon icon = iconOf(launcher, "App 05");
        // Index 1 of the compound drawables is the top drawable, the app icon above the label.
        assertNotNull(icon.getCompoundDrawables()[1]);
        // the feed page, then 4 x 5 cells where the clock widget takes two rows: 12 + 9 apps
        Workspace workspace = launcher.getWorkspace();
        // The page count comes from the existing split: the feed page, then 12 apps and 9 apps, so
        // 3 pages.
        assertEquals(3, workspace.getPageCount());
        assertTrue(workspace.getPageAt(0) instanceof NewFeedLayout);
        // Start lands on page 1, the first app page after the feed, and the indicator agrees.
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(3, workspace.getPageIndicator().getPageCount());
        assertEquals(1, workspace.getPageIndicator().getActivePage());
        assertNotNull(launcher.getHotseat().getAllAppsButton());
        assertEquals(View.VISIBLE, launcher.getQsbBar().getVisibility());
    }

    /** A motion event with one pointer per (x, y) pair. */
    static MotionEvent event(long downTime, long time, int action, float... xy) {
        // Each (x, y) pair becomes one finger pointer with id i, and an odd trailing value is
        // dropped. The obtain arguments after the coords are meta state, button state, x/y
        // precision 1, device 0 and edge flags 0, followed by the touchscreen source and flags 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Drags one or two fingers from (x, y0) to (x, y1) over the view. */
    static void swipe(View view, int fingers, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // x is the view's horizontal centre. The five moves step evenly, so with y0 = 800 and y1 =
        // 200 they visit 680, 560, 440, 320 and 200, at t+30 through t+110.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y0));
        if (fingers == 2) {
            // Pointer index 1 shifted into the action marks the second finger, 100 px to the
            // right, going down.
            view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y0, x + 100, y0));
        }
        for (int i = 1; i <= 5; i++) {
            float y = y0 + (y1 - y0) * i / 5;
            view.dispatchTouchEvent(fingers == 2
                    ? event(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, x, y, x + 100, y)
                    : event(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, x, y));
        }
        if (fingers == 2) {
            // The second finger lifts before the final ACTION_UP of the first, matching how a real
            // two-finger gesture ends.
            view.dispatchTouchEvent(event(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y1, x + 100, y1));
        }
        view.dispatchTouchEvent(event(t, t + 140, MotionEvent.ACTION_UP, x, y1));
    }

    /** Two fingers 300 px apart end 100 px apart (pinch), or the other way round (unpinch). */
    static void pinch(View view, boolean in) {
        long t = SystemClock.uptimeMillis();
        // from and to are half-distances from the centre c. For a pinch they go 150 to 50, so the
        // fingers start 300 px apart and end 100 px apart; an unpinch swaps them.
        float y = view.getHeight() / 2f, from = in ? 150 : 50, to = in ? 50 : 150;
        float c = view.getWidth() / 2f;
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, c - from, y));
        view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - from, y, c + from, y));
        view.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, c - to, y, c + to, y));
        view.dispatchTouchEvent(event(t, t + 90, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - to, y, c + to, y));
        view.dispatchTouchEvent(event(t, t + 100, MotionEvent.ACTION_UP, c - to, y));
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Each of the two taps is its own gesture with its own downTime. The taps are 100 ms
        // apart, each held 30 ms, at y = 40 px.
        float x = view.getWidth() / 2f, y = 40;
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(event(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, x, y));
            view.dispatchTouchEvent(event(t + 100 * i, t + 100 * i + 30, MotionEvent.ACTION_UP, x, y));
        }
    }

    /** Tapping an app's icon starts that app. */
    @Test
    public void tappingAnIconStartsItsApp() throws Exception {
        ComponentName mail = install("Mail", "com.example.mail");
        LauncherActivity launcher = start();

        iconOf(launcher, "Mail").performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The started intent must name the installed component and carry the LAUNCHER category.
        assertEquals(mail, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Swiping and scrollLeft/scrollRight/snapToPage move between pages; the dots follow. */
    @Test
    public void pagingMovesBetweenPagesAndTheIndicatorFollows() throws Exception {
        // With 40 apps the pages are the feed, then 12 beside the widget, 20, and 8, giving 4
        // pages.
        for (int i = 1; i <= 40; i++) install(String.format("App %02d", i), "com.example.app" + i);
        LauncherActivity launcher = start();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(4, workspace.getPageCount());

        workspace.scrollRight();
        settle();
        assertEquals(2, workspace.getCurrentPage());
        assertEquals(2, workspace.getPageIndicator().getActivePage());
        // Scroll position is page index times workspace width, so page 2 sits at 2 * width.
        assertEquals(2 * workspace.getWidth(), workspace.getScrollX());
        workspace.scrollLeft();
        assertEquals(1, workspace.getCurrentPage());
        // snapToPage scrolls rather than jumping, so settle lets it finish before the indicator is
        // checked.
        workspace.snapToPage(3);
        settle();
        assertEquals(3, workspace.getPageIndicator().getActivePage());

        // a swipe from right to left is the next page, from left to right the one before
        long t = SystemClock.uptimeMillis();
        float y = workspace.getHeight() / 2f, w = workspace.getWidth();
        // The finger moves from 0.2w to 0.8w in five steps of 0.12w, left to right, so from page 3
        // the workspace goes back to page 2.
        workspace.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, y));
        for (int i = 1; i <= 5; i++) {
            workspace.dispatchTouchEvent(event(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.2f + 0.12f * i), y));
        }
        workspace.dispatchTouchEvent(event(t, t + 120, MotionEvent.ACTION_UP, w * 0.8f, y));
        settle();
        assertEquals(2, workspace.getCurrentPage());
        assertEquals(2 * workspace.getWidth(), workspace.getScrollX());
    }

    /** "show apps" opens the drawer of all shown apps, in the stored drawer style. */
    @Test
    public void showAppsOpensTheDrawerInTheStoredStyle() throws Exception {
        for (int i = 1; i <= 30; i++) install(String.format("App %02d", i), "com.example.app" + i);
        LauncherActivity launcher = start();

        ShortcutAction.onAction(ShortcutAction.ACTION_SHOWAPPS, launcher);
        assertTrue(launcher.isAppDrawerOpen());
        PagedView pager = launcher.findViewById(R.id.app_drawer_content);
        // The 31 apps are the 30 installed here plus the launcher's theme store entry; at 24 a
        // page that makes 24 + 7, so 2 pages.
        assertEquals(2, pager.getPageCount()); // 31 apps, 4 x 6 a page
        assertEquals(AppPref.get().getPagerScreenTransition(), pager.getEffectName());
        launcher.onBackPressed();
        assertFalse(launcher.isAppDrawerOpen());

        // In the vertical style, the same content id resolves to a GridView whose adapter lists
        // all 31 apps, App 01 first.
        AppPref.get().setDrawerStyle(AppDrawerListAdapter.DrawerType.Vertical);
        launcher.getHotseat().getAllAppsButton().performClick();
        GridView list = launcher.findViewById(R.id.app_drawer_content);
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("App 01", ((AppInfo) list.getAdapter().getItem(0)).title.toString());
    }

    /** Each of the seven gestures runs the action stored for it. */
    @Test
    public void eachGestureRunsTheActionStoredForIt() throws Exception {
        install("Mail", "com.example.mail");
        AppPref pref = AppPref.get();
        // Each gesture gets a different action, so each started intent shows which gesture fired.
        pref.setGestureDoubleTap(ShortcutAction.ACTION_THEME);
        pref.setGestureSwipeUp(ShortcutAction.ACTION_SETTINGS);
        pref.setGestureSwipeUp2(ShortcutAction.ACTION_SYSTEM_SETTINGS);
        pref.setGestureSwipeDown(ShortcutAction.ACTION_HIDEAPPS);
        pref.setGestureSwipeDown2(ShortcutAction.ACTION_SHOWRECENT);
        pref.setGesturePinch(ShortcutAction.ACTION_WALLPAPER);
        pref.setGestureUnpinch(ShortcutAction.ACTION_SHOWAPPS);
        LauncherActivity launcher = start();
        Workspace workspace = launcher.getWorkspace();
        ShadowActivity shadow = shadowOf(launcher);
        float h = workspace.getHeight();

        // Each getNextStartedActivity consumes one queued intent, which pairs every gesture with
        // exactly its own start.
        doubleTap(workspace);
        assertEquals(ThemeStoreActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        swipe(workspace, 1, h * 0.8f, h * 0.2f);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The plain settings start carries no EXTRA_ID, unlike the hide-apps start checked below,
        // which opens settings at top_right.
        assertFalse(settings.hasExtra(SettingsActivity.EXTRA_ID));
        swipe(workspace, 2, h * 0.8f, h * 0.2f);
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        swipe(workspace, 1, h * 0.2f, h * 0.8f);
        assertEquals(R.id.top_right, shadow.getNextStartedActivity().getIntExtra(SettingsActivity.EXTRA_ID, 0));
        swipe(workspace, 2, h * 0.2f, h * 0.8f);
        assertEquals("com.android.systemui", shadow.getNextStartedActivity().getComponent().getPackageName());
        pinch(workspace, true);
        Intent chooser = shadow.getNextStartedActivity();
        // The wallpaper action starts a chooser, so the SET_WALLPAPER intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(launcher.isAppDrawerOpen());
        pinch(workspace, false);
        // Unpinch opens the drawer in place, and the null check shows it starts no activity.
        assertTrue(launcher.isAppDrawerOpen());
        assertNull(shadow.getNextStartedActivity());
    }

    /** Each action reaches its target on the home screen. */
    @Test
    public void shortcutActionsReachTheirTargets() throws Exception {
        LauncherActivity launcher = start();
        // Each overlay is closed with Back and settle before the next action, so only one is open
        // at a time.
        ShortcutAction.onAction(ShortcutAction.ACTION_SHOWMENU, launcher);
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.bottom_option_layout).getVisibility());
        launcher.onBackPressed();
        settle();
        assertTrue(ShortcutAction.onAction(ShortcutAction.ACTION_OPEN_SEARCH, launcher));
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_overlay).getVisibility());
        launcher.onBackPressed();
        settle();
        assertTrue(ShortcutAction.onAction(ShortcutAction.ACTION_BOOST, launcher));
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.cleaner_overlay).getVisibility());
        // nothing runs in overview mode
        launcher.onBackPressed();
        settle();
        // In overview mode onAction returns false and the drawer stays closed.
        launcher.getWorkspace().enterOverviewMode();
        assertFalse(ShortcutAction.onAction(ShortcutAction.ACTION_SHOWAPPS, launcher));
        assertFalse(launcher.isAppDrawerOpen());
    }

    /** Tapping the search bar opens the search overlay; its voice button starts voice search. */
    @Test
    public void searchBarOpensTheSearchOverlayAndVoiceSearch() throws Exception {
        LauncherActivity launcher = start();
        launcher.getQsbBar().performClick();
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_overlay).getVisibility());

        launcher.findViewById(R.id.search_voice_btn).performClick();
        // The voice button's start is read by action, RecognizerIntent.ACTION_WEB_SEARCH.
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    /**
     * On return the home screen reloads what the flags name: the search overlay's settings
     * (mShouldReloadSearch), and everything, without the app hidden in the settings (mShouldRestart).
     */
    @Test
    public void restartFlagsReloadSearchAndTheHomeScreenWithoutTheHiddenApp() throws Exception {
        ComponentName mail = install("Mail", "com.example.mail");
        install("Music", "com.example.music");
        // The controller is kept, so stop and restart act on the same activity instance and the
        // same input view.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        settle();
        assertNotNull(iconOf(controller.get(), "Mail"));
        TextView input = controller.get().findViewById(R.id.edit_search_input);
        // The input type before the workaround is the baseline the reload must change.
        int standard = input.getInputType();

        controller.pause().stop();
        SearchPref.get().setIsEnabledKeyboardWorkaround(true);
        LauncherActivity.mShouldReloadSearch = true;
        // Resuming consumes mShouldReloadSearch, resetting it to false, and applies the keyboard
        // workaround to the existing input view.
        controller.restart().start().resume();
        assertFalse(LauncherActivity.mShouldReloadSearch);
        assertTrue(input.getInputType() != standard);

        controller.pause().stop();
        ArrayList<String> hidden = new ArrayList<>();
        hidden.add(mail.flattenToString());
        AppPref.get().setHiddenAppsList(hidden);
        // With mShouldRestart set, resume reloads the home screen; settle waits for that reload to
        // drop Mail.
        LauncherActivity.mShouldRestart = true;
        controller.restart().start().resume();
        settle();

        assertFalse(LauncherActivity.mShouldRestart);
        LauncherActivity launcher = controller.get();
        assertNull(iconOf(launcher, "Mail"));
        assertNotNull(iconOf(launcher, "Music"));
    }

    /** Back closes an open overlay; permission results and the search menu reach their owners. */
    @Test
    public void backClosesOverlaysAndPermissionResultsAndContextMenuArePassedOn() throws Exception {
        LauncherActivity launcher = start();
        launcher.showMenu();
        settle();
        launcher.onBackPressed();
        settle();
        assertEquals(View.GONE, launcher.findViewById(R.id.bottom_option_layout).getVisibility());

        View permission = launcher.findViewById(R.id.permission_layout);
        permission.setVisibility(View.VISIBLE);
        // Request code 22 with empty arrays is enough to set the permission layout to INVISIBLE.
        launcher.onRequestPermissionsResult(22, new String[0], new int[0]);
        assertEquals(View.INVISIBLE, permission.getVisibility());

        View menuButton = launcher.findViewById(R.id.menu_btn_search_bar);
        // A ContextMenuBuilder stands in for the menu the system would build; selecting its
        // search-settings item must return true and open settings at tv_setting_search.
        ContextMenuBuilder menu = new ContextMenuBuilder(launcher);
        launcher.onCreateContextMenu(menu, menuButton, null);
        assertTrue(launcher.onContextItemSelected(menu.findItem(R.id.menu_search_settings)));
        assertEquals(R.id.tv_setting_search, shadowOf(launcher).getNextStartedActivity()
                .getIntExtra(SettingsActivity.EXTRA_ID, 0));

        // Back on the bare home screen arms no hide of the search opened just after it
        launcher.onBackPressed();
        // After that Back, a tap on the search bar must still open the overlay and leave it
        // visible after settling.
        launcher.getQsbBar().performClick();
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_overlay).getVisibility());
    }
}
