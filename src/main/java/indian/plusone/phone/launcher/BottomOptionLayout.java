/*
 * Runs the bottom options overlay. Showing it fades the hotseat, the page indicator and, when
 * enabled, the search bar to transparent while the settings header slides up; hiding it reverses
 * both and then sets the overlay GONE. Each direction builds an AnimatorSet with getAnim, keeps it
 * in mStateAnimation, and sends the launcher's transition prepare, start and end signals around
 * it. The start is held back until the workspace has been measured. setup must run first, since
 * every path reads the launcher it stores, and each change to VISIBLE or away from it loads or
 * destroys a native ad.
 */
package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.wizard.NativeAdHelper;

public class BottomOptionLayout extends OverlayLayout {

    /**
     * Set by setup; every animation and visibility path reads it, so none of them may run before
     * setup.
     */
    private LauncherActivity mLauncher;
    /**
     * The show or hide animation in flight; each call replaces it, and a deferred start compares
     * against it to drop a run that was replaced.
     */
    private AnimatorSet mStateAnimation;
    /**
     * Container for the native ad, looked up in setup; while it is null, setVisibility touches no
     * ad.
     */
    private FrameLayout mAdParent;

    public BottomOptionLayout(Context context) {
        super(context);
    }

    public BottomOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomOptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(LauncherActivity launcher) {
        this.mLauncher = launcher;
        this.mAdParent = findViewById(R.id.ad_parent_menu);
        // Taps on the overlay's own background go to the launcher activity's click handling.
        setOnClickListener(mLauncher);
    }

    /**
     * Builds but does not start the chrome fade; each property animator runs from the view's
     * current alpha to endAlpha, so inState true fades the chrome out and false fades it back in.
     */
    public AnimatorSet getAnim(boolean inState) {
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        View qsbBar = mLauncher.getQsbBar();
        Hotseat hotseat = mLauncher.getHotseat();
        PageIndicator indicator = mLauncher.getWorkspace().getPageIndicator();


        // For inState true, startAlpha is 1 and endAlpha is 0; false swaps them.
        float startAlpha = inState ? 1f : 0;
        float endAlpha = inState ? 0 : 1f;

        Animator hotseatAnim = new LauncherViewPropertyAnimator(hotseat)
                .alpha(endAlpha)
                .withLayer();
        hotseatAnim.addListener(new Workspace.AlphaUpdateListener(hotseat));
        Animator qsbBarAnim = new LauncherViewPropertyAnimator(qsbBar)
                .alpha(endAlpha)
                .withLayer();
        // The search bar's listener is attached only when the bar exists and the search-bar
        // preference is on, the same test that decides below whether it is played.
        if (qsbBar != null && AppPref.get().getSearchBarEnable()) {
            qsbBarAnim.addListener(new Workspace.AlphaUpdateListener(qsbBar));
        }
        Animator pageIndicatorAnim;
        if (indicator != null) {
            pageIndicatorAnim = new LauncherViewPropertyAnimator(indicator)
                    .alpha(endAlpha)
                    .withLayer();
            pageIndicatorAnim.addListener(new Workspace.AlphaUpdateListener(indicator));
        } else {
            // With no page indicator, an animator from 0 to 0 changes nothing but still gives the
            // interpolator calls and the play call below an object to act on.
            pageIndicatorAnim = ValueAnimator.ofFloat(0f, 0f);
        }

        Animator alphaOfMenu = LauncherAnimUtils.ofFloat(this, "alpha", new float[]{startAlpha, endAlpha});
        Animator menuAlpha = new LauncherViewPropertyAnimator(this).alpha(startAlpha).withLayer();
        alphaOfMenu.addListener(new Workspace.AlphaUpdateListener(this));

        // Showing eases the hotseat and indicator with a decelerating curve; hiding runs them
        // linearly and puts the curve on the overlay's own alpha animator instead.
        if (inState) {
            pageIndicatorAnim.setInterpolator(new DecelerateInterpolator(2f));
            hotseatAnim.setInterpolator(new DecelerateInterpolator(2f));
            alphaOfMenu.setInterpolator(null);

        } else {
            pageIndicatorAnim.setInterpolator(null);
            hotseatAnim.setInterpolator(null);
            alphaOfMenu.setInterpolator(new DecelerateInterpolator(2f));
        }
        qsbBarAnim.setInterpolator(null);

        Workspace.AlphaUpdateListener.updateVisibility(this);

        animatorSet.play(hotseatAnim);
        if (qsbBar != null && AppPref.get().getSearchBarEnable()) animatorSet.play(qsbBarAnim);
        // The workspace jumps straight to endAlpha here instead of fading with the set, and it
        // does so when the set is built, not when it starts.
        mLauncher.getWorkspace().setAlpha(endAlpha);
        animatorSet.play(pageIndicatorAnim);
        return animatorSet;
    }

    /**
     * Sets the chrome and workspace to one alpha with no animation; a missing search bar or page
     * indicator is skipped, as in getAnim.
     */
    public void setAlphaWithoutAnimation(float alpha) {
        final View qsbBar = mLauncher.getQsbBar();
        final View overViewPanel = mLauncher.getOverviewPanel();

        final View hotseat = mLauncher.getHotseat();
        final View pageIndicator = mLauncher.getWorkspace().getPageIndicator();

        if (qsbBar != null) qsbBar.setAlpha(alpha);
        overViewPanel.setAlpha(alpha);

        hotseat.setAlpha(alpha);
        if (pageIndicator != null) pageIndicator.setAlpha(alpha);
        mLauncher.getWorkspace().setAlpha(alpha);
    }

    @Override
    protected void hideLayout(Runnable onAnimEndEdgeCase, final Runnable onAnimEnd) {
        // Blur is switched off as soon as hiding begins, before the fade runs.
        mLauncher.mBlurLayout.setEnableBlur(false);
        // A previous animation is cut to zero duration and cancelled, so it stops at once and its
        // cancel callbacks run before the new set takes its place.
        if (mStateAnimation != null) {
            mStateAnimation.setDuration(0);
            mStateAnimation.cancel();
            mStateAnimation = null;
        }
        mStateAnimation = getAnim(false);
        // Without an edge-case callback the fade is shortened to 100 ms; with one, it keeps the
        // duration the set was created with.
        if (onAnimEndEdgeCase == null) {
            mStateAnimation.setDuration(100);
        }
        // Slides the settings header down from its place by its own full height over 200 ms, and
        // fill-after keeps it off-screen once done.
        final Animation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);

        mStateAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The guard keeps callbacks from touching views after the activity is finishing or
                // destroyed; the order is: hide the overlay, run onAnimEnd, signal transition end,
                // then run the edge-case callback.
                if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) {
                    setVisibility(View.GONE);
                    if (onAnimEnd != null) onAnimEnd.run();
                    mLauncher.dispatchOnLauncherTransitionEnd(mLauncher.getWorkspace(), true,
                            false);
                    if (onAnimEndEdgeCase != null) onAnimEndEdgeCase.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // On cancel the overlay is not set GONE and no transition end is sent; only the
                // two callbacks run.
                if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) {
                    if (onAnimEnd != null) onAnimEnd.run();
                    if (onAnimEndEdgeCase != null) onAnimEndEdgeCase.run();
                }
            }
        });

        mLauncher.dispatchOnLauncherTransitionPrepare(mLauncher.getWorkspace(),
                true, false);

        // A width of 0 on the workspace or its content means it has not been measured yet, so the
        // start waits for the next global layout pass.
        final boolean waitingForWorkspaceSizeChange = mLauncher.getWorkspace() != null
                && (mLauncher.getWorkspace().getContent().getMeasuredWidth() == 0
                || mLauncher.getWorkspace().getMeasuredWidth() == 0);

        // Captured so the runnable can tell whether another show or hide replaced the animation
        // while the start was waiting.
        final AnimatorSet stateAnimation = mStateAnimation;
        final Runnable startAnimRunnable = new Runnable() {
            public void run() {
                // Check that mStateAnimation hasn't changed while
                // we waited for a layout/draw pass
                if (mStateAnimation != stateAnimation) return;
                if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) {
                    findViewById(R.id.settings_pane_header).startAnimation(translateAnimation);
                    // Dispatch the transition start signal
                    mLauncher.dispatchOnLauncherTransitionStart(mLauncher.getWorkspace(),
                            true, false);
                    // The header slide starts at once, while the chrome fade begins only after
                    // this view's next draw.
                    LauncherAnimUtils.startAnimationAfterNextDraw(mStateAnimation, BottomOptionLayout.this);
                }
            }
        };

        if (waitingForWorkspaceSizeChange) {
            // The listener removes itself after its first call, so the animation is started only
            // once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    startAnimRunnable.run();
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            startAnimRunnable.run();
        }
    }

    @Override
    protected void showLayout(boolean animated, final Runnable onAnimEnd) {
        // A running animation is cancelled without first cutting its duration to zero, unlike in
        // hideLayout.
        if (mStateAnimation != null) {
            mStateAnimation.cancel();
        }
        mLauncher.mBlurLayout.setEnableBlur(true);
        if (animated) {
            mStateAnimation = getAnim(true);
            // The reverse of the hide slide: the header starts one full height below its place and
            // rises to it over 200 ms, ending at rest, so no fill-after is set.
            final Animation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(200);
            mStateAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Transition end is sent even when the activity is finishing; only onAnimEnd
                    // is guarded.
                    mLauncher.dispatchOnLauncherTransitionEnd(mLauncher.getWorkspace(), true,
                            false);
                    // onAnimEnd is called here and in the other branches without a null check, so
                    // callers must pass one.
                    if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) onAnimEnd.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) onAnimEnd.run();
                }
            });

            mLauncher.dispatchOnLauncherTransitionPrepare(mLauncher.getWorkspace(),
                    true, false);

            final boolean waitingForWorkspaceSizeChange = mLauncher.getWorkspace() != null
                    && (mLauncher.getWorkspace().getContent().getMeasuredWidth() == 0
                    || mLauncher.getWorkspace().getMeasuredWidth() == 0);

            final AnimatorSet stateAnimation = mStateAnimation;
            final Runnable startAnimRunnable = new Runnable() {
                public void run() {
                    // Check that mStateAnimation hasn't changed while
                    // we waited for a layout/draw pass
                    if (mStateAnimation != stateAnimation) return;
                    findViewById(R.id.settings_pane_header).startAnimation(translateAnimation);
                    // Dispatch the transition start signal
                    mLauncher.dispatchOnLauncherTransitionStart(mLauncher.getWorkspace(),
                            true, false);
                    LauncherAnimUtils.startAnimationAfterNextDraw(mStateAnimation, BottomOptionLayout.this);
                }
            };

            // The same wait for a measured workspace as in hideLayout, with the listener removing
            // itself after one layout pass.
            if (waitingForWorkspaceSizeChange) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        startAnimRunnable.run();
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                startAnimRunnable.run();
            }

        } else {
            // Without animation the chrome goes straight to transparent and no transition signals
            // are sent.
            setAlphaWithoutAnimation(0f);
            if (!mLauncher.isFinishing() && !mLauncher.isDestroyed()) onAnimEnd.run();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming VISIBLE loads an ad into the container and any other visibility destroys it, so
        // each show loads it anew.
        if (visibility == View.VISIBLE && mAdParent != null) {
            NativeAdHelper.loadNativeAd(mLauncher, mAdParent);
        }else if(mAdParent != null){
            NativeAdHelper.destroyNative(mAdParent);
        }
    }

    @Override
    protected void onHidden() {
        // Hides the overlay and restores its own alpha to 1, so it is not left transparent the
        // next time it is shown.
        setVisibility(View.GONE);
        setAlpha(1.0f);
    }
}
