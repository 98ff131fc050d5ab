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
    private static final long FRAME_WAIT_MS = 50;

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }

    /**
     * Starts the animation once the view has drawn its next frame, so that the first frame of the
     * animation does not compete with the layout that came before it. A view that is not
     * attached to a window, or that draws no frame within FRAME_WAIT_MS, starts it anyway.
     */
    public static void startAnimationAfterNextDraw(final Animator animator, final View view) {
        if (!view.isAttachedToWindow()) {
            animator.start();
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        final Runnable start = new Runnable() {
            private boolean mStarted = false;

            @Override
            public void run() {
                if (mStarted) return;
                mStarted = true;
                animator.start();
            }
        };
        final ViewTreeObserver.OnDrawListener listener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // Listeners may not be removed, nor animations started, from inside onDraw.
                final ViewTreeObserver.OnDrawListener self = this;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        start.run();
                        if (observer.isAlive()) observer.removeOnDrawListener(self);
                    }
                });
            }
        };
        observer.addOnDrawListener(listener);
        view.postDelayed(start, FRAME_WAIT_MS);
        view.invalidate();
    }
}
