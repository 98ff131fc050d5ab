/*
 * Animates a view's alpha towards the value set by alpha(), optionally on a hardware layer. The
 * animator itself only runs a fraction from 0 to 1. The start listener records the view's alpha
 * and layer type, each update interpolates alpha by that fraction, and the end listener restores
 * the layer type. withLayer must be called before start, since the layer flag is read when the
 * animation starts.
 */
package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a view's alpha from the value it has when the animation starts to the one given, and
 * can run on a hardware layer. A null view makes an animation that changes nothing.
 */
public class LauncherViewPropertyAnimator extends ValueAnimator {
    private final View mTarget;
    private float mStartAlpha;
    /**
     * NaN means alpha() has not been called yet, and updates then leave the view untouched.
     */
    private float mEndAlpha = Float.NaN;
    private boolean mWithLayer;
    private int mOldLayerType;

    public LauncherViewPropertyAnimator(View target) {
        mTarget = target;
        // Only the animated fraction is used; the animated value itself is never read.
        setFloatValues(0f, 1f);
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mTarget == null) return;
                // This is read when the animation starts rather than at construction, so the view
                // animates from its alpha at that moment.
                mStartAlpha = mTarget.getAlpha();
                if (mWithLayer) {
                    // Saved so that onAnimationEnd can put back the view's own layer type.
                    mOldLayerType = mTarget.getLayerType();
                    mTarget.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTarget != null && mWithLayer) mTarget.setLayerType(mOldLayerType, null);
            }
        });
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mTarget == null || Float.isNaN(mEndAlpha)) return;
                float f = animation.getAnimatedFraction();
                // With start 0.2, end 1 and fraction 0.5, the alpha is 0.2 + 0.8 * 0.5 = 0.6.
                mTarget.setAlpha(mStartAlpha + (mEndAlpha - mStartAlpha) * f);
            }
        });
    }

    public LauncherViewPropertyAnimator alpha(float value) {
        mEndAlpha = value;
        return this;
    }

    public LauncherViewPropertyAnimator withLayer() {
        mWithLayer = true;
        return this;
    }
}
