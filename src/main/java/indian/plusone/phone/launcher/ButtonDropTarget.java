package indian.plusone.phone.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled drop target with an icon, shown while an item is dragged on the home screen.
 */
public class ButtonDropTarget extends TextView implements DropTarget {

    protected final int mTransitionDuration;
    protected LauncherActivity mLauncher;
    protected int mHoverColor = 0;
    /** Whether this target takes the item now being dragged. */
    protected boolean mActive;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTransitionDuration = 150;
        if (context instanceof LauncherActivity) {
            mLauncher = (LauncherActivity) context;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /** The icon beside the label: the first compound drawable that is set. */
    protected Drawable getCurrentDrawable() {
        for (Drawable d : getCompoundDrawablesRelative()) {
            if (d != null) return d;
        }
        for (Drawable d : getCompoundDrawables()) {
            if (d != null) return d;
        }
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        return mActive;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return false;
    }

    @Override
    public void onDrop(DragObject d) {
    }

    /** A drag started; info is the dragged item. */
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    public void onDragEnd() {
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }
}
