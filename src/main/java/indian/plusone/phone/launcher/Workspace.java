/*
 * Builds the home screen's pages from apps and shortcuts in bindApps, filling CellGrid pages in
 * order after an optional left page and an optional two-row widget. Every touch first passes
 * through detectGesture, which tracks pointer count, vertical travel and finger spread and reports
 * at most one gesture per touch, then goes on to PagedView's paging. A long press on a grid's
 * empty area, or enterOverviewMode, sets overview mode and asks the launcher to show it; gesture
 * detection stops until exitOverviewMode clears the mode. Launcher transitions turn paging off
 * between their prepare and end calls.
 */
package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.pref.AppPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages of app icons. Besides paging it reads the seven gestures (double tap,
 * swipe up or down with one or two fingers, pinch, unpinch) and hands each to the launcher; a
 * long press on an empty place enters overview mode, where the effect list shows.
 */
public class Workspace extends PagedView implements LauncherTransitionable, DragSource {
    /**
     * Gesture ids handed to LauncherActivity.onGesture; the 2 suffix marks a swipe made with two
     * fingers.
     */
    static final int GESTURE_DOUBLE_TAP = 0;
    static final int GESTURE_SWIPE_UP = 1;
    static final int GESTURE_SWIPE_UP2 = 2;
    static final int GESTURE_SWIPE_DOWN = 3;
    static final int GESTURE_SWIPE_DOWN2 = 4;
    static final int GESTURE_PINCH = 5;
    static final int GESTURE_UNPINCH = 6;

    /**
     * A vertical swipe must cover at least this many dp; the constructor converts it to pixels.
     */
    private static final int SWIPE_MIN_DP = 80;
    /**
     * Used both as the longest a tap may last and as the longest gap between the two taps of a
     * double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private LauncherActivity mLauncher;
    private boolean mInOverviewMode;
    private boolean mInTransition;
    /**
     * The page before the apps, if any; gestures are not read while it is shown.
     */
    private View mLeftPage;
    /**
     * The dim behind the pages in overview mode; it starts fully transparent and
     * getBackgroundAnimator fades its alpha.
     */
    private final ColorDrawable mBackground = new ColorDrawable(0x66000000);

    private final int mTouchSlop;
    private final float mSwipeMin;
    /**
     * State of the current touch: start point, latest y of the first pointer, and the two-finger
     * spread when the second finger landed.
     */
    private float mDownX, mDownY, mLastY, mStartSpan;
    private long mDownTime, mLastTapTime;
    private float mLastTapX, mLastTapY;
    private int mMaxPointers;
    /**
     * mGestureDone stops further gestures, and the grid's long press, once one fired or the touch
     * was cancelled; mDownOnIcon keeps taps on icons out of double-tap detection.
     */
    private boolean mGestureDone, mDownOnIcon;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSwipeMin = SWIPE_MIN_DP * getResources().getDisplayMetrics().density;
        mBackground.setAlpha(0);
        setBackground(mBackground);
        if (context instanceof LauncherActivity) mLauncher = (LauncherActivity) context;
    }

    /**
     * Lays the apps out on pages of columns x rows icons. The left page (the feed), when given,
     * comes before them; the widget, when given, takes the top two rows of the first app page.
     */
    public void bindApps(List<AppInfo> apps, List<ShortcutInfo> shortcuts, int columns, int rows,
                         View widget, View leftPage, boolean showLabel) {
        // The first bind with a left page opens on page 1, the first app page; otherwise the
        // current page is kept.
        int page = getChildCount() == 0 && leftPage != null ? 1 : getCurrentPage();
        removeAllViews();
        mLeftPage = leftPage;
        if (leftPage != null) {
            // A view can have only one parent, so the left page and the widget are taken from
            // where they were before being added again.
            if (leftPage.getParent() != null) ((ViewGroup) leftPage.getParent()).removeView(leftPage);
            addView(leftPage);
        }
        CellGrid grid = null;
        int free = 0;
        if (widget != null) {
            grid = newPage(columns, rows);
            if (widget.getParent() != null) ((ViewGroup) widget.getParent()).removeView(widget);
            grid.addFullRows(widget, 2);
            // The widget uses two rows, so with 4 columns and 5 rows twelve icons fit under it
            // before a new page starts.
            free = columns * (rows - 2);
        }
        List<ItemInfo> items = new ArrayList<>(apps);
        // Shortcuts are placed after all the apps.
        items.addAll(shortcuts);
        for (ItemInfo item : items) {
            // free is 0 when the current page is full or no grid exists yet, so without a widget
            // the first item also makes a page.
            if (free == 0) {
                grid = newPage(columns, rows);
                free = columns * rows;
            }
            PagedViewIcon icon = new PagedViewIcon(getContext());
            if (item instanceof AppInfo) {
                icon.applyFromApplicationInfo((AppInfo) item, showLabel);
            } else {
                // Shortcut icons get their tag here, since applyDirect does not set it as
                // applyFromApplicationInfo does.
                icon.setTag(item);
                icon.applyDirect(showLabel ? item.title : null,
                        new BitmapDrawable(getResources(), ((ShortcutInfo) item).getIcon()));
            }
            icon.setOnClickListener(mLauncher);
            icon.setOnLongClickListener(mLauncher);
            grid.addView(icon);
            free--;
        }
        // With nothing to show there is still one empty page.
        if (getChildCount() == 0) newPage(columns, rows);
        // setCurrentPage clamps to the new page count, so a page past the end lands on the last
        // page.
        setCurrentPage(page);
    }

    private CellGrid newPage(int columns, int rows) {
        CellGrid grid = new CellGrid(getContext(), columns, rows);
        grid.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the press unhandled, so no overview opens after a gesture
                // in the same touch or while one is already open.
                if (mInOverviewMode || mGestureDone) return false;
                enterOverviewMode();
                return true;
            }
        });
        addView(grid);
        return grid;
    }

    public boolean isInOverviewMode() {
        return mInOverviewMode;
    }

    /** Shows the effect list over the workspace. */
    public void enterOverviewMode() {
        // Without a LauncherActivity context there is nothing to show the overview, so the mode is
        // not entered.
        if (mInOverviewMode || mLauncher == null) return;
        mInOverviewMode = true;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        mLauncher.showOverview();
    }

    /** Leaves overview mode; the effect list calls this once it is hidden. */
    public void exitOverviewMode(boolean animated) {
        mInOverviewMode = false;
        // Without animation the workspace's scale, translation and dim are reset at once; with
        // animation they are left as they are.
        if (!animated) {
            setScaleX(1f);
            setScaleY(1f);
            setTranslationY(0f);
            mBackground.setAlpha(0);
        }
    }

    /** Dims the workspace's background in overview mode (in) or clears it (out). */
    public Animator getBackgroundAnimator(LauncherActivity launcher, boolean in) {
        // Starts from the current alpha, so a fade reversed midway does not jump.
        return ObjectAnimator.ofInt(mBackground, "alpha", mBackground.getAlpha(), in ? 255 : 0);
    }

    @Override
    protected void onPageChanged(int page) {
        // The page may be the left page; the launcher receives the view, not the index.
        if (mLauncher != null) mLauncher.onWorkspacePageChanged(getPageAt(page));
    }

    @Override
    public View getContent() {
        return this;
    }

    @Override
    public void onLauncherTransitionPrepare(LauncherActivity l, boolean animated, boolean toWorkspace) {
        // Paging stays off from prepare until end; see isPagingEnabled.
        mInTransition = true;
    }

    @Override
    public void onLauncherTransitionStart(LauncherActivity l, boolean animated, boolean toWorkspace) {
    }

    @Override
    public void onLauncherTransitionStep(LauncherActivity l, float t) {
    }

    @Override
    public void onLauncherTransitionEnd(LauncherActivity l, boolean animated, boolean toWorkspace) {
        mInTransition = false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return super.isPagingEnabled() && !mInTransition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are read before the children see the event, except in overview mode or while
        // the left page shows; the event always goes on to normal dispatch.
        if (!mInOverviewMode && (mLeftPage == null || getPageAt(getCurrentPage()) != mLeftPage)) {
            detectGesture(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void detectGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDownTime = ev.getEventTime();
                mMaxPointers = 1;
                mGestureDone = false;
                // A touch that starts on an icon can still swipe or pinch but never counts as a
                // tap.
                mDownOnIcon = isOnIcon(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMaxPointers = Math.max(mMaxPointers, ev.getPointerCount());
                // The spread is taken when the second finger lands and compared with later moves.
                if (ev.getPointerCount() == 2) mStartSpan = span(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY(0);
                if (!mGestureDone && ev.getPointerCount() == 2 && mStartSpan > 0) {
                    // Example: a spread of 300 pixels that closes to 170 gives 0.57, a pinch;
                    // opening past 480 gives an unpinch.
                    float ratio = span(ev) / mStartSpan;
                    if (ratio < 0.6f) {
                        onGesture(GESTURE_PINCH);
                    } else if (ratio > 1.6f) {
                        onGesture(GESTURE_UNPINCH);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first pointer lifts, the second one's y is taken, since it becomes
                // pointer 0 on later events.
                if (ev.getActionIndex() == 0) mLastY = ev.getY(1);
                // A two-finger swipe is judged when the first finger lifts; mGestureDone then
                // stops the final ACTION_UP from reporting it again.
                endSwipe(ev.getX(0));
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getY();
                endSwipe(ev.getX());
                // A tap is one finger, within the slop in both directions and shorter than the
                // double-tap timeout.
                if (!mGestureDone && !mDownOnIcon && mMaxPointers == 1
                        && Math.abs(ev.getX() - mDownX) < mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && ev.getEventTime() - mDownTime < DOUBLE_TAP_TIMEOUT) {
                    // The second tap must follow within the timeout and land within four slops of
                    // the first; clearing mLastTapTime stops a third tap from making another
                    // double tap.
                    if (ev.getEventTime() - mLastTapTime < DOUBLE_TAP_TIMEOUT
                            && Math.hypot(ev.getX() - mLastTapX, ev.getY() - mLastTapY) < mTouchSlop * 4) {
                        mLastTapTime = 0;
                        onGesture(GESTURE_DOUBLE_TAP);
                    } else {
                        mLastTapTime = ev.getEventTime();
                        mLastTapX = ev.getX();
                        mLastTapY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch reports nothing more.
                mGestureDone = true;
                break;
        }
    }

    /** A vertical swipe that ends with one or two fingers. */
    private void endSwipe(float x) {
        float dy = mLastY - mDownY;
        // Example at density 2: the minimum is 160 pixels; dy -200 with dx 90 passes (200 is at
        // least 180) and is a swipe up, while dx 120 fails.
        if (mGestureDone || Math.abs(dy) < mSwipeMin || Math.abs(dy) < 2 * Math.abs(x - mDownX)) return;
        if (dy < 0) {
            // A swipe counts as two-finger if two or more pointers were down at any time during
            // the touch.
            onGesture(mMaxPointers >= 2 ? GESTURE_SWIPE_UP2 : GESTURE_SWIPE_UP);
        } else {
            onGesture(mMaxPointers >= 2 ? GESTURE_SWIPE_DOWN2 : GESTURE_SWIPE_DOWN);
        }
    }

    private void onGesture(int gesture) {
        mGestureDone = true;
        // Long presses are cancelled on the workspace and each page, so the gesture does not also
        // open overview mode.
        cancelLongPress();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).cancelLongPress();
        if (mLauncher == null) return;
        if (AppPref.get().isGestureFeedback()) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            mLauncher.onGesture(gesture);
        }
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private boolean isOnIcon(float x, float y) {
        View page = getPageAt(getCurrentPage());
        if (!(page instanceof ViewGroup)) return false;
        ViewGroup grid = (ViewGroup) page;
        Rect r = new Rect();
        // Pages sit side by side, so the scroll offset is added to reach the page's own
        // coordinates, which the icons' hit rects use.
        int px = (int) (x + getScrollX() - page.getLeft());
        int py = (int) (y - page.getTop());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            child.getHitRect(r);
            if (child instanceof PagedViewIcon && r.contains(px, py)) return true;
        }
        return false;
    }

    // DragSource: an icon dragged from the workspace stays where it is; the hide target is the
    // only place it can be dropped.

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete) {
    }

    /**
     * Keeps a view's visibility in step with its alpha at the end of a fade: a view faded out is
     * made invisible, so that it takes no touches, and a view faded in is made visible.
     */
    static class AlphaUpdateListener implements Animator.AnimatorListener {
        /**
         * Below this alpha a view counts as faded out, above it as shown; at exactly this value
         * visibility is left as it is.
         */
        private static final float ALPHA_CUTOFF_THRESHOLD = 0.01f;
        private final View mView;

        public AlphaUpdateListener(View v) {
            mView = v;
        }

        /**
         * Visibility is set only when it differs, so calling this when it already matches does
         * nothing.
         */
        public static void updateVisibility(View view) {
            if (view == null) return;
            if (view.getAlpha() < ALPHA_CUTOFF_THRESHOLD && view.getVisibility() != INVISIBLE) {
                view.setVisibility(INVISIBLE);
            } else if (view.getAlpha() > ALPHA_CUTOFF_THRESHOLD && view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Shown at the start so that a fade in can be seen.
            if (mView != null) mView.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The alpha the fade ended at decides the visibility.
            updateVisibility(mView);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
