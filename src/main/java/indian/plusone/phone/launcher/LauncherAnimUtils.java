package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Animator helpers for the launcher's transitions.
 */
public class LauncherAnimUtils {

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }

    /**
     * Starts the animation once the view has drawn its next frame, so that the first frame of the
     * animation does not compete with the layout that came before it. A view that is not
     * attached to a window draws no frame, so the animation starts at once.
     */
    public static void startAnimationAfterNextDraw(final Animator animator, final View view) {
        if (!view.isAttachedToWindow()) {
            animator.start();
            return;
        }
        final ViewTreeObserver.OnDrawListener listener = new ViewTreeObserver.OnDrawListener() {
            private boolean mStarted = false;

            @Override
            public void onDraw() {
                if (mStarted) return;
                mStarted = true;
                final ViewTreeObserver.OnDrawListener self = this;
                // Listeners may not be removed, nor animations started, from inside onDraw.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                        view.getViewTreeObserver().removeOnDrawListener(self);
                    }
                });
            }
        };
        view.getViewTreeObserver().addOnDrawListener(listener);
        view.invalidate();
    }
}
