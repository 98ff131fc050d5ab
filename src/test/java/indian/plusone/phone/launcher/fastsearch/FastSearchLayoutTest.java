/*
 * Drives the launcher's search overlay under Robolectric. Each test clears the search's static
 * singletons and preference stores, then seeds the package manager with a fixed set of launchable
 * apps, one hidden and one excluded from search, and registers a contacts provider with one row.
 * It then builds a LauncherActivity, opens the overlay from the search bar and types queries into
 * it. Results are read from the overlay's adapters (mAdapter for a query, mHistoryAdapter for the
 * empty query) after settle() lets background loads and animations run. Taps are checked through
 * the intents the launcher starts and through the DBHelper history store.
 */
package indian.plusone.phone.launcher.fastsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherActivityTest;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.fastsearch.db.DBHelper;
import indian.plusone.phone.launcher.fastsearch.provider.Model;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.feed.request.NewsDbHelper;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.PrefStoresTest;
import indian.plusone.phone.launcher.pref.SearchPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search overlay, opened from the home screen's search bar. */
@RunWith(RobolectricTestRunner.class)
public class FastSearchLayoutTest {
    /**
     * Set by open(), which every test calls first; the helpers below read search and assume it is
     * already set.
     */
    private LauncherActivity launcher;
    private FastSearchLayout search;

    /** A contacts store with one contact, Camille. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query returns the same single row whatever the uri, selection or sort.
         * MatrixCursor.addRow throws if the row's length differs from the column count, so the
         * caller's projection must name exactly four columns, matching the id, key, name and
         * number given here.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "key7", "Camille", "555-0100"});
            return cursor;
        }

        /**
         * Returning true marks the provider as created; the write methods change nothing and
         * report no rows affected.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers one launchable entry for the intent. The activity name is pkg + ".Main", so
     * "com.example.calc" gives the component com.example.calc/com.example.calc.Main, the
     * package/class form used by the hidden and excluded lists in resetSearch. nonLocalizedLabel
     * supplies the label without any resource lookup.
     */
    static void addApp(Intent intent, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Lets the background loads and the main thread (with its animations) run for a while. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of a 15 ms real sleep followed by 150 ms of main-looper time: about 300 ms
        // of wall time for background threads and 3 s of virtual time for posted work and
        // animations.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /** The search's statics outlive a test's application: start each test from none. */
    static void resetSearch() throws Exception {
        PrefStoresTest.resetStores();
        // Each field is read and cleared by reflection. A value that is an SQLiteOpenHelper is
        // closed before it is nulled, so the next singleton opens its own database instead of
        // inheriting one tied to an earlier test.
        for (Field field : new Field[]{SearchDataUtils.class.getDeclaredField("searchDataUtils"),
                SearchDataUtils.class.getDeclaredField("tagsUtils"), DBHelper.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            if (field.get(null) instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) field.get(null)).close();
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        NewsDbHelper.setShowTrends(app, false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        addApp(main, "com.example.camera", "Camera");
        addApp(main, "com.example.calc", "Calculator");
        addApp(main, "com.example.phone", "Phone");
        // Phone also resolves ACTION_DIAL, besides its launcher entry.
        addApp(new Intent(Intent.ACTION_DIAL), "com.example.phone", "Phone");
        // Camcorder and Cambridge Maps both match "cam", but the first is hidden and the second is
        // excluded from search, each by its package/class key; the "cam" expectations in the first
        // test leave both out.
        addApp(main, "com.example.camcorder", "Camcorder");
        addApp(main, "com.example.maps", "Cambridge Maps");
        AppPref.get().setHiddenAppsList(new ArrayList<>(Arrays.asList("com.example.camcorder/com.example.camcorder.Main")));
        SearchPref.get().setStringList("excluded-apps-list", Arrays.asList("com.example.maps/com.example.maps.Main"));
    }

    @Before
    public void setUp() throws Exception {
        resetSearch();
        // Forgets dialogs from earlier tests, so getLatestAlertDialog only returns ones this test
        // opened.
        ShadowAlertDialog.reset();
        // Registers Contacts under the platform contacts authority, so contact lookups reach the
        // single Camille row.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /**
     * The permission must be granted before the activity is built; with false it stays missing,
     * which the prompt test needs. The trailing loop drains every intent started while the
     * launcher opened, so later getNextStartedActivity calls see only intents the test itself
     * caused.
     */
    private void open(boolean contactsAllowed) throws Exception {
        if (contactsAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        search = launcher.findViewById(R.id.search_overlay);
        launcher.findViewById(R.id.qsb_bar).performClick();
        settle();
        assertTrue(search.isVisible() && search.isShown());
        while (shadowOf(launcher).getNextStartedActivity() != null) ;
    }

    /**
     * Returns the adapter's model names after settling. This is the full result list, not just the
     * rows that happen to be laid out.
     */
    private List<String> type(String query) throws InterruptedException {
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(query);
        settle();
        List<String> names = new ArrayList<>();
        for (Model.BaseModel model : search.mAdapter.items) names.add(model.name);
        return names;
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so without the
     * fixed 480x800 pass the lookup would return null; the position must fall within that area.
     */
    private View row(int id, int position) {
        RecyclerView list = search.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idling after the click runs work the click posted, such as listeners and dismissal, before
     * the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String header() {
        return ((TextView) search.findViewById(R.id.text_recent_search)).getText().toString();
    }

    /** Apps (by label or alias), the web entry, then contacts and the rest, by relevance. */
    @Test
    public void queryListsMatchesByRelevanceLeavingHiddenExcludedAndDisabled() throws Exception {
        open(true);
        // "cam": Camera matches by label, then comes the web entry, then the contact Camille, then
        // Play Store and YouTube. Camcorder (hidden) and Cambridge Maps (excluded) are absent.
        assertEquals(Arrays.asList("Camera", "Web", "Camille", "Play Store", "YouTube"), type("cam"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_result_container).getVisibility());
        assertTrue(type("call").contains("Phone"));
        assertEquals(Arrays.asList("Web", "Wi-Fi", "Wi-Fi on/off", "Play Store", "YouTube"), type("wi-fi"));
        // Index 1, right after the web entry, holds the call action built from the typed number.
        assertEquals("Call 555 0100", type("555 0100").get(1));

        // With contacts and settings switched off in the default preferences, Camille and the
        // Wi-Fi setting drop out of the same queries.
        SearchPref.get().getDefaultPreferencesEditor().putBoolean("enable-contacts", false)
                .putBoolean("enable-settings", false).commit();
        assertEquals(Arrays.asList("Camera", "Web", "Play Store", "YouTube"), type("cam"));
        assertFalse(type("wi-fi").contains("Wi-Fi"));
    }

    /** A tap opens the result and records it (not with app history off); the query is cleared. */
    @Test
    public void tappingResultOpensItAndRecordsIt() throws Exception {
        open(true);
        assertEquals("Calculator", type("calc").get(0));
        // Position 0 is Calculator. The tap starts its activity, empties the input and records a
        // pick for "calc" with a count of 1.
        row(android.R.id.list, 0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.calc.Main", started.getComponent().getClassName());
        assertEquals("", ((EditText) search.findViewById(R.id.edit_search_input)).getText().toString());
        assertEquals(1, DBHelper.getPreviousResultsForQuery(launcher, "calc").get(0).value);

        type("cam");
        // Position 1 for "cam" is the web entry; it opens a web search URL carrying the query.
        row(android.R.id.list, 1).performClick();
        assertEquals(Uri.parse("https://www.google.com/search?q=cam"), shadowOf(launcher).getNextStartedActivity().getData());

        // With app history off, a second tap on Calculator leaves its count for "calc" at 1
        // instead of 2.
        SearchPref.get().setEnabledAppHistory(false);
        type("calc");
        row(android.R.id.list, 0).performClick();
        assertEquals(1, DBHelper.getPreviousResultsForQuery(launcher, "calc").get(0).value);
    }

    /**
     * The empty query shows the apps picked before (headers in one colour); a pick there has
     * no query; clearing the history empties the grid.
     */
    @Test
    public void emptyQueryShowsHistoryUntilCleared() throws Exception {
        open(true);
        // Picking Camera for "came" empties the query, so the history view with Camera at its head
        // replaces the result list.
        type("came");
        row(android.R.id.list, 0).performClick();
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.main_empty).getVisibility());
        assertEquals("Camera", search.mHistoryAdapter.items.get(0).name);
        assertEquals("Recent apps", header());
        TextView hot = (TextView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.hot_search_layout)).getChildAt(0)).getChildAt(0);
        // The first hot-search child's text colour must equal the "Recent apps" header's colour.
        assertEquals(((TextView) search.findViewById(R.id.text_recent_search)).getCurrentTextColor(), hot.getCurrentTextColor());
        type("calc");
        type("");
        // Only Camera was picked, and typing "calc" recorded nothing. The pick from the history
        // grid adds a second row stored without a query, so "calc" still has no previous results.
        row(R.id.history_search_list, 0).performClick();
        assertEquals(2, DBHelper.getHistoryLength(launcher));
        assertTrue(DBHelper.getPreviousResultsForQuery(launcher, "calc").isEmpty());

        // A long press opens a confirmation; its positive button clears the stored history and the
        // grid, and the header falls back to "Search apps".
        row(R.id.history_search_list, 0).performLongClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, search.mHistoryAdapter.getItemCount());
        assertEquals(0, DBHelper.getHistoryLength(launcher));
        assertEquals("Search apps", header());
        // A new query followed by an empty one must not bring the cleared history back.
        type("x");
        type("");
        assertEquals(0, search.mHistoryAdapter.getItemCount());
    }

    /** An app installed while the launcher runs is found by the search. */
    @Test
    public void installedAppIsFound() throws Exception {
        open(true);
        LauncherActivityTest.install("Notes", "com.example.notes");
        // The install is announced by the same PACKAGE_ADDED broadcast the system sends; settling
        // lets the app list reload before the query runs.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        settle();
        assertEquals("Notes", type("notes").get(0));
    }

    /** An app started from the home screen heads the "Recent apps" grid. */
    @Test
    public void appStartedFromHomeHeadsRecentApps() throws Exception {
        open(true);
        // The overlay is closed first so the app is started from its home-screen icon, not from a
        // search result.
        search.hide(null);
        settle();
        LauncherActivityTest.iconOf(launcher, "Calculator").performClick();
        launcher.openSearch();
        settle();
        assertEquals("Calculator", search.mHistoryAdapter.items.get(0).name);
    }

    /** Clear empties the text, voice and menu start their screens, cancel closes. */
    @Test
    public void barButtonsDoWhatTheyAreWiredTo() throws Exception {
        // The clear button is visible only while there is text. Voice starts a web-search
        // recognizer. The menu opens SettingsActivity with the search-settings id as EXTRA_ID.
        // Cancel hides the overlay entirely (GONE).
        open(true);
        type("cam");
        View clear = search.findViewById(R.id.search_webview_clear_btn);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.edit_search_input)).getText().toString());

        search.findViewById(R.id.search_voice_btn).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
        search.findViewById(R.id.menu_btn_search_bar).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(R.id.tv_setting_search, settings.getIntExtra(SettingsActivity.EXTRA_ID, 0));

        search.findViewById(R.id.search_or_cancel_button).performClick();
        settle();
        assertEquals(View.GONE, search.getVisibility());
    }

    /** Without READ_CONTACTS the prompt shows; Allow asks for it, "Don't ask" stops it. */
    @Test
    public void contactsPromptAsksOrStops() throws Exception {
        // Without READ_CONTACTS, opening the overlay shows the "Need Permissions" prompt. Its
        // positive button requests the permission with request code 22.
        open(false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permissions", shadowOf(prompt).getTitle().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(22, shadowOf(launcher).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);

        // After setup again and a reopen, the prompt appears anew. Its neutral button stores
        // first_search_never, and after that a reopen shows no new dialog, so the latest one is
        // still the same instance.
        search.setup(launcher);
        search.hide(null);
        settle();
        launcher.openSearch();
        settle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(SearchPref.get().getBool("first_search_never", false));
        search.hide(null);
        settle();
        launcher.openSearch();
        settle();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
