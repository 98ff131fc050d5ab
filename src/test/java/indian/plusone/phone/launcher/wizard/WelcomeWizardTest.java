/*
 * Drives the home screen through IntroLayoutTest.start or WelcomeWizard.onLoadComplete, then
 * checks what followed: the newest dialog, a toast, a notification, or the counters in the
 * "_welcome" preferences. Every test begins in reset, which resets the packs, clears the
 * first-launch flag and turns consent off. No test waits for real time to pass; each one moves
 * stored timestamps (last_launch_time, last_rate_time, time_<package>) into the past. newDialog
 * reports only dialogs shown since its last call and checks that their texts fit, so each step
 * must raise at most one prompt.
 */
package indian.plusone.phone.launcher.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.PluginLoadingActivity;
import indian.plusone.phone.launcher.intro.IntroLayoutTest;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.utils.HomeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The welcome wizard on each load of the home screen, its launch-count rules, and the custom toast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
public class WelcomeWizardTest {

    /**
     * One minute in milliseconds; 16 * MINUTE dates the last launch just past the quarter hour
     * between offers that the test names describe.
     */
    private static final long MINUTE = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * How many of ShadowDialog's shown dialogs newDialog has already reported; it starts at 0 for
     * each test, because JUnit 4 makes a new instance per test method.
     */
    private int dialogsSeen;

    @Before
    public void reset() {
        Packs.reset(app);
        AppPref.get().setAppFirstLaunch(false);
        ads(false);
    }

    /** Ads (and so the pro dialog) are on for a user without pro who gave consent. */
    private static void ads(boolean on) {
        // LAUNCHER_SHOW_ADS is set true in both cases, and only isConsentGranted follows the
        // argument, so ads(false) turns ads off through consent alone.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "LAUNCHER_SHOW_ADS", true);
        ReflectionHelpers.setStaticField(LauncherApplication.class, "isConsentGranted", on);
    }

    /** Another home app, chosen as the default. */
    public static void installOtherHome(Context context) {
        // Installs a package with one activity and gives it a MAIN filter with the HOME and
        // DEFAULT categories, so it resolves as a home screen. The last step makes it the
        // preferred activity for that filter, so this launcher is no longer the default.
        PackageManager pm = context.getPackageManager();
        ComponentName home = new ComponentName("com.other.home", "com.other.home.Home");
        PackageInfo info = new PackageInfo();
        info.packageName = home.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = home.getPackageName();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(home, filter);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{home}, home);
    }

    /**
     * The wizard's counters live here; the tests read and backdate launch_count, last_launch_time,
     * rate_count and last_rate_time.
     */
    private SharedPreferences welcome() {
        return app.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
    }

    /** Each shown text of the view is whole: its lines break between words and fit in its view. */
    public static void assertWholeTexts(View v) {
        // Running pending main-looper work lays the window out first; before that, getLayout can
        // still be null.
        shadowOf(Looper.getMainLooper()).idle(); // laid out in its window
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            Layout layout = t.getLayout();
            // For every line except the last, the character just before the line end must be a
            // space, so the break fell between words. For example, "Set as " / "default" passes,
            // while "Set as def" / "ault" fails.
            for (int i = 0; i + 1 < layout.getLineCount(); i++)
                assertEquals(t.getText().toString(), ' ', t.getText().charAt(layout.getLineEnd(i) - 1));
            // The laid-out text must fit in the view's height minus its total padding, or its last
            // lines are clipped.
            assertTrue(t.getText().toString(), layout.getHeight() <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
        }
        // The instanceof check sits in the loop condition, so a view that is not a group loops
        // zero times and the recursion stops at leaves.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) assertWholeTexts(((ViewGroup) v).getChildAt(i));
    }

    /** The one dialog shown since the last call, named by its layout (a rate prompt by its text), or null. */
    private String newDialog() {
        int shown = ShadowDialog.getShownDialogs().size();
        if (shown == dialogsSeen) return null;
        // More than one new dialog since the last call fails here, so each step may raise at most
        // one prompt.
        assertEquals("one prompt at a time", dialogsSeen + 1, shown);
        dialogsSeen = shown;
        Dialog d = ShadowDialog.getLatestDialog();
        assertWholeTexts(d.getWindow().getDecorView());
        // The checks run in this order and the first matching id wins; a theme or wallpaper rate
        // dialog returns its message text instead of a fixed name.
        if (d.findViewById(R.id.dialog_rate) != null) return ((TextView) d.findViewById(R.id.dialog_theme_name)).getText().toString();
        if (d.findViewById(R.id.btn_boost_rate) != null) return "rate";
        if (d.findViewById(R.id.btn_buy) != null) return "pro";
        if (d.findViewById(R.id.dialog_apply) != null) return "theme";
        if (d.findViewById(R.id.dialog_ok) != null) return "default";
        return "other";
    }

    @Test
    public void aLaterLaunchAsNotDefaultHomeOffersToSetItAndTheReminderOpensTheHomeScreen() throws Exception {
        installOtherHome(app);
        IntroLayoutTest.start(null);
        assertEquals(1, welcome().getLong("launch_count", 0));
        assertNull(newDialog());
        // The first launch as a non-default home shows no dialog but posts notification 234;
        // tapping it reopens LauncherActivity with setDefault=1.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(234);
        assertEquals(app.getString(R.string.po_dialog_setdefault_message), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("setDefault", 0));

        // Backdating the last launch by 16 minutes lets launch 2 show the offer to set the
        // default.
        welcome().edit().putLong("last_launch_time", System.currentTimeMillis() - 16 * MINUTE).apply();
        IntroLayoutTest.start(null);
        assertEquals(2, welcome().getLong("launch_count", 0));
        assertEquals("default", newDialog());
    }

    @Test
    public void notDefaultHomeIsOfferedAfterTheFirstLaunchAndAQuarterHourApartElseTheDefaultIsCleared() throws Exception {
        installOtherHome(app);
        LauncherActivity launcher = IntroLayoutTest.start(null);
        assertNull(newDialog());

        // Launch 2 comes right after launch 1, inside the quarter hour, so nothing is shown.
        WelcomeWizard.onLoadComplete(launcher);   // launch 2, the last one just now
        assertNull(newDialog());
        assertNull(ShadowToast.getLatestToast());
        // Launch 3, still inside the quarter hour, clears the other home's default instead and
        // shows a toast telling the user to tap Always.
        WelcomeWizard.onLoadComplete(launcher);   // launch 3: the other home's default is cleared
        assertNull(newDialog());
        assertEquals(app.getString(R.string.po_home_select_tap_always), toastText());

        welcome().edit().putLong("last_launch_time", System.currentTimeMillis() - 16 * MINUTE).apply();
        WelcomeWizard.onLoadComplete(launcher);
        assertEquals("default", newDialog());
    }

    @Test
    public void asDefaultHomeTheRateProAndThemeDialogsFollowTheCountsAndWaits() throws Exception {
        LauncherActivity launcher = IntroLayoutTest.start(null);
        // installOtherHome is not called, so this launcher counts as the default and the wizard
        // skips the default offer and moves to the rate, pro and theme turns.
        assertTrue(HomeUtils.isDefaultSet(launcher));
        assertNull(newDialog());                          // launch 1
        ads(true);
        WelcomeWizard.onLoadComplete(launcher);           // launch 2: nothing yet
        assertNull(newDialog());
        WelcomeWizard.onLoadComplete(launcher);           // launch 3: first rate prompt
        assertEquals("rate", newDialog());
        assertEquals(1, welcome().getInt("rate_count", 0));
        WelcomeWizard.onLoadComplete(launcher);           // rate waits 12 h now: pro
        assertEquals("pro", newDialog());
        WelcomeWizard.onLoadComplete(launcher);           // pro waits 4 h, no theme installed
        assertNull(newDialog());

        // Installs a theme whose theme_name resource is "Ocean"; the theme dialog's message is
        // formatted with that name.
        Packs.install(app, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META,
                "res/values/strings.xml", "<resources><string name=\"theme_name\">Ocean</string></resources>");
        WelcomeWizard.onLoadComplete(launcher);
        assertEquals("theme", newDialog());
        Dialog theme = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.po_dialog_theme_message, "Ocean"),
                ((TextView) theme.findViewById(R.id.dialog_theme_name)).getText().toString());
        // Apply starts PluginLoadingActivity with ACTION_THEME_CHANGE_REQUEST and the theme's
        // package as the "package" extra.
        theme.findViewById(R.id.dialog_apply).performClick();
        Intent apply = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PluginLoadingActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(ThemeUtilities.ACTION_THEME_CHANGE_REQUEST, apply.getAction());
        assertEquals(Packs.THEME, apply.getStringExtra("package"));
        WelcomeWizard.onLoadComplete(launcher);           // theme prompt once a day
        assertNull(newDialog());

        // After 10 rate prompts the rate turn offers pro, with ads only; past 100 launches no rate.
        welcome().edit().putInt("rate_count", 11).putLong("last_rate_time", 0).apply();
        // With rate_count 11, past 10, and last_rate_time 0, the 12 h wait is long over, so the
        // rate turn comes and, with ads on, offers pro.
        WelcomeWizard.onLoadComplete(launcher);
        assertEquals("pro", newDialog());
        ads(false);
        welcome().edit().putLong("last_rate_time", 0).apply();
        // The same turn with ads off shows nothing.
        WelcomeWizard.onLoadComplete(launcher);
        assertNull(newDialog());
        // Resetting rate_count to 0 does not bring the rate prompt back once launch_count is past
        // 100.
        welcome().edit().putInt("rate_count", 0).putLong("last_rate_time", 0).putLong("launch_count", 101).apply();
        WelcomeWizard.onLoadComplete(launcher);
        assertNull(newDialog());
    }

    /** The rate prompt of the applied theme, else of the applied live wallpaper, each on its own wait, one at a time. */
    @Test
    public void theHomeScreenShowsOneRatePromptOfTheAppliedThemeOrLiveWallpaperWhenLoaded() throws Exception {
        installOtherHome(app);
        Packs.install(app, Packs.THEME, 3, null);
        Packs.install(app, Packs.LWP, 1, null);
        AppPref.get().setAppThemePackage(Packs.THEME, 3);
        AppPref.get().setLWPPack(Packs.LWP, 1);
        IntroLayoutTest.start(null);                      // the waits start now
        assertNull(newDialog());
        // A stored time of 1 ms after the epoch puts each pack's wait far in the past, so the next
        // start may prompt for it.
        app.getSharedPreferences(AlertHelper.KEY_RATE, 0).edit().putLong("time_" + Packs.THEME, 1).apply();
        app.getSharedPreferences(AlertHelper.KEY_LWP_RATE, 0).edit().putLong("time_" + Packs.LWP, 1).apply();
        IntroLayoutTest.start(null);
        assertEquals(app.getString(R.string.po_dialog_rate_theme_message, Packs.THEME), newDialog());
        // The theme's prompt has just been shown and now waits 10 h, so the live wallpaper's turn
        // comes.
        IntroLayoutTest.start(null);                      // the theme's prompt waits 10 h now
        assertEquals(app.getString(R.string.po_dialog_rate_theme_message, Packs.LWP), newDialog());
        app.getSharedPreferences(AlertHelper.KEY_LWP_RATE, 0).edit().putLong("time_" + Packs.LWP, 1).apply();
        welcome().edit().putLong("last_launch_time", System.currentTimeMillis() - 16 * MINUTE).apply();
        // The live wallpaper's wait is over again, yet only the default offer appears, because
        // newDialog fails on two new dialogs.
        IntroLayoutTest.start(null);                      // the wizard's offer alone
        assertEquals("default", newDialog());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message view of the custom toast layout; with no toast, getLatestToast gives
        // null and this throws.
        return ((TextView) toast.getView().findViewById(R.id.message_toast)).getText().toString();
    }

    /** The toast shows its message; a new one replaces the one on screen. */
    @Test
    public void customToastShowsItsMessageAndReplacesTheOneOnScreen() throws Exception {
        LauncherActivity launcher = IntroLayoutTest.start(null);
        HomeUtils.showMessage(launcher, "First message");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("First message", toastText());
        new CustomToast.Builder(launcher).setMessage(R.string.po_home_other).setIcon(R.mipmap.launcher_po_icon).show();
        assertEquals(app.getString(R.string.po_home_other), toastText());
        assertEquals(android.view.View.VISIBLE, ShadowToast.getLatestToast().getView().findViewById(R.id.icon_toast).getVisibility());
        // The first toast is cancelled when the second is shown, which is how the new toast
        // replaces the one on screen.
        assertTrue(shadowOf(first).isCancelled());
    }
}
