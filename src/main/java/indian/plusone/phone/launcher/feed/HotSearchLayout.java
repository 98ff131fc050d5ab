/*
 * Shows trending search keywords as rounded, colored tags in a flow layout. create must run first:
 * it finds the flow layout and resets the state. bind then checks the trends setting and loads
 * keywords through KeywordHelper, and its callback rebuilds the keyword tags. A keyword tag opens
 * a search. The scored Trending tags are sorted before display, open their item on tap, and offer
 * removal on long press, which re-renders them from contentResult.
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

import indian.plusone.phone.launcher.feed.keywords.KeywordHelper;
import indian.plusone.phone.launcher.feed.keywords.KeywordsCallback;
import indian.plusone.phone.launcher.feed.model.Trending;
import indian.plusone.phone.launcher.feed.request.NewsDbHelper;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HotSearchLayout extends FrameLayout {

    /**
     * Scored Trending items for the sorted tag path; the removal dialog deletes entries from here.
     */
    private final List<Trending> contentResult = new ArrayList<>();
    /**
     * Keywords from the last non-empty load; an empty or null result leaves them unchanged.
     */
    private final List<String> trendingList = new ArrayList<>();

    /**
     * Wall-clock millis of the last non-empty keyword load; 0 means none yet, so the freshness
     * check in bind cannot pass.
     */
    private long time = 0;

    /**
     * Assigned in create and null before it, so create must run before any tags are built.
     */
    private FlowLayout mFlowLayout;

    public HotSearchLayout(Context context) {
        this(context, null);
    }

    public HotSearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HotSearchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_hotsearch, this);
    }

    public void create(Activity activity) {
        // Stays hidden until a load yields tags; resetting time to 0 makes the next bind fetch
        // again.
        setVisibility(View.GONE);
        mFlowLayout = findViewById(R.id.flowtag_trending);
        contentResult.clear();
        trendingList.clear();
        time = 0;
    }

    public void bind() {

        if (!NewsDbHelper.showTrends(getContext())) {
            setVisibility(View.GONE);
            return;
        }

        // Skips the reload while keywords are visible and under five minutes (300000 ms) old;
        // loaded 4 minutes ago returns here, 6 minutes ago reloads.
        if(getVisibility() == View.VISIBLE && System.currentTimeMillis() - time < 5 * 60 * 1000 && trendingList.size() > 0) {
            return;
        }

        KeywordHelper.loadKeywords(getContext(), new KeywordsCallback() {
            @Override
            public void onSuccess(List<String> keywords) {
                // A null or empty result keeps the old keywords and timestamp, and setupKeywordUi
                // still redraws from them or hides the view if none exist.
                if (keywords != null && keywords.size() > 0) {
                    trendingList.clear();
                    trendingList.addAll(keywords);
                    time = System.currentTimeMillis();
                }
                setupKeywordUi();
            }

            @Override
            public void onError(String error) {
                handleLoadError();
            }
        });
    }

    private void handleLoadError() {
        if(getVisibility() == View.VISIBLE && System.currentTimeMillis() - time < 10 * 60 * 1000) {
            if (contentResult.size() > 0) {
                return;
            }
        }
    }

    private void setupUi() {
        if(contentResult.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        mFlowLayout.removeAllViews();
        // Orders by score, highest first, with shorter keywords first on ties.
        Collections.sort(contentResult, comparator);

        int length = colors.length;
        // A random start offset changes the color order on each render; with 8 colors and a start
        // of 6, the tags get colors 6, 7, 0, 1 and so on.
        int index = new Random().nextInt(length);
        for (Trending trending : contentResult) {
            addTag(trending, colors[index % length]);
            index++;
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    private void setupKeywordUi() {
        if(trendingList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        mFlowLayout.removeAllViews();

        int length = colors.length;
        int index = new Random().nextInt(length);
        for (String trending : trendingList) {
            addKeywordTag(trending, colors[index % length]);
            index++;
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; 30 dp at density 2.75 gives 82.5 +
     * 0.5 = 83 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void addTag(Trending item, int bgColor) {
        // Each tag has a fixed 30 dp height, 5 dp side margins and 8 dp horizontal padding.
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, height);

        int mRightMargin = dip2px(getContext(), 5);
        int mPadding = dip2px(getContext(), 8);
        param.setMargins(mRightMargin, 0, mRightMargin, 0);

        TextView tv = new TextView(getContext());
        tv.setPadding(mPadding, 0, mPadding, 0);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(item.getKeyword());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);
        // The tag holds the Trending object itself, which the click and long-click listeners cast
        // back and the removal dialog passes to List.remove.
        tv.setTag(item);
        tv.setBackground(generateBackgroundWithShadow(getContext(), bgColor, 8));
        mFlowLayout.addView(tv, param);

        tv.setOnClickListener(mKeywordClick);
        tv.setOnLongClickListener(mKeywordLongClick);
    }

    private void addKeywordTag(String item, int bgColor) {
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, height);

        int mRightMargin = dip2px(getContext(), 5);
        int mPadding = dip2px(getContext(), 8);
        param.setMargins(mRightMargin, 0, mRightMargin, 0);

        TextView tv = new TextView(getContext());
        tv.setPadding(mPadding, 0, mPadding, 0);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);
        // The tag holds a String, so these tags must only use mKeywordSearchClick; the Trending
        // cast in mKeywordLongClick would fail.
        tv.setTag(item);
        tv.setBackground(generateBackgroundWithShadow(getContext(), bgColor, 8));
        mFlowLayout.addView(tv, param);

        tv.setOnClickListener(mKeywordSearchClick);
    }

    /**
     * Returning true consumes the long press, even with no tag, so no ordinary click follows it.
     */
    private final OnLongClickListener mKeywordLongClick = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if(v.getTag() == null)
            {
                return true;
            }
            final Trending keyword = (Trending) v.getTag();
            showAlertRemove(keyword);
            return true;
        }
    };

    private final OnClickListener mKeywordClick = new OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if(v.getTag() == null)
            {
                return;
            }
            // With no network the tap does nothing.
            if (!WeatherApi.isNetworkAvailable(getContext())) {
                return;
            }
            // The view's context must be an Activity, and the tag must be a Trending.
            BrowserActivity.openKeyword((Activity) getContext(), (Trending) v.getTag());
        }
    };

    private final OnClickListener mKeywordSearchClick = new OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if(v.getTag() == null)
            {
                return;
            }
            if (!WeatherApi.isNetworkAvailable(getContext())) {
                return;
            }
            // The view's context must be an Activity, and the tag a String from addKeywordTag.
            BrowserActivity.openKeywordSearch((Activity) getContext(), (String) v.getTag());
        }
    };

    private void showAlertRemove(final Trending keyword) {

        // The confirmation dialog appears only when a network is available.
        if (!WeatherApi.isNetworkAvailable(getContext())) {
            return;
        }

        Activity context = (Activity) getContext();
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                //set dialog title
                .setTitle("Confirmation")
                // set dialog message
                .setMessage("Do you want to delete " + keyword.getKeyword() +"?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Rebuilds the Trending tags from what remains, and hides the layout once
                        // the list is empty.
                        contentResult.remove(keyword);
                        setupUi();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.show();
    }

    /**
     * Opaque ARGB tag colors, used in turn from a random start.
     */
    private static final int[] colors = {0xFFEC4800, 0xFFFEA10D, 0xFF4E9AE6, 0xFFEA5050, 0xFF2AC2B0, 0xFF01B723, 0xFF7C59C9, 0xFFF2579F};

    public static Comparator<Trending> comparator = new Comparator<Trending>() {

        @Override
        public int compare(Trending lhs, Trending rhs) {
            // Swapping the arguments sorts by descending score. Equal scores fall through to
            // keyword length, so at the same score "rain" (4) comes before "storm" (5).
            int result = Double.compare(rhs.getScore(), lhs.getScore());
            if(result == 0) {
                return lhs.getKeyword().length() - rhs.getKeyword().length();
            }
            return result;
        }
    };

    public static Drawable generateBackgroundWithShadow(Context context, int backgroundColor, int cornerRadiusDp) {
        // RoundRectShape takes eight radii as x/y pairs for the four corners, all equal here, and
        // the null inner rectangle makes it a filled shape.
        float r = dip2px(context, cornerRadiusDp);
        float[] radiusArray = new float[]{ r, r, r, r, r, r, r, r};
        ShapeDrawable defaultDrawable = new ShapeDrawable();
        defaultDrawable.getPaint().setColor(backgroundColor);
        defaultDrawable.setShape(new RoundRectShape(radiusArray, null, null));

        return new LayerDrawable(new Drawable[] {
                defaultDrawable
        });
    }
}
