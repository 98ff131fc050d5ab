/*
 * Watches touches on the result list: the first drag past the touch slop in a gesture asks the
 * KeyboardHandler to hide the keyboard, and an upward drag while the list is at its end blocks the
 * list's own scrolling and feeds the drag to the pull effect. start() must be called to attach it.
 */
package indian.plusone.phone.launcher.fastsearch.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hides the keyboard once the result list is dragged; pulling past the list's end shows the pull
 * effect instead of scrolling.
 */
public class KeyboardScrollHider implements View.OnTouchListener {
    private final KeyboardHandler handler;
    private final BlockableListView list;
    private final BottomPullEffectView pullEffect;
    private float downY;
    private boolean hidden;

    public KeyboardScrollHider(KeyboardHandler handler, BlockableListView list, BottomPullEffectView pullEffect) {
        this.handler = handler;
        this.list = list;
        this.pullEffect = pullEffect;
    }

    public void start() {
        list.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reset on each new gesture so the keyboard is hidden at most once per drag.
                hidden = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getY();
                if (!hidden && Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    handler.hideKeyboard();
                    hidden = true;
                }
                // dy is positive when the finger moves up; example: 300 px on a 1200 px list gives
                // a pull of 0.25, and Math.max keeps an unlaid-out list from dividing by zero.
                boolean pulling = hidden && dy > 0 && !list.canScrollVertically(1);
                list.setBlockTouches(pulling);
                pullEffect.setPull(pulling ? dy / Math.max(1, list.getHeight()) : 0f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                list.setBlockTouches(false);
                pullEffect.release();
                break;
        }
        // Returning false lets the list still get every event, so it scrolls normally unless
        // touches are blocked.
        return false;
    }

    public interface KeyboardHandler {
        void showKeyboard();

        void hideKeyboard();
    }
}
