package indian.plusone.phone.launcher.fastsearch.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A glow at the bottom of the result list that grows while the list is pulled past its end.
 */
public class BottomPullEffectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pull = 0f;

    public BottomPullEffectView(Context context) {
        this(context, null);
    }

    public BottomPullEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66FFFFFF);
    }

    /** fraction: 0 (none) to 1 (the view's full height). */
    public void setPull(float fraction) {
        pull = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    public void release() {
        ValueAnimator anim = ValueAnimator.ofFloat(pull, 0f).setDuration(200);
        anim.addUpdateListener(a -> setPull((float) a.getAnimatedValue()));
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pull <= 0f) return;
        float h = getHeight() * pull;
        canvas.drawOval(0, getHeight() - h, getWidth(), getHeight() + h, paint);
    }
}
