/*
 * Checks the search ranking and history store directly against the application, without building a
 * launcher. Provider.match gives a query's score for a name; SearchDataUtils.getResults ranks the
 * apps that FastSearchLayoutTest.resetSearch registers and adds past picks from DBHelper. The
 * DBHelper tests write picks and read them back per query, by recency and by frequency. setUp
 * reuses resetSearch, so every test starts with no singletons, empty stores and the same app set.
 */
package indian.plusone.phone.launcher.fastsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import indian.plusone.phone.launcher.fastsearch.db.DBHelper;
import indian.plusone.phone.launcher.fastsearch.db.ValuedHistoryRecord;
import indian.plusone.phone.launcher.fastsearch.provider.Model;
import indian.plusone.phone.launcher.fastsearch.provider.Provider;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.SearchPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ranking of the results and the history store they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private static final String CALC = "app://com.example.calc/com.example.calc.Main";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FastSearchLayoutTest.resetSearch();
    }

    /**
     * Names of the first n models; subList throws if there are fewer than n results.
     */
    private static List<String> first(List<? extends Model.BaseModel> models, int n) {
        List<String> names = new ArrayList<>();
        for (Model.BaseModel model : models.subList(0, n)) names.add(model.name);
        return names;
    }

    /**
     * Formats each record as "record=value", where value is the pick count.
     */
    private static List<String> records(List<ValuedHistoryRecord> history) {
        List<String> records = new ArrayList<>();
        for (ValuedHistoryRecord record : history) records.add(record.record + "=" + record.value);
        return records;
    }

    /** The whole name, then its start, then a word's start (all above the web entry), then inside. */
    @Test
    public void matchRanksWholeThenStartThenWordThenInside() {
        int whole = Provider.match("Maps", "maps"), start = Provider.match("Mapster", "maps");
        int word = Provider.match("Google Maps", "maps"), inside = Provider.match("Roadmapsy", "maps");
        // 1000 is the line the doc comment puts the web entry on: whole, start and word matches
        // score above it, a match inside a word scores below it, and no match scores 0.
        assertTrue(whole > start && start > word && word > 1000 && 1000 > inside && inside > 0);
        assertEquals(0, Provider.match("Camera", "maps"));
        // "Café" against "CAFE" scores as a whole match, so case and the accent are both ignored.
        assertEquals(whole, Provider.match("Café", "CAFE"));
    }

    /** A disconnect while loading drops all; apps and the web entry come first; picks add 25 each, 5 at most. */
    @Test
    public void picksForTheQueryRaiseAResult() throws Exception {
        SearchDataUtils.initInstance(app);
        // Disconnecting right after init, before the providers finish loading, leaves no app
        // provider; a second init and a settle load them properly.
        SearchDataUtils.get(app).disconnectAll(); // while the providers load
        assertNull(SearchDataUtils.get(app).getAppProvider());
        SearchDataUtils.initInstance(app);
        FastSearchLayoutTest.settle();
        SearchDataUtils data = SearchDataUtils.get(app);
        // For "ca", Camera and Calculator come before the web entry, while Phone and Location come
        // after it.
        assertEquals(Arrays.asList("Camera", "Calculator", "Web", "Phone", "Location"), first(data.getResults(app, "ca"), 5));
        assertEquals(Arrays.asList("Web", "Wi-Fi"), first(data.getResults(app, "wi"), 2));

        // One pick of Calculator for "ca" adds 25 to its score and puts it first. The pick of
        // Camera was stored for "cam", so it does not count toward "ca".
        DBHelper.insertHistory(app, "ca", CALC);
        DBHelper.insertHistory(app, "cam", "app://com.example.camera/com.example.camera.Main");
        List<Model.BaseModel> results = data.getResults(app, "ca");
        assertEquals("Calculator", results.get(0).name);
        assertEquals(Provider.match("Calculator", "ca") + 25, results.get(0).relevance);
        // Seven more picks make eight in all, but the bonus stops at five: match + 125 rather than
        // match + 200.
        for (int i = 0; i < 7; i++) DBHelper.insertHistory(app, "ca", CALC);
        assertEquals(Provider.match("Calculator", "ca") + 125, data.getResults(app, "ca").get(0).relevance);
    }

    /** Each search has web entries of its own: a later query leaves an earlier one's rows unchanged. */
    @Test
    public void aLaterQueryLeavesAnEarlierQuerysWebEntries() throws Exception {
        SearchDataUtils.initInstance(app);
        FastSearchLayoutTest.settle();
        SearchDataUtils data = SearchDataUtils.get(app);
        // The models returned for "night train" are kept, and a second query runs before they are
        // read. The web, Play Store and YouTube entries must still carry "night train", not "night
        // trai".
        List<Model.BaseModel> first = data.getResults(app, "night train");
        data.getResults(app, "night trai");
        List<String> queries = new ArrayList<>();
        for (Model.BaseModel model : first) {
            if (model instanceof Model.SearchModel) queries.add(model.name + ": " + ((Model.SearchModel) model).query);
        }
        assertEquals(Arrays.asList("Web: night train", "Play Store: night train", "YouTube: night train"), queries);
    }

    /** Picks per query; distinct records, last picked (or most picked) first, apps only unless asked. */
    @Test
    public void historyStoreCountsOrdersAndClears() {
        // Five picks: a twice and b once for "ca", one contact with a null query, and c for "x".
        // getHistoryLength counts every stored pick, so it is 5.
        for (String[] pick : new String[][]{{"ca", "app://a/a.A"}, {"ca", "app://b/b.B"}, {"ca", "app://a/a.A"},
                {null, "contact://k"}, {"x", "app://c/c.C"}}) {
            DBHelper.insertHistory(app, pick[0], pick[1]);
        }
        assertEquals(5, DBHelper.getHistoryLength(app));
        // Per query, each record appears once with its count: a=2 before b=1.
        assertEquals(Arrays.asList("app://a/a.A=2", "app://b/b.B=1"), records(DBHelper.getPreviousResultsForQuery(app, "ca")));
        // By default the history is ordered by last pick and holds apps only: c (last) comes
        // first, then a and b, and the contact is left out.
        assertEquals(Arrays.asList("app://c/c.C=1", "app://a/a.A=2", "app://b/b.B=1"), records(DBHelper.getHistory(app, 8, false)));
        // With true, contacts are included; the limit of 2 keeps c and the contact, the two most
        // recent.
        assertEquals(Arrays.asList("app://c/c.C=1", "contact://k=1"), records(DBHelper.getHistory(app, 2, true)));
        SearchPref.get().searchHistoryOrder("frequency");
        // In frequency order, a (2 picks) leads; c and b tie at 1, and c, the more recent, takes
        // the second place.
        assertEquals(Arrays.asList("app://a/a.A=2", "app://c/c.C=1"), records(DBHelper.getHistory(app, 2, false)));

        DBHelper.clearHistory(app);
        assertEquals(0, DBHelper.getHistoryLength(app));
        assertTrue(DBHelper.getHistory(app, 8, true).isEmpty());
    }
}
