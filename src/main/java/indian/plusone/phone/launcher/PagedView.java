/*
 * Lays its children side by side, each one page wide, and moves between them by scrolling the view
 * horizontally, so page i sits at scroll x i * width. Touches go through onInterceptTouchEvent and
 * onTouchEvent, which drag the scroll and on release call snapToPage, whose animator scrolls to
 * the target page; setCurrentPage jumps there instead. Every scroll change reaches screenScrolled,
 * which sets each page's transform for the chosen effect, and resetPageTransforms clears those
 * transforms once a snap ends. The current page and the page count are pushed to the optional
 * PageIndicator whenever either may change. CellGrid is a page that places views in a fixed grid
 * of cells.
 */
package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A row of full-size pages that the user swipes between. Each child is a page. While the pages
 * scroll, the transition effect named by setFromString is applied to them.
 */
public class PagedView extends ViewGroup {
    /** The effects by the names that R.array.transition_effect_values uses. */
    static final String[] EFFECTS = {"none", "zoom-in", "zoom-out", "rotate-up", "rotate-down",
            "cube-in", "cube-out", "stack", "accordion", "flip"};
    /**
     * Length of a snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 450;
    /**
     * A release faster than this, in dp per second, turns the page even when the finger moved less
     * than a third of the width; the constructor converts it to pixels.
     */
    private static final int MIN_FLING_VELOCITY_DP = 250;

    /**
     * Index of the page shown or being snapped to; snapToPage sets it before its animation starts,
     * so during a snap it already names the target page.
     */
    protected int mCurrentPage;
    private String mEffectName = EFFECTS[0];
    /**
     * The running snap, or null when none runs; isSnapping and the end listener both rely on it
     * being null once the snap is over or aborted.
     */
    private ValueAnimator mSnapAnimator;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Positions of the current touch: where the finger went down, and the x of the last move, from
     * which each move scrolls by the difference.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * True while the pages are dragged or snapping; a move scrolls the pages only while it is set.
     */
    private boolean mIsPageMoving;
    private PageIndicator mPageIndicator;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Example: at density 2.0 a fling needs more than 500 pixels per second.
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the effect by its name; a name that is not one of the effects sets "none".
     */
    public static void setFromString(PagedView pagedView, String effect) {
        // Starts at "none" so that an unknown name falls back to it; equals is called on the list
        // entries, so a null name simply matches nothing.
        String name = EFFECTS[0];
        for (String e : EFFECTS) {
            if (e.equals(effect)) name = e;
        }
        pagedView.mEffectName = name;
        // Clears the transforms that the previous effect left on the pages.
        pagedView.resetPageTransforms();
    }

    public String getEffectName() {
        return mEffectName;
    }

    public void setPageIndicator(PageIndicator indicator) {
        mPageIndicator = indicator;
        updateIndicator();
    }

    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public void scrollLeft() {
        if (mCurrentPage > 0) snapToPage(mCurrentPage - 1);
    }

    public void scrollRight() {
        if (mCurrentPage < getPageCount() - 1) snapToPage(mCurrentPage + 1);
    }

    /** Scrolls to the page (clamped to the pages there are); the indicator follows at once. */
    public void snapToPage(int page) {
        // Clamps to the first and last page; with no pages the upper bound is -1 and the outer max
        // raises it to 0.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int newX = page * getWidth();
        // A snap in progress is aborted first; its end listener then ignores it because
        // mSnapAnimator no longer points to it.
        abortSnap();
        // The page changes, and the indicator and onPageChanged hear of it, before any scrolling.
        setCurrentPageInternal(page);
        // Example: width 1080 and page 2 give newX 2160; if the view already sits there nothing
        // animates.
        if (newX != getScrollX()) {
            mIsPageMoving = true;
            mSnapAnimator = ValueAnimator.ofInt(getScrollX(), newX);
            mSnapAnimator.setDuration(SNAP_DURATION);
            mSnapAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            mSnapAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled snap still gets onAnimationEnd; abortSnap has cleared the field
                    // by then, so this return keeps an old animator from clearing a newer one or
                    // resetting transforms while the user drags.
                    if (mSnapAnimator != animation) return;
                    mSnapAnimator = null;
                    mIsPageMoving = false;
                    // Once at rest the pages get their plain transforms back, so no effect state
                    // stays on them.
                    resetPageTransforms();
                }
            });
            mSnapAnimator.start();
        } else {
            mIsPageMoving = false;
            resetPageTransforms();
        }
    }

    private boolean isSnapping() {
        return mSnapAnimator != null;
    }

    private void abortSnap() {
        if (mSnapAnimator != null) {
            ValueAnimator a = mSnapAnimator;
            // The field is cleared before cancel because cancel calls the end listener at once,
            // and that listener must see this animator is no longer current.
            mSnapAnimator = null;
            a.cancel();
        }
    }

    /** Shows the page at once, with no scrolling. */
    public void setCurrentPage(int page) {
        abortSnap();
        // Jumps without animation; a page below 0 is raised to 0 by setCurrentPageInternal.
        setCurrentPageInternal(Math.min(page, getPageCount() - 1));
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    private void setCurrentPageInternal(int page) {
        page = Math.max(page, 0);
        // onPageChanged fires only on a real change, but the indicator is updated every time since
        // the page count may have changed.
        boolean changed = page != mCurrentPage;
        mCurrentPage = page;
        updateIndicator();
        if (changed) onPageChanged(page);
    }

    /** The current page changed. */
    protected void onPageChanged(int page) {
    }

    private void updateIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setPageCount(getPageCount());
            mPageIndicator.setActivePage(mCurrentPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each page is measured to exactly the view's size less its padding, whatever the specs'
        // modes are.
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages are placed one view width apart, which is what makes page i's scroll offset i
            // times the width.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // After a size change the scroll is realigned to the current page, clamped in case pages
        // were removed; during a snap the animator drives the scroll, so it is left alone.
        if (changed && !isSnapping()) {
            mCurrentPage = Math.max(0, Math.min(mCurrentPage, getPageCount() - 1));
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Adding or removing a page changes the count the indicator shows.
        updateIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateIndicator();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll, whether from a drag, a snap or scrollTo, updates the page effects.
        screenScrolled(l);
    }

    /** Whether the user may swipe between pages now. */
    protected boolean isPagingEnabled() {
        return getPageCount() > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch that lands during a snap is taken by the pager at once, so the user can
                // catch the moving pages; onTouchEvent then aborts the snap.
                mIsPageMoving = isSnapping();
                return mIsPageMoving;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a single finger moving horizontally farther than the slop, and farther than
                // vertically, makes the pager take the touch from its children.
                if (isPagingEnabled() && ev.getPointerCount() == 1 && dx > mTouchSlop && dx > dy) {
                    mIsPageMoving = true;
                    mLastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained on the first event of a touch and recycled at its end.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                abortSnap();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A touch that began on the pager itself starts paging here, by the same test
                // onInterceptTouchEvent uses.
                if (!mIsPageMoving && isPagingEnabled() && ev.getPointerCount() == 1
                        && Math.abs(ev.getX() - mDownX) > mTouchSlop
                        && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mIsPageMoving = true;
                }
                if (mIsPageMoving) {
                    int max = Math.max(0, (getPageCount() - 1) * getWidth());
                    // A finger moving left raises the scroll and shows the next page; the result
                    // is held between the first and last page.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, max)), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPageMoving) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int width = Math.max(getWidth(), 1);
                    // Without a fling the nearest page wins: width 1080 and scroll 1700 give 1.57,
                    // which rounds to page 2.
                    int page = Math.round((float) getScrollX() / width);
                    float moved = ev.getX() - mDownX;
                    // A fast release or a drag over a third of the width moves one page from the
                    // current one, opposite to the finger: width 1080 and moved -400 pass 360 and
                    // go to the next page. snapToPage clamps the result at the ends.
                    if (Math.abs(velocity) > mMinFlingVelocity || Math.abs(moved) > width / 3f) {
                        page = moved < 0 ? mCurrentPage + 1 : mCurrentPage - 1;
                    }
                    snapToPage(page);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    /**
     * Applies the effect to each page from how far it stands from the screen: 0 when it fills
     * the screen, -1 one page to the right, 1 one page to the left.
     */
    protected void screenScrolled(int scrollX) {
        // Before layout the width is 0 and no page positions can be worked out.
        int width = getWidth();
        if (width == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            // Example: width 1000 and scrollX 1500 give page 1 the value 0.5 and page 2 the value
            // -0.5; pages two or more away are held at 1 or -1.
            float p = Math.max(-1f, Math.min(1f, (scrollX - i * width) / (float) width));
            applyEffect(getChildAt(i), p);
        }
    }

    private void resetPageTransforms() {
        for (int i = 0; i < getChildCount(); i++) {
            applyEffect(getChildAt(i), 0f);
        }
    }

    private void applyEffect(View page, float p) {
        float w = page.getWidth(), h = page.getHeight();
        float abs = Math.abs(p);
        // Set on every call so that the rotationY effects use a camera distance that follows the
        // page's current width and the screen density.
        page.setCameraDistance(w * 8 * getResources().getDisplayMetrics().density);
        // Every property starts neutral and is set below on each call, so switching effects leaves
        // nothing of the previous one; scaleX stays NaN unless an effect wants a horizontal scale
        // apart from scale.
        float alpha = 1f, scale = 1f, scaleX = Float.NaN, rotation = 0f, rotationY = 0f, translationX = 0f;
        float pivotX = w / 2f, pivotY = h / 2f;
        switch (mEffectName) {
            case "zoom-in":
                scale = 1f + 0.3f * abs;
                alpha = 1f - abs;
                break;
            case "zoom-out":
                scale = 1f - 0.3f * abs;
                break;
            case "rotate-up":
                rotation = -p * 15f;
                pivotY = h;
                break;
            case "rotate-down":
                rotation = p * 15f;
                pivotY = 0f;
                break;
            case "cube-in":
                rotationY = p * 90f;
                // The pivot is the edge facing the shown page, so neighbouring pages turn about
                // their shared edge.
                pivotX = p < 0 ? 0 : w;
                break;
            case "cube-out":
                rotationY = -p * 90f;
                pivotX = p < 0 ? 0 : w;
                break;
            case "stack":
                // Only pages left of the screen (p > 0) change; translating by p * w cancels the
                // scroll, so the page stays in place under the incoming one while it shrinks and
                // fades.
                if (p > 0) {
                    translationX = p * w;
                    scale = 1f - 0.2f * p;
                    alpha = 1f - p;
                }
                break;
            case "accordion":
                pivotX = p < 0 ? 0 : w;
                scaleX = 1f - abs;
                break;
            case "flip":
                rotationY = -p * 180f;
                translationX = p * w;
                // The page is hidden once it has turned more than half way.
                alpha = abs < 0.5f ? 1f : 0f;
                break;
            default:
                break;
        }
        page.setPivotX(pivotX);
        page.setPivotY(pivotY);
        // NaN means no effect set a separate horizontal scale, so the common scale is used.
        page.setScaleX(Float.isNaN(scaleX) ? scale : scaleX);
        page.setScaleY(scale);
        page.setAlpha(alpha);
        page.setRotation(rotation);
        page.setRotationY(rotationY);
        page.setTranslationX(translationX);
    }

    /**
     * A page: a grid of equal cells filled row by row. A child whose LayoutParams height is
     * positive and given in rows (see {@link #addFullRows}) spans the whole width for those rows.
     */
    public static class CellGrid extends ViewGroup {
        private final int mColumns;
        private final int mRows;

        public CellGrid(Context context, int columns, int rows) {
            super(context);
            mColumns = columns;
            mRows = rows;
        }

        public int getColumns() {
            return mColumns;
        }

        public int getRows() {
            return mRows;
        }

        /** Adds a view across the full width, over the given number of rows. */
        public void addFullRows(View child, int rows) {
            // The row count is kept as a tag under R.id.cell_rows; rowsOf reads it, and a view
            // added with plain addView has no tag and takes one cell.
            child.setTag(R.id.cell_rows, rows);
            addView(child);
        }

        private int rowsOf(View child) {
            Object rows = child.getTag(R.id.cell_rows);
            return rows instanceof Integer ? (Integer) rows : 0;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Cells are whole pixels, so some pixels at the right may stay unused: width 1000 with
            // 3 columns gives 333-pixel cells.
            int cellW = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
            int cellH = (height - getPaddingTop() - getPaddingBottom()) / mRows;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int rows = rowsOf(child);
                // A full-row child is as wide as all columns and as tall as its rows: 4 columns of
                // 250 and 2 rows of 300 give 1000 by 600.
                int w = rows > 0 ? cellW * mColumns : cellW;
                int h = rows > 0 ? cellH * rows : cellH;
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cellW = (r - l - getPaddingLeft() - getPaddingRight()) / mColumns;
            int cellH = (b - t - getPaddingTop() - getPaddingBottom()) / mRows;
            int cell = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int rows = rowsOf(child);
                // A full-row child starts on a fresh row: with 4 columns and cell 5 it skips to
                // cell 8, the start of the third row.
                if (rows > 0 && cell % mColumns != 0) cell += mColumns - cell % mColumns;
                int x = getPaddingLeft() + (cell % mColumns) * cellW;
                int y = getPaddingTop() + (cell / mColumns) * cellH;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                // After a full-row child the next one goes to the row below its last row.
                cell += rows > 0 ? rows * mColumns : 1;
            }
        }
    }
}
