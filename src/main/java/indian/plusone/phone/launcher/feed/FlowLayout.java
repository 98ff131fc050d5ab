/*
 * Lays out children in wrapped rows. onMeasure measures the visible children, groups them into the
 * lines kept in mLines and sizes itself to the widest line and the sum of line heights; onLayout
 * then places exactly those lines, so it relies on the measure pass before it. Children left out
 * of mLines get empty bounds.
 */
package indian.plusone.phone.launcher.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Places its children (chips) left to right and wraps them onto new lines. specifyLines(n) shows
 * only the children that fit in the first n lines; relayoutToCompressAndAlign() fills each line
 * with any later child that still fits there, and spreads each line's spare width between its
 * children.
 */
public class FlowLayout extends ViewGroup {

    /**
     * A value of zero or less lets no line in, so no child is shown.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    /**
     * Set by relayoutToCompressAndAlign; nothing in this class clears it again.
     */
    private boolean mCompressAndAlign = false;
    private final List<List<View>> mLines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void specifyLines(int lines) {
        mMaxLines = lines;
        requestLayout();
    }

    public void relayoutToCompressAndAlign() {
        mCompressAndAlign = true;
        requestLayout();
    }

    private static int widthOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int heightOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int lineWidth(int widthMeasureSpec) {
        // With an unspecified width every child fits on one line.
        return MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = lineWidth(widthMeasureSpec);
        List<View> rest = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            rest.add(child);
        }
        mLines.clear();
        // Example with maxWidth 300 and widths 200, 150, 80: normally the lines are [200] and
        // [150, 80]; with compress, 150 is skipped on the first line and 80 joins it, giving [200,
        // 80] and [150].
        while (!rest.isEmpty() && mLines.size() < mMaxLines) {
            List<View> line = new ArrayList<>();
            int used = 0;
            for (int i = 0; i < rest.size(); i++) {
                View child = rest.get(i);
                // The first child of a line is always taken, even when wider than the line, so
                // each pass removes at least one child.
                if (!line.isEmpty() && used + widthOf(child) > maxWidth) {
                    if (mCompressAndAlign) continue;
                    break;
                }
                line.add(child);
                used += widthOf(child);
                // The decrement keeps i on the child that moved into the removed slot.
                rest.remove(i--);
            }
            mLines.add(line);
        }
        int width = 0, height = 0;
        for (List<View> line : mLines) {
            int used = 0, lineHeight = 0;
            for (View child : line) {
                used += widthOf(child);
                lineHeight = Math.max(lineHeight, heightOf(child));
            }
            width = Math.max(width, used);
            height += lineHeight;
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, 0, 0);   // children past the last line stay hidden
        }
        int top = getPaddingTop();
        for (List<View> line : mLines) {
            int used = 0, lineHeight = 0;
            for (View child : line) {
                used += widthOf(child);
                lineHeight = Math.max(lineHeight, heightOf(child));
            }
            // Spare width is split evenly per child, half before and half after it; e.g. 300 wide
            // with 280 used by two chips gives extra 10, so the first starts 5 px in and they sit
            // 10 px apart. Integer division drops any remainder.
            int extra = mCompressAndAlign && used < maxWidth ? (maxWidth - used) / line.size() : 0;
            int left = getPaddingLeft();
            for (View child : line) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int x = left + lp.leftMargin + extra / 2;
                int y = top + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                left += widthOf(child) + extra;
            }
            top += lineHeight;
        }
    }

    /**
     * These overrides make every child carry MarginLayoutParams, which widthOf, heightOf and
     * onLayout cast to.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
