/*
 * Shows trending search keywords as colored chips in a flow layout capped at two lines. create
 * must run before bind, because it looks up the flow layout and resets the cache. bind then
 * reloads keywords through KeywordHelper when the card settings changed, the view is hidden, the
 * cache is a minute old or the list is empty; otherwise it only reshuffles on request. Keyword
 * chips open a search in BrowserActivity when a network is available, and chips built from scored
 * Trending items also offer removal through a long-press dialog. The view hides itself whenever it
 * has nothing to draw.
 */
package indian.plusone.phone.launcher.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import indian.plusone.phone.launcher.feed.keywords.KeywordHelper;
import indian.plusone.phone.launcher.feed.keywords.KeywordsCallback;
import indian.plusone.phone.launcher.feed.model.Trending;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class TrendingLayout extends FrameLayout {
    /**
     * Sorts by score, highest first, and on equal scores puts the shorter keyword first. Scores
     * 5.0 and 3.0 put 5.0 ahead; equal scores with "ab" and "abcd" give 2 - 4 = -2, so "ab" comes
     * first.
     */
    public static Comparator<Trending> comparator = (lhs, rhs) -> {
        int result = Double.compare(rhs.getScore(), lhs.getScore());
        if (result == 0) return lhs.getKeyword().length() - rhs.getKeyword().length();
        return result;
    };
    private static final int[] colors = new int[] {0xFFEC4800, 0xFFFEA10D, 0xFF4E9AE6, 0xFFEA5050,
            0xFF2AC2B0, 0xFF01B723, 0xFF7C59C9, 0xFFF2579F};
    /**
     * contentResult holds scored items drawn by setupUi, and trendingList holds plain keywords
     * drawn by setupKeywordUi.
     */
    private final List<Trending> contentResult = new ArrayList<>();
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Time in milliseconds of the last non-empty keyword load; 0 forces the next bind to load.
     */
    private long time = 0;
    private FlowLayout mFlowLayout;

    public TrendingLayout(@NonNull Context context) {
        this(context, null);
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor path ends here, so the trends layout is inflated before create looks up
     * the flow layout inside it.
     */
    private void init() {
        inflate(getContext(), R.layout.include_layout_trends, this);
    }

    /**
     * Hides the view and empties both caches, and setting time to 0 makes the next bind always
     * load keywords.
     */
    public void create(Activity activity) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flowtag_trending);
        contentResult.clear();
        trendingList.clear();
        time = 0;
    }

    public void bind(boolean showTrending, boolean needShuffle) {
        if (!showTrending) {
            setVisibility(GONE);
            return;
        }

        // The change flag is cleared before loading, so a settings change triggers exactly one
        // reload.
        if (ManageCardActivity._TrendCardChanged || getVisibility() != VISIBLE || System.currentTimeMillis() - time >= 60 * 1000 || trendingList.isEmpty()) {
            ManageCardActivity._TrendCardChanged = false;
            KeywordHelper.loadKeywords(getContext(), new KeywordsCallback() {
                @Override
                public void onSuccess(List<String> results) {
                    // Null or empty results keep the old list and timestamp, so the next bind
                    // tries the load again.
                    if (results != null && results.size() > 0) {
                        trendingList.clear();
                        trendingList.addAll(results);
                        time = System.currentTimeMillis();
                    }
                    setupKeywordUi();
                }

                @Override
                public void onError(String error) {
                    handleLoadError();
                    // Cached keywords are drawn again; with none the view stays hidden.
                    setupKeywordUi();
                }
            });
        } else {
            // While the cache is fresh, only a refresh request reshuffles and redraws; otherwise
            // the existing chips stay as they are.
            if (needShuffle) {
                Collections.shuffle(trendingList);
                setupKeywordUi();
            }
        }

    }

    private void handleLoadError() {
        // Returns early when fresh scored results are showing, and clears the trend card flag in
        // any other case.
        if (!ManageCardActivity._TrendCardChanged && getVisibility() == VISIBLE && System.currentTimeMillis() - time < 60 * 1000 && contentResult.size() > 0)
            return;
        ManageCardActivity._TrendCardChanged = false;
    }

    /**
     * Draws chips from scored Trending items; setupKeywordUi does the same for plain keyword strings.
     */
    private void setupUi() {
        if (contentResult.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mFlowLayout.removeAllViews();
        Collections.sort(contentResult, comparator);
        int length = colors.length;
        Random random = new Random();
        // With 8 colors and a random start of 6, three chips get colors 6, 7 and 0.
        int index = random.nextInt(length);
        for (Trending trending : contentResult) {
            addTag(trending, colors[(index++) % length]);
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    private void setupKeywordUi() {
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mFlowLayout.removeAllViews();
        int length = colors.length;
        Random random = new Random();
        int index = random.nextInt(length);
        for (String keyword : trendingList) {
            addKeywordTag(keyword, colors[(index++) % length]);
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Rounds to the nearest pixel: at a density of 2.75, 30 dp gives 82.5 + 0.5, which truncates
     * to 83 px, and 8 dp gives 22 + 0.5, which truncates to 22 px.
     */
    public static int dip2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds a single-line chip 30 dp high with white text, 5 dp side margins and 8 dp horizontal
     * padding; its tag holds the keyword String that mKeywordSearchClick reads.
     */
    private void addKeywordTag(String keyword, int color) {
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int sideSpacing = dip2px(getContext(), 5);
        int paddingH = dip2px(getContext(), 8);
        lp.setMargins(sideSpacing, 0, sideSpacing, 0);

        TextView tag = new TextView(getContext());
        tag.setPadding(paddingH, 0, paddingH, 0);
        tag.setTextColor(Color.WHITE);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setText(keyword);
        tag.setGravity(Gravity.CENTER_VERTICAL);
        tag.setLines(1);
        tag.setTag(keyword);
        tag.setBackground(generateBackgroundWithShadow(getContext(), color, 8));
        mFlowLayout.addView(tag, lp);
        tag.setOnClickListener(mKeywordSearchClick);
    }

    /**
     * Builds the same chip as addKeywordTag, but its tag holds the Trending item, so a tap opens
     * that item and a long press offers to remove it.
     */
    private void addTag(Trending trending, int color) {
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int sideSpacing = dip2px(getContext(), 5);
        int paddingH = dip2px(getContext(), 8);
        lp.setMargins(sideSpacing, 0, sideSpacing, 0);

        TextView tag = new TextView(getContext());
        tag.setPadding(paddingH, 0, paddingH, 0);
        tag.setTextColor(Color.WHITE);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setText(trending.getKeyword());
        tag.setGravity(Gravity.CENTER_VERTICAL);
        tag.setLines(1);
        tag.setTag(trending);
        tag.setBackground(generateBackgroundWithShadow(getContext(), color, 8));
        mFlowLayout.addView(tag, lp);
        tag.setOnClickListener(mKeywordClick);
        tag.setOnLongClickListener(mKeywordLongClick);
    }

    private final View.OnLongClickListener mKeywordLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the click listener does not also fire.
            if (view.getTag() == null) return true;
            Trending trending = (Trending) view.getTag();
            showAlertRemove(trending);
            return true;
        }
    };

    private final View.OnClickListener mKeywordClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) return;
            // Taps are ignored without a network connection, and nothing tells the user.
            if (!WeatherApi.isNetworkAvailable(getContext())) return;
            Activity activity = (Activity) getContext();
            Trending trending = (Trending) view.getTag();
            BrowserActivity.openKeyword(activity, trending);
        }
    };

    private final View.OnClickListener mKeywordSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) return;
            if (!WeatherApi.isNetworkAvailable(getContext())) return;
            Activity activity = (Activity) getContext();
            String keyword = (String) view.getTag();
            BrowserActivity.openKeywordSearch(activity, keyword);
        }
    };

    private void showAlertRemove(final Trending trending) {
        // The dialog appears only when online; confirming removes the item from contentResult by
        // equality and redraws through setupUi, which hides the view once the list is empty.
        if (!WeatherApi.isNetworkAvailable(getContext())) return;
        Activity activity = (Activity) getContext();
        new AlertDialog.Builder(activity).setTitle("Confirmation")
                .setMessage("Do you want to delete " + trending.getKeyword() + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        contentResult.remove(trending);
                        setupUi();
                    }
                })
                .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Converts the corner radius from dp and repeats it as the x and y radius of all four corners;
     * passing null for the inset and inner radii gives a filled rounded rectangle, which is
     * wrapped as the only layer of a LayerDrawable.
     */
    public static Drawable generateBackgroundWithShadow(Context context, int backgroundColor, int cornerRadius) {
        float radius = dip2px(context, cornerRadius);
        float[] outerRadius = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable backShape = new ShapeDrawable();
        backShape.getPaint().setColor(backgroundColor);
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        backShape.setShape(roundRectShape);
        return new LayerDrawable(new Drawable[] {backShape});
    }

}
