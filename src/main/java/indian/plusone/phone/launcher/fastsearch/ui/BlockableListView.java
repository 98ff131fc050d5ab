package indian.plusone.phone.launcher.fastsearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A result list that can ignore touches for scrolling (while KeyboardScrollHider shows the pull
 * effect below its end).
 */
public class BlockableListView extends RecyclerView {
    private boolean blockTouches = false;

    public BlockableListView(Context context) {
        super(context);
    }

    public BlockableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBlockTouches(boolean blockTouches) {
        this.blockTouches = blockTouches;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return blockTouches || super.onTouchEvent(e);
    }
}
