/*
 * Dims the image to 40% opacity while it is pressed and enabled, and restores full opacity
 * otherwise.
 */
package indian.plusone.phone.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PassImageView extends ImageView {
    public static final float PRESS_ALPHA = 0.4f;

    public PassImageView(Context context) {
        super(context);
    }

    public PassImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() && isEnabled()) {
            setAlpha(PRESS_ALPHA);
        } else {
            setAlpha(1f);
        }
    }
}
