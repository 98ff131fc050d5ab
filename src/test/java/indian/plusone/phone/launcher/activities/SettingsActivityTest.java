/*
 * Tests the launcher's settings screen under Robolectric: each test builds the activity, clicks
 * rows, dialog buttons and list items through small helpers, then checks the stored preferences,
 * the static flags on LauncherActivity and LauncherApplication, and the intents the activity
 * started. Page changes and dialog results are posted to the main looper, so every helper that
 * clicks also runs the looper until idle before anything is read. Preference stores and the
 * restart flag are reset before each test, and AsyncTask background work runs inline so its posted
 * results are ready once the looper idles. The last test works on the about and browser screens
 * rather than the settings screen.
 */
package indian.plusone.phone.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xw.repo.BubbleSeekBar;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fragmentui.AppDrawerFragment;
import indian.plusone.phone.launcher.fragmentui.DesktopFragment;
import indian.plusone.phone.launcher.fragmentui.DisplayFragment;
import indian.plusone.phone.launcher.fragmentui.GestureFragment;
import indian.plusone.phone.launcher.fragmentui.HiddenAppsFragment;
import indian.plusone.phone.launcher.fragmentui.HideAppsFragment;
import indian.plusone.phone.launcher.fragmentui.IconSizeFragment;
import indian.plusone.phone.launcher.fragmentui.LockHiddenFragment;
import indian.plusone.phone.launcher.fragmentui.SearchFragment;
import indian.plusone.phone.launcher.fragmentui.UsageFragment;
import indian.plusone.phone.launcher.lock.DeviceAdminReceiver;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.PrefStoresTest;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.pref.ShortcutAction;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.weather.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Fetched afresh in setUp and used for resources, system services and component names.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stores are cleared so preferences written by one test do not leak into the next; the
        // toggle tests expect each switch to start from its default value.
        PrefStoresTest.resetStores();
        // mShouldRestart is static, so it is cleared here; several tests assert that a settings
        // change set it to true.
        LauncherActivity.mShouldRestart = false;
        // With the executor replaced by Runnable::run, an AsyncTask's background step runs
        // synchronously on the calling thread, which leaves only its posted results for idle() to
        // deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Puts back the default executor so the inline override does not carry into other test
        // classes.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including tasks posted by the ones it
        // runs, so fragment transactions and posted callbacks have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows lets work posted from those callbacks finish before the test clicks.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Clicks a row of the main page and returns the page it added. */
    private static Fragment openPage(Activity activity, int row, String tag) {
        activity.findViewById(row).performClick();
        idle();
        // The lookup comes after the idle because the click only commits the transaction, and
        // until the looper runs the fragment may not yet be found under its tag.
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Robolectric's Activity.onBackPressed only finishes the activity; after the app's own back
     * handling this does what the platform's does: pop the page shown last.
     */
    private static void popAfterBack(Activity activity) {
        // popBackStackImmediate returns true only when a page was on the back stack; in that case
        // the finish Robolectric recorded is cleared so the activity still counts as running. On
        // the main page nothing is popped and the finish stands.
        if (activity.getFragmentManager().popBackStackImmediate())
            shadowOf(activity).resetIsFinishing();
        idle();
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        popAfterBack(activity);
    }

    private static void press(int button) {
        // button is a DialogInterface constant such as BUTTON_POSITIVE; the idle lets work posted
        // by the button's listener run.
        dialog().getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // ShadowDialog keeps only the most recently shown dialog, so callers must act on a dialog
        // before another opens; the cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int index) {
        ListView list = dialog().getListView();
        // The row view is built from the adapter and passed with the position as both position and
        // id, so the list's item click listener sees index; index must be below the adapter's
        // count.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private static View row(Fragment page, int index) {
        // Rows are addressed by their place among the children of setting_rows, so adding or
        // reordering rows in the layout changes which setting an index reaches.
        return ((ViewGroup) page.getView().findViewById(R.id.setting_rows)).getChildAt(index);
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(R.id.row_summary)).getText().toString();
    }

    private static ComponentName installApp(String pkg, String label) throws Exception {
        // installApp("com.example.mail", "Mail") gives com.example.mail/com.example.mail.Main, the
        // same flattened form the search test stores as an excluded app.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // A MAIN action with the LAUNCHER category makes the activity match queries for launchable
        // apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The row of a list whose name reads label. */
    private static View listRow(Fragment page, String label) {
        RecyclerView list = page.getView().findViewById(R.id.app_grid);
        // Only rows the RecyclerView has laid out are children, so a label outside the visible
        // rows is reported as not listed even if the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.TVappName)).getText().toString()))
                return row;
        }
        throw new AssertionError(label + " not listed");
    }

    /**
     * Each row opens its page or screen; Back comes back to the main page, where the
     * interstitial and banner run through the ad stand-ins.
     */
    @Test
    public void mainPageRowsOpenTheirPagesAndBackReturns() {
        // Drains anything already queued on the main looper before the activity is built.
        idle();
        // The banner check below is only meaningful with ads on, so the flag is asserted first.
        assertTrue(LauncherApplication.LAUNCHER_SHOW_ADS());
        SettingsActivity activity = open();
        // Each entry holds the row's view id, the tag its page is added under, and the fragment
        // class expected under that tag.
        Object[][] pages = {
                {R.id.tv_setting_display, "tag_display", DisplayFragment.class},
                {R.id.tv_setting_desktop, "tag_desktop", DesktopFragment.class},
                {R.id.tv_setting_appdrawer, "tag_drawer", AppDrawerFragment.class},
                {R.id.tv_setting_security, "tag_lockscreen", LockHiddenFragment.class},
                {R.id.tv_setting_search, "tag_search", SearchFragment.class},
                {R.id.tv_setting_gesture, "tag_gesture", GestureFragment.class},
                {R.id.tv_setting_iconsize, "tag_iconsize", IconSizeFragment.class},
                {R.id.tv_setting_fb, "tag_sendstats", UsageFragment.class},
                {R.id.top_right, "tag_hiddenapps", HiddenAppsFragment.class}};
        for (Object[] page : pages) {
            Fragment fragment = openPage(activity, (int) page[0], (String) page[1]);
            // isVisible needs the fragment to be added, to have its view attached to a window and
            // not to be hidden.
            assertTrue(page[1] + " shows", ((Class<?>) page[2]).isInstance(fragment) && fragment.isVisible());
            back(activity);
            assertNull(activity.getFragmentManager().findFragmentByTag((String) page[1]));
            // The title must be back to the main page's after each Back, not left at the closed
            // page's.
            assertEquals(activity.getString(R.string.po_activity_title_la_setting), activity.getTitle().toString());
        }

        // the ad stand-ins fill nothing: no banner is left in the container
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());

        ShadowActivity shadow = shadowOf(activity);
        // These rows start other activities; getNextStartedActivity removes each recorded intent
        // as it is read, so each click is checked before the next one.
        Object[][] screens = {
                {R.id.tv_setting_about, InfoActivity.class},
                {R.id.tv_setting_weather, WeatherActivity.class},
                {R.id.top_mid, ThemeStoreActivity.class}};
        for (Object[] screen : screens) {
            activity.findViewById((int) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.tv_setting_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.top_left).performClick();
        // For the top left button only the fact that some activity was started is checked.
        assertNotNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.tv_setting_restart).performClick();
        Intent home = shadow.getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(activity.getPackageName(), home.getPackage());
        // ShadowProcess records the kill of the current pid instead of ending the test JVM, so
        // restart can be checked for a home intent, a kill and a finish.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    /** Pick apps to hide and save; the hidden apps page lists them and opens one. */
    @Test
    public void hideAppsThenOpenOneFromTheHiddenList() throws Exception {
        // Both apps are registered before the activity starts so both appear in the picker; only
        // Mail's component is kept for later checks.
        ComponentName mail = installApp("com.example.mail", "Mail");
        installApp("com.example.chat", "Chat");
        SettingsActivity activity = open();
        Fragment hidden = openPage(activity, R.id.top_right, "tag_hiddenapps");
        assertEquals(activity.getString(R.string.po_no_hidden_apps),
                ((TextView) hidden.getView().findViewById(R.id.text_request)).getText().toString());

        // The hide button on the hidden apps page opens the picker under tag_hideapps.
        hidden.getView().findViewById(R.id.btn_hide).performClick();
        idle();
        Fragment picker = activity.getFragmentManager().findFragmentByTag("tag_hideapps");
        assertTrue(picker instanceof HideAppsFragment);
        // Clicking Mail's row selects it; the stored list is not checked until the picker's button
        // has been clicked.
        listRow(picker, "Mail").performClick();
        picker.getView().findViewById(R.id.btn_hide).performClick();
        // the reload's rows reach the shown list on the main thread, after the background work
        assertEquals(0, ((RecyclerView) hidden.getView().findViewById(R.id.app_grid)).getAdapter().getItemCount());
        // Pops the picker if it is still on the back stack, and the idle delivers the reloaded
        // rows so Mail's row can be found below.
        popAfterBack(activity);
        // Hidden apps are stored as flattened component names; Chat was not selected, so the list
        // holds Mail alone.
        assertEquals(Collections.singletonList(mail.flattenToString()), AppPref.get().getHiddenAppsList());
        assertTrue(LauncherActivity.mShouldRestart);
        assertNull(activity.getFragmentManager().findFragmentByTag("tag_hideapps"));

        listRow(hidden, "Mail").performClick();
        // Tapping a hidden app starts its exact component and then finishes the settings screen.
        assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    /** Keyboard toggles, providers, excluding apps and resetting the exclusions. */
    @Test
    public void searchPageStoresItsSettings() {
        SettingsActivity activity = open();
        Fragment search = openPage(activity, R.id.tv_setting_search, "tag_search");
        View page = search.getView();
        // Each click flips one switch: keyboard on start goes from on to off, the keyboard
        // workaround from off to on.
        page.findViewById(R.id.lin_search_showhistory_keyboard).performClick();
        page.findViewById(R.id.lin_search_showhistory_keyboardfix).performClick();
        assertFalse(SearchPref.get().displayKeyboardOnStart());
        assertTrue(SearchPref.get().isEnabledKeyboardWorkaround());
        assertTrue(LauncherActivity.mShouldReloadSearch);

        page.findViewById(R.id.lin_search_search_provider).performClick();
        // The provider dialog's first item governs enable-contacts; picking it turns contacts off
        // while enable-phone keeps its default of true.
        pick(0);
        assertFalse(SearchPref.get().getDefaultPreferences().getBoolean("enable-contacts", true));
        assertTrue(SearchPref.get().getDefaultPreferences().getBoolean("enable-phone", true));
        // Dismissed so that the later dialog() call finds the reset confirmation rather than this
        // dialog.
        dialog().dismiss();

        page.findViewById(R.id.lin_search_showhistory_excludeapps).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("tag_hideapps") instanceof HideAppsFragment);
        // Back pops the exclusion picker and returns to the search page.
        back(activity);

        // An exclusion is written directly so the reset has something to clear.
        SearchPref.get().setStringList("excluded-apps-list", Arrays.asList("com.example.mail/com.example.mail.Main"));
        page.findViewById(R.id.lin_search_showhistory_excludeapps_reset).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SearchPref.get().excludeAppInSearch().isEmpty());
    }

    /** A gesture takes an action; "lock" without device admin asks for it first. */
    @Test
    public void gestureTakesAnActionAndLockAsksForDeviceAdmin() {
        SettingsActivity activity = open();
        Fragment gestures = openPage(activity, R.id.tv_setting_gesture, "tag_gesture");
        View up = gestures.getView().findViewById(R.id.lin_gesture_up);
        up.performClick();
        // Item positions in the action list match the ShortcutAction constants, so a constant
        // doubles as its index, as the string array lookup below also relies on.
        pick(ShortcutAction.ACTION_OPEN_SEARCH);
        assertEquals(ShortcutAction.ACTION_OPEN_SEARCH, AppPref.get().getGestureSwipeUp());
        // The summary text is the second child of the row's second child; a change to the row
        // layout breaks this lookup.
        assertEquals(app.getResources().getStringArray(R.array.action_gestures)[ShortcutAction.ACTION_OPEN_SEARCH],
                ((TextView) ((ViewGroup) ((ViewGroup) up).getChildAt(1)).getChildAt(1)).getText().toString());

        up.performClick();
        pick(ShortcutAction.ACTION_LOCK);
        // Lock needs device admin, so the choice is not stored yet: swipe up still reads open
        // search while a dialog asks for the admin request.
        assertEquals(ShortcutAction.ACTION_OPEN_SEARCH, AppPref.get().getGestureSwipeUp());
        press(DialogInterface.BUTTON_POSITIVE);
        // The admin request is started for a result, so its answer comes back through the
        // activity's result callback.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is marked active before the result is delivered, so with RESULT_OK the pending
        // lock action is stored.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminReceiver.class));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(ShortcutAction.ACTION_LOCK, AppPref.get().getGestureSwipeUp());
    }

    /** The seek bar stores the size, reset goes back to 100; badges need notification access. */
    @Test
    public void iconSizeAndBadges() {
        SettingsActivity activity = open();
        Fragment icons = openPage(activity, R.id.tv_setting_iconsize, "tag_iconsize");
        BubbleSeekBar seek = icons.getView().findViewById(R.id.seek_icon_size);
        // Progress is a percentage of the normal size: 110 is stored as a modifier of 1.1, and the
        // reset button puts back 100, a modifier of 1.0.
        seek.setProgress(110);
        assertEquals(1.1f, AppPref.get().getIconSizeModifier(), 0.001f);
        assertTrue(LauncherActivity.mShouldRestart);
        icons.getView().findViewById(R.id.ib_reset_iconsize).performClick();
        assertEquals(1.0f, AppPref.get().getIconSizeModifier(), 0.001f);

        icons.getView().findViewById(R.id.lin_icon_show_badge).performClick();
        // Without notification access the badge checkbox stays unchecked and a dialog offers the
        // listener settings, which are started for a result.
        assertFalse(((CheckBox) icons.getView().findViewById(R.id.cb_icon_show_badge)).isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** The usage toggles store their values and set the application flags. */
    @Test
    public void usageTogglesStoreTheirValues() {
        SettingsActivity activity = open();
        Fragment usage = openPage(activity, R.id.tv_setting_fb, "tag_sendstats");
        // Each row sets both its stored preference and the matching static flag on
        // LauncherApplication; both start on, so one click turns them off and a second turns them
        // back on.
        usage.getView().findViewById(R.id.lin_data__send_stats).performClick();
        usage.getView().findViewById(R.id.lin_data__send_crash).performClick();
        assertFalse(AppPref.get().canSendUsage() || LauncherApplication.LAUNCHER_SEND_STATS);
        assertFalse(AppPref.get().canSendCrash() || LauncherApplication.LAUNCHER_SEND_CRASH);
        usage.getView().findViewById(R.id.lin_data__send_stats).performClick();
        usage.getView().findViewById(R.id.lin_data__send_crash).performClick();
        assertTrue(AppPref.get().canSendUsage() && LauncherApplication.LAUNCHER_SEND_STATS);
        assertTrue(AppPref.get().canSendCrash() && LauncherApplication.LAUNCHER_SEND_CRASH);
    }

    /** Each row of the display, desktop and app drawer pages stores its setting. */
    @Test
    public void displayDesktopAndDrawerRowsStoreTheirSettings() {
        SettingsActivity activity = open();
        Fragment display = openPage(activity, R.id.tv_setting_display, "tag_display");
        // Read before the click so the test can expect the inverse, whatever the starting value
        // is.
        boolean clock24 = AppPref.get().is24Time(app);
        // Judged by the assertions that follow, rows 0, 1 and 2 are the particle effect, the
        // 24-hour clock and the left page; each click flips one boolean.
        row(display, 0).performClick();
        row(display, 1).performClick();
        row(display, 2).performClick();
        assertFalse(ThemePref.get().getWorkspaceParticle());
        assertEquals(!clock24, AppPref.get().is24Time(app));
        assertFalse(AppPref.get().isShowLeftPage());
        assertTrue(LauncherActivity.mShouldRestart);
        back(activity);

        Fragment desktop = openPage(activity, R.id.tv_setting_desktop, "tag_desktop");
        row(desktop, 0).performClick();
        // Picking item 2 of the column dialog stores 5 columns, and the row's summary shows "5"
        // right away.
        pick(2);
        assertEquals(5, AppPref.get().getDesktopColumnCount());
        assertEquals("5", summary(row(desktop, 0)));
        // Rows 3 and 5 switch off the widget info and the search bar; row 4 is left alone.
        row(desktop, 3).performClick();
        row(desktop, 5).performClick();
        assertFalse(AppPref.get().isDesktopWidgetInfo() || AppPref.get().getSearchBarEnable());
        back(activity);

        Fragment drawer = openPage(activity, R.id.tv_setting_appdrawer, "tag_drawer");
        row(drawer, 1).performClick();
        // Item 1 of the drawer's column dialog stores 4 columns.
        pick(1);
        assertEquals(4, AppPref.get().getDrawerColumnCount());
        row(drawer, 3).performClick();
        assertFalse(AppPref.get().isDrawerShowLabel());
    }

    /** The about screen's licence link opens the licence page from the assets. */
    @Test
    public void aboutOpensTheLicencePage() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        View licence = null;
        ViewGroup column = (ViewGroup) rows.getChildAt(0);
        // The licence button is found by its label among the children of the first column under
        // the content root; if none matches, licence stays null.
        for (int i = 0; i < column.getChildCount(); i++) {
            if (info.getString(R.string.ab_btn_licence).equals(((TextView) column.getChildAt(i)).getText().toString()))
                licence = column.getChildAt(i);
        }
        licence.performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // The extra is read with 0 as its default, so a missing extra fails the check.
        assertEquals(2, intent.getIntExtra(BrowserActivity.EXTRA_TYPE, 0));

        // The browser is built from the very intent the about screen started, so the extra reaches
        // it as it would in real navigation.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals(info.getString(R.string.ab_btn_licence), browser.getActionBar().getTitle().toString());
        String url = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/liecense.html", url);
        try (InputStream page = browser.getAssets().open("liecense.html")) {
            // read returns a byte value from 0 to 255, or -1 at the end, so a result above 0 shows
            // the asset can be opened and its first byte is not zero.
            assertTrue(page.read() > 0);
        }
    }
}
