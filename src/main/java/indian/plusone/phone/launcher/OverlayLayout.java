/*
 * Base for an overlay whose subclasses supply the show and hide animations, while this class
 * tracks transition state. Each hide posts mHideRunnable as a delayed fallback, so the view still
 * ends up GONE if a subclass never calls the hideRunnable it was passed. The back key and repeated
 * hides reuse the same runnable, and show cancels it.
 */
package indian.plusone.phone.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class OverlayLayout extends FrameLayout {

    private boolean isInTransition = false;
    private boolean isInBackTransition = false;
    private long lastBackClick = 0;

    public OverlayLayout(@NonNull Context context) {
        super(context);
    }

    public OverlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final Handler _hideHandler = new Handler();
    /**
     * Final hide step, run by the subclass, by the fallback timer or by a forced hide. It clears
     * both flags so show can work again.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            onHidden();
            setVisibility(GONE);
            isInTransition = false;
            isInBackTransition = false;
        }
    };

    /**
     * A hidden overlay ignores Back; a shown one re-posts the 1000 ms fallback on every back
     * press, even when the press is ignored.
     */
    public boolean onBackKey() {
        if (getVisibility() != VISIBLE)
            return false;
        _hideHandler.removeCallbacks(mHideRunnable);
        _hideHandler.postDelayed(mHideRunnable, 1000);
        if (isInBackTransition)
            return false;
        isInBackTransition = true;
        // hide() below replaces the 1000 ms fallback with its own 300 ms one, and this end
        // runnable cancels that and hides at once.
        hide(new Runnable() {
            @Override
            public void run() {
                _hideHandler.removeCallbacks(mHideRunnable);
                mHideRunnable.run();
            }
        });
        return true;
    }

    protected abstract void hideLayout(Runnable animationEndRunnable, Runnable hideRunnable);

    protected abstract void showLayout(boolean animate, Runnable animationEndRunnable);

    protected abstract void onHidden();

    /**
     * Example: during a running hide, a second hide 2500 ms after the first forces an immediate
     * hide, while one after 500 ms is ignored. When the view is already hidden, the fallback is
     * still posted, so onHidden runs again unless show cancels it.
     */
    public final void hide(Runnable animationEndRunnable) {
        _hideHandler.removeCallbacks(mHideRunnable);
        _hideHandler.postDelayed(mHideRunnable, 300);

        if (getVisibility() != VISIBLE) {
            isInTransition = false;
            return;
        }
        if (isInTransition) {
            if ((System.currentTimeMillis() - lastBackClick) > 2000) {
                _hideHandler.removeCallbacks(mHideRunnable);
                mHideRunnable.run();
            }
            return;
        }
        lastBackClick = System.currentTimeMillis();
        isInTransition = true;
        hideLayout(animationEndRunnable, mHideRunnable);
    }

    public boolean isVisible() {
        // False during a show or hide animation, even while the view is VISIBLE.
        return getVisibility() == VISIBLE && !isInTransition;
    }

    public final void show(boolean animate) {
        if (isInTransition)
            return;
        try {
            if (getVisibility() == VISIBLE)
                return;
            // A fallback left by an earlier hide would hide this show.
            _hideHandler.removeCallbacks(mHideRunnable);
            setVisibility(VISIBLE);
            isInTransition = true;
            // The subclass must call this, or isInTransition stays true and later show calls are
            // ignored until a hide completes.
            showLayout(animate, () -> {
                isInTransition = false;
            });
        } catch (Exception ignored) {
        }
    }
}
