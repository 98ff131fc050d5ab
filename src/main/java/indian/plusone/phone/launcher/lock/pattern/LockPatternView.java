/*
 * Draws a 3x3 lock pattern grid and turns a drag across it into an ordered list of dots. Touch
 * events go through moveTo and addHit, which use cellAt to find the dot under each point and
 * record it in mPattern (order) and mDrawn (membership), calling the listener as each dot joins.
 * onDraw reads the same state to draw the path, the line to the finger while a pattern is in
 * progress, and each dot's image by display mode. ACTION_DOWN and ACTION_CANCEL reset that state;
 * after a lift the pattern stays on screen until clearPattern or the next touch.
 */
package indian.plusone.phone.launcher.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid of dots a pattern is drawn on. A touch drags through the dots: each dot it passes
 * joins the pattern once (with a dot that a straight line jumps over), and lifting the finger
 * reports the pattern to the OnPatternListener.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. There is one instance per row and column, so equal cells are the same
     * object.
     */
    public static class Cell {
        /**
         * Built once by the static block below, so of() hands out shared instances and lists can
         * compare cells by identity.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    sCells[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must be 0 to 2; other values throw ArrayIndexOutOfBoundsException from
         * the array lookup.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** Correct draws the pattern as drawn; Wrong draws it in the error colour. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * During a drag, onPatternStart comes once, onPatternCellAdded after every dot joins (a jumped
     * middle dot included), and onPatternDetected on lift; onPatternCleared comes on a touch-down
     * outside the dots or on a cancel.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_PATH = 0xFF43A047;
    private static final int COLOR_PATH_WRONG = 0xFFE53935;

    /**
     * Dots in drawing order, at most nine because mDrawn lets each dot join only once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    private final boolean[][] mDrawn = new boolean[3][3];
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mDot, mDotTouched, mDotWrong;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode = false;
    private boolean mTactileFeedback = true;
    /**
     * True from the first dot until the finger lifts; onDraw uses it to draw the line from the
     * last dot to the finger.
     */
    private boolean mPatternInProgress = false;
    private float mTouchX, mTouchY;
    private OnPatternListener mListener;
    private ViewPager mViewPager;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDot = context.getDrawable(R.drawable.ls_pattern);
        mDotTouched = context.getDrawable(R.drawable.ls_pattern_touch);
        mDotWrong = context.getDrawable(R.drawable.ls_pattern_wrong);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        // 6 dp converted to pixels: at density 2 the stroke is 12 px wide.
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /** In stealth mode the dots drawn and the path are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /** The pager that holds this view, kept from taking over a drag that draws a pattern. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    /**
     * Does not invalidate, because touch handling calls invalidate once after every event;
     * clearPattern adds the invalidate for calls from outside.
     */
    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            java.util.Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit the view takes its width as its height; the smaller side then makes
        // it square, so 900 by 1200 measures 900 by 900.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The dot whose touch circle (70 % of the cell) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        // With 300 px cells the radius is 105, a circle 210 px across; because 0.35 is under half
        // a cell the circles never overlap, so the first match is the only one.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column), dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /** Adds the dot under the point, after the dot a straight line from the last one skips. */
    private boolean addHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // A point outside every circle, or on a dot already in the pattern, adds nothing.
        if (cell == null || mDrawn[cell.row][cell.column]) {
            return false;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row, dColumn = cell.column - last.column;
            // Both steps even means the move skips exactly one dot: (0,0) to (2,2) gives middle
            // (1,1), and (0,0) to (0,2) gives (0,1), while (0,0) to (2,1) has an odd column step
            // and adds no middle. Java's % gives 0 for negative even steps too, so reverse moves
            // work the same way.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!mDrawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        return true;
    }

    private void addCell(Cell cell) {
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            // The listener gets the live list, which a later reset clears in place;
            // onPatternDetected gets a copy instead.
            mListener.onPatternCellAdded(mPattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view gets no further events of that
        // gesture.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                if (mViewPager != null) {
                    // Stops the pager from intercepting the drag and swiping pages while a pattern
                    // is drawn.
                    mViewPager.requestDisallowInterceptTouchEvent(true);
                }
                if (cellAt(mTouchX, mTouchY) != null) {
                    startPattern();
                    addHit(mTouchX, mTouchY);
                } else if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the batched points since the last event, so a fast swipe still catches a
                // dot it crossed between two samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // The pattern is not reset on lift, so it stays drawn, without the finger line,
                // while the listener checks it; a lift that touched no dot reports nothing.
                moveTo(mTouchX, mTouchY);
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mListener != null) {
                        mListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void moveTo(float x, float y) {
        // Lets a drag that began outside the dots start the pattern at the first dot it enters.
        if (cellAt(x, y) != null && mPattern.isEmpty()) {
            startPattern();
        }
        addHit(x, y);
    }

    private void startPattern() {
        mPatternInProgress = true;
        mDisplayMode = DisplayMode.Correct;
        if (mListener != null) {
            mListener.onPatternStart();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mDisplayMode == DisplayMode.Wrong;
        // Stealth mode hides the path and the touched dots, but a Wrong result is always shown.
        boolean showPath = !mInStealthMode || wrong;
        if (showPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(wrong ? COLOR_PATH_WRONG : COLOR_PATH);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell a = mPattern.get(i - 1), b = mPattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPathPaint);
            }
            if (mPatternInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPathPaint);
            }
        }
        // Half of each dot's side is a quarter of the cell, so 300 px cells give dots 150 px
        // across.
        int half = (int) (Math.min(cellWidth(), cellHeight()) * 0.25f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Touched dots use the wrong image in Wrong mode and the touched image otherwise;
                // hidden or untouched dots use the plain one.
                Drawable dot = !showPath || !mDrawn[row][column] ? mDot : wrong ? mDotWrong : mDotTouched;
                int x = (int) centerX(column), y = (int) centerY(row);
                dot.setBounds(x - half, y - half, x + half, y + half);
                dot.draw(canvas);
            }
        }
    }
}
