/*
 * Hosts the launcher's feed page: a search bar, a weather card, a trending-keyword section and a
 * container for a content widget, all under pull-to-refresh. The host calls onAttach after
 * inflation, which wires the clicks and queues onShown to run five seconds later; onShown,
 * onHidden and onResume then follow the page's visibility. onShown rebinds the cards, and
 * invalidateFeed creates, reattaches or destroys mTaboolaWidget depending on API level, WebView
 * availability and the ad-free flag. The widget's listener reports back through feedLoaded and
 * clears the refresh spinner, and showing or hiding the page toggles the light status bar flag on
 * the hosting Activity's window.
 */
package indian.plusone.phone.launcher.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import indian.plusone.phone.launcher.feed.request.NewsDbHelper;
import indian.plusone.phone.launcher.weather.WeatherActivity;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.HashMap;

public class NewFeedLayout extends LinearLayout {

    /**
     * Last insets applied by setInsets, kept so the next call applies only the difference.
     */
    private Rect windowInsets = new Rect();
    private IOnFeedClickListener mListener;
    private WeatherCard card;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TrendingLayout mTrendingLayout;
    private TBLClassicUnit mTaboolaWidget;
    private FrameLayout taboolaParent;
    /**
     * True until onAttach reads the NewsDbHelper preferences; onResume reads them again when the
     * header cards were changed.
     */
    private boolean hasWeather = true, hasTrends = true;
    /**
     * Becomes true once the widget reports a height above 100 px; onShown uses it to choose
     * updateContent over a first fetchContent.
     */
    private boolean feedLoaded = false;

    /**
     * Supplied through onAttach; hasWebkit consults isAdFree to keep the content widget off for
     * ad-free users.
     */
    public interface IOnFeedClickListener {
        void onSearch();

        void onVoiceSearch();

        boolean isAdFree();
    }

    /**
     * Initializes the SDK only on Lollipop and later, the same API gate that initTaboolaView and
     * hasWebkit apply before a widget is built.
     */
    public static void initTaboola() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TBLPublisherInfo tblPublisherInfo = new TBLPublisherInfo("onepluslauncher-app-android-sdkstandard");
            Taboola.init(tblPublisherInfo);
        }
    }

    public NewFeedLayout(Context context) {
        super(context);
    }

    public NewFeedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeedLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the change in bottom inset to the nav bar spacer instead of setting the height
     * outright, so the layout's base height is kept. For example, going from a previous inset of 0
     * to 48 raises the height by 48, and a later inset of 30 lowers it by 18. windowInsets is
     * replaced only when the nav bar view exists.
     */
    public void setInsets(Rect insets) {
        View navBar = findViewById(R.id.nav_bar);
        if (navBar != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            lp.height += insets.bottom - windowInsets.bottom;
            navBar.setLayoutParams(lp);
            windowInsets = insets;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when it is
     * missing, in which case onAttach leaves the status bar spacer at its layout size.
     */
    public int getStatusBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Caches the child views, so these fields are set before onAttach or a refresh uses them; the
     * content container stays invisible until onShown decides whether to show it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        card = findViewById(R.id.weather_card);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        taboolaParent = findViewById(R.id.parent_taboola);
        taboolaParent.setVisibility(INVISIBLE);
        View searchbar = findViewById(R.id.lin_feed_searchbar);
        searchbar.setClickable(true);
        mTrendingLayout = findViewById(R.id.trending);

        // With a widget the spinner is cleared by the Taboola listener callbacks; with none it is
        // turned off here.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A manual refresh rebinds both cards, and the trending bind passes true so that
            // cached keywords are reshuffled when no reload is due.
            mSwipeRefreshLayout.setRefreshing(true);
            card.bind(hasWeather);
            mTrendingLayout.bind(hasTrends, true);
            if (mTaboolaWidget != null) {
                mTaboolaWidget.updateContent();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the widget at most once per instance, until invalidateFeed destroys it; resetting
     * feedLoaded makes the first onShown call fetch content rather than update it.
     */
    private void initTaboolaView(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mTaboolaWidget == null) {
                feedLoaded = false;
                TBLStoriesListener listener = new TBLStoriesListener() {

                    @Override
                    public void onStoriesViewLoaded() {
                        super.onStoriesViewLoaded();
                    }

                    @Override
                    public void onUpdateContentCompleted() {
                        super.onUpdateContentCompleted();
                        // Clearing the spinner here and in onAdReceiveFail ends a swipe refresh
                        // whether the content arrives or fails.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onAdReceiveSuccess() {
                        super.onAdReceiveSuccess();
                    }

                    @Override
                    public void onAdReceiveFail(String error) {
                        super.onAdReceiveFail(error);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onEvent(int event, String placement) {
                        super.onEvent(event, placement);
                    }

                    @Override
                    public void onTaboolaWidgetOnTop() {
                        super.onTaboolaWidgetOnTop();
                    }

                    @Override
                    public void onResize(int height) {
                        super.onResize(height);
                        // A reported height of 100 px or less counts as not loaded; for example,
                        // 40 leaves feedLoaded false, so onShown calls fetchContent again.
                        feedLoaded = height > 100;
                    }
                };
                mTaboolaWidget = Taboola.getClassicPage("https://play.google.com/store/apps/details?id=indian.plusone.phone.launcher"
                        , "category").build(activity, "App Below Main Column Thumbnails", "thumbnails-a",
                        2, listener);
                // The widget gets a fixed height of twice the display height, and auto-resize is
                // turned off below, so the container does not follow the content size.
                int height = TBLSdkDetailsHelper.getDisplayHeight(getContext()) * 2;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                taboolaParent.setVisibility(VISIBLE);
                taboolaParent.removeAllViews();
                taboolaParent.addView(mTaboolaWidget, lp);

                mTaboolaWidget.setProgressBarEnabled(true);
                mTaboolaWidget.setProgressBarDuration(1.0f);
                mTaboolaWidget.setProgressBarColor(0xFFDE454E);
                mTaboolaWidget.setAutoResizeHeight(false);
                // For enabling vertical scrolling (optional)
                mTaboolaWidget.setInterceptScroll(true);
                mTaboolaWidget.setScrollEnabled(true);

                HashMap<String, String> map = new HashMap<>();
                map.put("useOnlineTemplate", "true");

                mTaboolaWidget.setUnitExtraProperties(map);
                // The widget stays attached but hidden; onShown makes the container visible only
                // when a network is available.
                taboolaParent.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Must follow inflation because it uses the views cached in onFinishInflate; it reads the card
     * preferences, sizes the status bar spacer, and wires the search, voice and manage-card
     * buttons.
     */
    public void onAttach(Activity activity, IOnFeedClickListener listener) {
        mListener = listener;
        setBackgroundColor(0xFFF2F2F2);
        card.onCreate(activity);
        mTrendingLayout.create(activity);
        hasWeather = NewsDbHelper.showWeather(activity);
        hasTrends = NewsDbHelper.showTrends(activity);
        int statusBarHeight = getStatusBarHeight();
        setClickable(true);

        if (statusBarHeight > 0) {
            View statusBar = findViewById(R.id.status_bar);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            lp.height = statusBarHeight;
            statusBar.setLayoutParams(lp);
            // Below Marshmallow the light status bar flag is never set, so the spacer gets a grey
            // fill instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBar.setBackgroundColor(0xFFA0A0A0);
            }
        }

        findViewById(R.id.lin_feed_searchbar).setOnClickListener(v -> listener.onSearch());
        findViewById(R.id.ib_voice_search).setOnClickListener(v -> listener.onVoiceSearch());
        findViewById(R.id.btn_navigation).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, ManageCardActivity.class))
        );

        // Clearing the handler first leaves only one delayed onShown pending when onAttach runs
        // again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(runnable, 5000);
    }

    /**
     * Returns true only on Lollipop and later, for users who are not ad-free, and only if a
     * WebView can be constructed; any exception during that construction returns false, and
     * invalidateFeed then tears the widget down.
     */
    private boolean hasWebkit(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mListener == null || !mListener.isAdFree()) { // ad-free users get no Taboola feed
                    new WebView(activity);

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Builds the widget when it is missing, re-adds it when an offline onShown emptied the
     * container, or destroys the widget and drops the reference when hasWebkit returns false.
     */
    public void invalidateFeed() {
        Activity activity = (Activity) getContext();
        if (hasWebkit(activity)) {
            if (mTaboolaWidget == null)
                initTaboolaView(activity);
            else if (mTaboolaWidget.getParent() == null)
                taboolaParent.addView(mTaboolaWidget);
        } else {
            if (mTaboolaWidget != null) {
                taboolaParent.removeAllViews();
                mTaboolaWidget.onDestroy();
                mTaboolaWidget = null;
            }
        }
    }

    /**
     * Cancels the delayed call queued by onAttach so onShown does not run twice, then rebinds the
     * cards without reshuffling and syncs the widget.
     */
    public void onShown() {
        mHandler.removeCallbacksAndMessages(null);
        card.bind(hasWeather);
        mTrendingLayout.bind(hasTrends, false);

        invalidateFeed();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && WeatherApi.isNetworkAvailable(getContext())) {

            // A container that is already visible with loaded content gets updateContent; any
            // other state shows the container and calls fetchContent.
            if (taboolaParent.getVisibility() == VISIBLE && feedLoaded) {
                taboolaParent.setVisibility(VISIBLE);
                if (mTaboolaWidget != null)
                    mTaboolaWidget.updateContent();
            } else {
                taboolaParent.setVisibility(VISIBLE);
                if (mTaboolaWidget != null)
                    mTaboolaWidget.fetchContent();
            }
        } else {
            // Offline or pre-Lollipop the container is emptied, but mTaboolaWidget keeps its
            // reference; invalidateFeed adds it back on the next show.
            taboolaParent.setVisibility(GONE);
            taboolaParent.removeAllViews();
        }

        // Asks for dark status bar icons while the feed is showing; onHidden clears the same bit,
        // and onResume sets it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = ((Activity) getContext()).getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void onHidden() {
        mHandler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = ((Activity) getContext()).getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void onResume() {
        // These static flags come from the card management and weather screens; this method reads
        // them but does not reset them.
        if (ManageCardActivity._HeaderCardChanged && getContext() != null) {
            hasWeather = NewsDbHelper.showWeather(getContext());
            hasTrends = NewsDbHelper.showTrends(getContext());
            card.bind(hasWeather);
            mTrendingLayout.bind(hasTrends, false);
        }
        if (WeatherActivity.isWeatherChanged) {
            card.bind(hasWeather);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = ((Activity) getContext()).getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Field initializers run inside the constructor, so mHandler and runnable exist before
     * onAttach posts to them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = this::onShown;

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mTaboolaWidget != null) {
            mTaboolaWidget.onDestroy();
        }
    }
}
