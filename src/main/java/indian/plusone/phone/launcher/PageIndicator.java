/*
 * Draws a horizontally centred row of dots, one per page. The active page's dot uses the active
 * paint and the other dots use the inactive paint. The count and active-page setters redraw only
 * when their value changes. onDraw lays the dots out from the view's current width and height.
 */
package indian.plusone.phone.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled.
 */
public class PageIndicator extends View {
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mPageCount;
    private int mActivePage;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The radius is 3.5 dp in pixels, so a density of 2 gives 7 px.
        mRadius = 3.5f * getResources().getDisplayMetrics().density;
        mActivePaint.setColor(0xFFFFFFFF);
        // By default the active dot is opaque white and the other dots are half-transparent white.
        mInactivePaint.setColor(0x80FFFFFF);
    }

    /** The colours of the current page's dot and of the others. */
    public void setColors(int active, int inactive) {
        mActivePaint.setColor(active);
        mInactivePaint.setColor(inactive);
        invalidate();
    }

    public void setPageCount(int count) {
        if (mPageCount != count) {
            mPageCount = count;
            invalidate();
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setActivePage(int page) {
        if (mActivePage != page) {
            mActivePage = page;
            invalidate();
        }
    }

    public int getActivePage() {
        return mActivePage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With zero pages or one page, nothing is drawn.
        if (mPageCount <= 1) return;
        // Dot centres are four radii apart, which leaves a gap of two radii between dots.
        float gap = mRadius * 4;
        // This is the first centre that keeps the row centred: with width 200, gap 28 and 3 pages,
        // x = (200 - 56) / 2 = 72, so the dots sit at 72, 100 and 128.
        float x = (getWidth() - gap * (mPageCount - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            // An active page outside 0 to count - 1 leaves every dot inactive.
            canvas.drawCircle(x + i * gap, y, mRadius, i == mActivePage ? mActivePaint : mInactivePaint);
        }
    }
}
