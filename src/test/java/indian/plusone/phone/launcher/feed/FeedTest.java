/*
 * Tests the launcher's feed page and what hangs off it: the weather card and trending chips, card
 * management, the overlay's hot-search chips, the in-app browser, the info links and the trend
 * keyword cache. Network, location and waiting come from WeatherTest's helpers, and replies come
 * from a local ReplacementServer. setUp clears four preference files and the pref stores, and
 * forces LAUNCHER_SHOW_ADS on, since the feed needs it. It also resets the static change flags,
 * reads the expected trends for IN from the server's stub data, builds the launcher and drains its
 * start-up intents. Most tests reach the page through showFeed, which waits until weather and
 * chips have loaded.
 */
package indian.plusone.phone.launcher.feed;

import static indian.plusone.phone.launcher.weather.WeatherTest.androidVm;
import static indian.plusone.phone.launcher.weather.WeatherTest.grantLocation;
import static indian.plusone.phone.launcher.weather.WeatherTest.network;
import static indian.plusone.phone.launcher.weather.WeatherTest.searchCity;
import static indian.plusone.phone.launcher.weather.WeatherTest.text;
import static indian.plusone.phone.launcher.weather.WeatherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.PagedView;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.InfoActivity;
import indian.plusone.phone.launcher.feed.keywords.KeywordHelper;
import indian.plusone.phone.launcher.feed.keywords.KeywordsCallback;
import indian.plusone.phone.launcher.fastsearch.FastSearchLayout;
import indian.plusone.phone.launcher.feed.request.NewsDbHelper;
import indian.plusone.phone.launcher.pref.PrefStoresTest;
import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.weather.WeatherActivity;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The launcher's feed page (weather card, trending chips), manage cards, hot searches, the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private Application app;
    private ActivityController<LauncherActivity> home;
    private LauncherActivity launcher;
    /**
     * Lines of the stub trends file; chip counts and chip texts are checked against it.
     */
    private List<String> india;

    @Before
    public void setUp() throws Exception {
        androidVm();
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        // These files hold cached state from earlier tests; "Keywords", for one, keeps the country
        // code, the saved trends reply and its request time.
        for (String name : new String[]{"Keywords", "feed_cards", "po_weather_pref", "config"}) {
            app.getSharedPreferences(name, 0).edit().clear().commit();
        }
        PrefStoresTest.resetStores();
        Field ads = LauncherApplication.class.getDeclaredField("LAUNCHER_SHOW_ADS");   // no pro app: feed on
        ads.setAccessible(true);
        ads.setBoolean(null, true);
        // These statics outlive a test, so a flag set by an earlier test would leak into this one.
        ManageCardActivity._HeaderCardChanged = false;
        ManageCardActivity._TrendCardChanged = false;
        WeatherActivity.isWeatherChanged = false;
        network(true);
        // The assertions below expect the city New Delhi and the country code IN for this
        // location.
        grantLocation(28.61, 77.21);
        // Read relative to the working directory, from the same file the stub server serves.
        india = Files.readAllLines(Paths.get(System.getProperty("user.dir"), "stubs/server/data/trends/IN.txt"));
        home = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher = home.get();
        while (shadowOf(launcher).getNextStartedActivity() != null) ;
    }

    /** The launcher's feed page: the workspace's left page, shown by swiping to it. */
    private NewFeedLayout showFeed() throws Exception {
        // The feed page is reached by reflection. It is scrolled into view only after it is
        // attached, and the wait afterwards covers both the chips and the temperature.
        Field page = LauncherActivity.class.getDeclaredField("mFeed");
        page.setAccessible(true);
        NewFeedLayout feed = (NewFeedLayout) page.get(launcher);
        waitFor(() -> feed.getParent() != null);
        ((PagedView) launcher.findViewById(R.id.workspace)).scrollLeft();
        FlowLayout chips = feed.findViewById(R.id.flowtag_trending);
        waitFor(() -> chips.getChildCount() > 0 && text(feed, R.id.text_temp).length() > 0);
        return feed;
    }

    /** Weather card and the country's trending chips; pull to refresh redraws them. */
    @Test
    public void feedPageShowsWeatherAndTrendsAndRefreshes() throws Exception {
        NewFeedLayout feed = showFeed();
        assertEquals("31°C in New Delhi", text(feed, R.id.text_temp));
        // The country code used for the trends is stored in "Keywords".
        assertEquals("IN", app.getSharedPreferences("Keywords", 0).getString("c_code", ""));
        FlowLayout chips = feed.findViewById(R.id.flowtag_trending);
        assertEquals(india.size(), chips.getChildCount());
        for (int i = 0; i < chips.getChildCount(); i++) {
            assertTrue(india.contains(((TextView) chips.getChildAt(i)).getText().toString()));
        }
        feed.findViewById(R.id.lin_feed_searchbar).performClick();
        FastSearchLayout search = launcher.findViewById(R.id.search_overlay);
        waitFor(search::isVisible);

        View before = chips.getChildAt(0);
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh directly
        // stands for a pull gesture. The wait checks that chip 0 is a new view object, which shows
        // the chips were rebuilt rather than kept.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        refresh.onRefresh();
        waitFor(() -> chips.getChildCount() == india.size() && chips.getChildAt(0) != before);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.weather_card).getVisibility());

        // shown offline, then online again: the feed unit is back in its place
        network(false);
        // Showing the page offline and then online again must leave exactly one child in the feed
        // unit's container, not zero and not a duplicate.
        feed.onShown();
        network(true);
        feed.onShown();
        assertEquals(1, ((ViewGroup) feed.findViewById(R.id.parent_taboola)).getChildCount());
        // an ad-free user has no feed unit: a pull to refresh still ends
        Field ads = LauncherApplication.class.getDeclaredField("LAUNCHER_SHOW_ADS");
        ads.setAccessible(true);
        ads.setBoolean(null, false);
        feed.onShown();
        refresh.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    /** A chip opens the keyword's search page. */
    @Test
    public void chipOpensTheKeywordSearchPage() throws Exception {
        NewFeedLayout feed = showFeed();
        TextView chip = (TextView) ((FlowLayout) feed.findViewById(R.id.flowtag_trending)).getChildAt(0);
        chip.performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The started URL is the keyword search page with the chip's own text as kw.
        assertEquals("http://yssads.ddc.com/yhs.php?c=YOUR_CLIENT_ID&surl=https://launcher.example&kw="
                + chip.getText(), open.getDataString());
    }

    /** The home weather view and the feed card show the same weather; a tap opens the weather screen. */
    @Test
    public void homeWeatherAndFeedCardAgreeAndOpenTheWeatherScreen() throws Exception {
        NewFeedLayout feed = showFeed();
        // The widget host has its own id space, so the weather view is looked up inside it rather
        // than in the activity.
        Field host = LauncherActivity.class.getDeclaredField("mWidgetHost");   // a widget host: its own id space
        host.setAccessible(true);
        View widget = ((View) host.get(launcher)).findViewById(R.id.weatherView);
        waitFor(() -> text(widget, R.id.temp_view).length() > 0);
        assertEquals("31°C", text(widget, R.id.temp_view));
        assertEquals("New Delhi", text(widget, R.id.weather_city));
        assertEquals("31°C in New Delhi", text(feed, R.id.text_temp));
        assertEquals(text(widget, R.id.weather_status), text(feed, R.id.text_condition));
        widget.performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), open.getComponent().getClassName());
        // °C to °F on the weather screen: back home, both show it
        home.pause();
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
        waitFor(() -> text(w.getWindow().getDecorView(), R.id.main_temperature).length() > 0);
        w.findViewById(R.id.chkState).performClick();
        home.resume();
        waitFor(() -> text(feed, R.id.text_temp).equals("88°F in New Delhi"));
        assertEquals("88°F", text(widget, R.id.temp_view));
        feed.findViewById(R.id.weather_card).performClick();
        open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), open.getComponent().getClassName());
        // a city picked on the weather screen: back home, both show it, and it stays stored
        home.pause();
        WeatherActivity city = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
        searchCity(city, "reyk", 1).performClick();
        waitFor(() -> text(city.getWindow().getDecorView(), R.id.main_title).equals("Reykjavik, IS"));
        home.resume();
        waitFor(() -> text(feed, R.id.text_temp).equals("28°F in Reykjavik"));
        assertEquals("28°F", text(widget, R.id.temp_view));
        assertEquals("Reykjavik", text(widget, R.id.weather_city));
        assertEquals("Reykjavik", WeatherApi.getCachedWeather(app).getCityName());
    }

    /**
     * Measured at 1080x1800 so the header row at position 0 exists; an unmeasured RecyclerView has
     * no view holders.
     */
    private View header(ManageCardActivity m) {
        RecyclerView list = m.findViewById(R.id.recycler_feed);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Switching the weather card off and applying hides it; Up leaves without saving. */
    @Test
    public void manageCardsAppliesOrDiscards() throws Exception {
        NewFeedLayout feed = showFeed();
        feed.findViewById(R.id.btn_navigation).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ManageCardActivity.class.getName(), intent.getComponent().getClassName());

        ManageCardActivity m = Robolectric.buildActivity(ManageCardActivity.class, intent).setup().get();
        // Tapping header_1 and then Apply finishes the screen and stores the weather card as
        // hidden; onResume re-reads that store and hides the card.
        header(m).findViewById(R.id.header_1).performClick();
        assertTrue(shadowOf(m).clickMenuItem(R.id.apply));
        assertTrue(m.isFinishing());
        assertFalse(NewsDbHelper.showWeather(app));
        feed.onResume();
        assertEquals(View.GONE, feed.findViewById(R.id.weather_card).getVisibility());

        ManageCardActivity up = Robolectric.buildActivity(ManageCardActivity.class, intent).setup().get();
        // Tapping header_2 and then leaving by Up finishes without saving, so showTrends stays
        // true.
        header(up).findViewById(R.id.header_2).performClick();
        assertTrue(shadowOf(up).clickMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
        assertTrue(NewsDbHelper.showTrends(app));
    }

    /** The search overlay's hot searches: the trends, kept 5 minutes, hidden with the trends card. */
    @Test
    public void hotSearchShowsTrendsCachedForFiveMinutes() throws Exception {
        launcher.findViewById(R.id.qsb_bar).performClick();
        HotSearchLayout hot = launcher.findViewById(R.id.hot_search_layout);
        FlowLayout chips = hot.findViewById(R.id.flowtag_trending);
        waitFor(() -> chips.getChildCount() == india.size());
        assertEquals(View.VISIBLE, hot.getVisibility());
        View first = chips.getChildAt(0);
        // A second bind within five minutes keeps the same chip views.
        hot.bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, chips.getChildAt(0));

        Field time = HotSearchLayout.class.getDeclaredField("time");
        time.setAccessible(true);
        // Backdating the load time to 5 min plus 1 ms (300001 ms) ago makes the next bind fetch
        // again, which is checked through new chip views.
        time.setLong(hot, System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        hot.bind();
        waitFor(() -> chips.getChildCount() == india.size() && chips.getChildAt(0) != first);
        assertNotSame(first, chips.getChildAt(0));

        // With the trends card off, bind hides the whole hot-search layout.
        NewsDbHelper.setShowTrends(app, false);
        hot.bind();
        assertEquals(View.GONE, hot.getVisibility());
    }

    /** The in-app browser shows the page and its title and goes back through the history; links of InfoActivity. */
    @Test
    public void browserShowsPageAndGoesBackAndInfoLinksOpen() {
        // A page on the local server, so the load needs no outside network.
        String url = ReplacementServer.start() + "/launcherplusone/theme.json";
        Intent intent = new Intent(app, BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_URL, url).putExtra(BrowserActivity.EXTRA_TITLE, "Local news");
        BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("Local news", b.getActionBar().getTitle().toString());
        WebView web = b.findViewById(R.id.newswebview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Two history entries: the first Back goes back inside the WebView and keeps the activity
        // open; the second Back finishes it.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "#more");
        b.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.onPrivacy(null);
        assertEquals("http://www.vendor.example/privacy-policy/", shadowOf(info).getNextStartedActivity().getDataString());
        info.onTerms(null);
        assertEquals("http://www.vendor.example/terms-of-service/", shadowOf(info).getNextStartedActivity().getDataString());
    }

    /**
     * Collects either the keywords or a single "error: ..." entry, then waits until the callback
     * has added at least one.
     */
    private List<String> keywords() throws InterruptedException {
        List<String> out = new ArrayList<>();
        KeywordHelper.loadKeywords(app, new KeywordsCallback() {
            public void onError(String error) { out.add("error: " + error); }
            public void onSuccess(List<String> keywords) { out.addAll(keywords); }
        });
        waitFor(() -> !out.isEmpty());
        return out;
    }

    /** Trends: the saved reply serves for 12 hours, then the country's list is fetched again. */
    @Test
    public void trendsCacheLastsTwelveHours() throws Exception {
        SharedPreferences keywords = app.getSharedPreferences("Keywords", 0);
        // The saved reply is 11 hours old, inside the 12-hour window, so it is returned without a
        // fetch.
        keywords.edit().putString("c_code", "US").putString("trends", "{\"feed\":{\"item\":[{\"title\":\"saved\"}]}}")
                .putLong("request_time", System.currentTimeMillis() - 11 * 3600 * 1000L).commit();
        assertEquals(List.of("saved"), keywords());
        // At 13 hours old the US list is fetched again (8 entries), and request_time is reset to
        // within the last minute.
        keywords.edit().putLong("request_time", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
        List<String> fresh = keywords();
        assertEquals(8, fresh.size());
        assertTrue(fresh.contains("nba scores"));
        assertTrue(keywords.getLong("request_time", 0) > System.currentTimeMillis() - 60000);
        // Offline, the loader reports this error through onError, and the test expects it in place
        // of the keywords.
        network(false);
        assertEquals(List.of("error: No internet connected"), keywords());
    }
}
