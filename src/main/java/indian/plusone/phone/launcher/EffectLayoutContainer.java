/*
 * Offers a row of transition-effect buttons and previews the chosen effect on the paged view it is
 * bound to. initEffect must run first, because it stores that view and fills the row with one
 * ImageView per effect value, each tagged with its value. A tap applies the effect, saves it to
 * preferences, updates the selection and starts a short preview. The preview is a page step out
 * and back, driven by mRunnable on mHandler. showLayout shrinks and lifts the paged view while the
 * overlay fades in, then scrolls the row to the current effect and schedules the preview.
 * hideLayout animates this back, and onHidden resets it at once.
 */
package indian.plusone.phone.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.UiUtils;

public class EffectLayoutContainer extends OverlayLayout {


    private PagedView pagedView;
    /**
     * Direction of the next preview step, +1 or -1. It flips after each step so the second step
     * returns to the starting page.
     */
    private int offset = 1;
    /**
     * Counts preview steps since the last reset. The runnable stops reposting itself once this
     * reaches 2.
     */
    private int  animCount = 0;

    // Previews the selected effect by scrolling one page and back
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            animCount++;

            int current = pagedView.getCurrentPage();

            // A Workspace moves through its own scrollRight/scrollLeft; any other paged view snaps
            // straight to current + offset.
            if (pagedView instanceof Workspace) {
                if (offset > 0) {
                    pagedView.scrollRight();
                } else {
                    pagedView.scrollLeft();
                }

            } else {
                pagedView.snapToPage(current + offset);
            }

            offset = -offset;


            // Traced from offset 1: the first run scrolls right, flips offset to -1 and reposts
            // after 1050 ms. The second run scrolls left, and with the count at 2 it stops.
            if (animCount >= 2) return;

            mHandler.postDelayed(mRunnable, 1050);
        }
    };

    /**
     * Bound to the main looper, so every scheduled preview step touches views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public EffectLayoutContainer(Context context) {
        super(context);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Needs the lin_effect row in this layout; showLayout and the click handler depend on
     * pagedView being set here.
     */
    void initEffect(PagedView pagedView) {
        this.pagedView = pagedView;
        String[] array = getResources().getStringArray(R.array.transition_effect_values);

        // The drawables array is read in parallel with the values array by index; a missing entry
        // falls back to ef_none.
        TypedArray drawableArray = getResources().obtainTypedArray(R.array.transition_effect_drawables);

        LinearLayout linSub = findViewById(R.id.lin_effect);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < array.length; ++i) {
            final String item = array[i];
            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_effect_image, linSub, false);
            imageView.setTag(item);


            int id = drawableArray.getResourceId(i, R.drawable.ef_none);
            // Only the value equal to the view's current effect name is marked selected; every
            // other item also gets a transparent background.
            if (item.equals(this.pagedView.getEffectName())) {

                imageView.setSelected(true);

            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setSelected(false);
            }
            imageView.setImageResource(id);
            linSub.addView(imageView);
            imageView.setOnClickListener(itemClick);
        }

        drawableArray.recycle();
    }


    private final android.view.View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the effect value string set in initEffect.
            String value = v.getTag().toString();
            if (value != null) {
                // Drops any pending preview step so the new preview starts from a fresh count.
                mHandler.removeCallbacks(mRunnable);
                PagedView.setFromString(pagedView, value);
                if (pagedView instanceof Workspace) {
                    AppPref.get().setDesktopEffect(value);
                } else {
                    AppPref.get().setPagerScreenTransition(value);
                }

                onEffectSelected();

                // The reset count gives the new preview its full two steps.
                animCount = 0;

                int current = pagedView.getCurrentPage();
                // Picks a first step that stays in range. On the last page it goes left, and on
                // pages 0 or 1 it goes right; otherwise the previous direction is kept. Example:
                // with 5 pages and current page 4, offset becomes -1.
                if (current >= pagedView.getPageCount() - 1) {
                    offset = -1;
                } else if (current <= 1) {
                    offset = 1;
                }

                // A short 300 ms delay, so the preview follows the tap quickly.
                mHandler.postDelayed(mRunnable, 300);
            }
        }
    };

    /**
     * Child i is compared with array[i % array.length], so this relies on initEffect having added
     * the children in value order.
     */
    private void onEffectSelected() {
        LinearLayout linSub = findViewById(R.id.lin_effect);
        String[] array = getResources().getStringArray(R.array.transition_effect_values);
        for (int i = 0; i < linSub.getChildCount(); ++i) {
            String item = array[i % array.length];

            ImageView imageView = (ImageView) linSub.getChildAt(i);

            if (item.equals(pagedView.getEffectName())) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    @Override
    protected void hideLayout(final Runnable startAction,final  Runnable endAction) {
        final LauncherActivity l = (LauncherActivity) getContext();

        // The preview is cancelled before the visibility check, so it stops even when the overlay
        // is already gone.
        mHandler.removeCallbacks(mRunnable);
        if (getVisibility() != View.VISIBLE) return;

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Reverses showLayout: scale goes from 0.8 back to 1, the lift returns to 0 and the
        // overlay fades out. For a Workspace, its background animator runs alongside.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX",
                0.8f, 1);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY",
                0.8f, 1);
        final ObjectAnimator translationY = LauncherAnimUtils.ofFloat(pagedView, "translationY", 0);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
        set.setDuration(300);
        if (pagedView instanceof Workspace) {
            set.playTogether(scaleX, scaleY, translationY, alpha,
                    ((Workspace) this.pagedView).getBackgroundAnimator(l, false));
        } else {
            set.playTogether(scaleX, scaleY, translationY, alpha);
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the animation the overlay is removed and the page alpha restored; a
                // Workspace also leaves overview mode before endAction runs.
                setVisibility(View.GONE);
                pagedView.setAlpha(1f);
                if (pagedView instanceof Workspace) {
                    ((Workspace) pagedView).exitOverviewMode(false);
                }
                endAction.run();

            }
        });


        set.start();

    }

    @Override
    protected void showLayout(boolean animate, final Runnable runnable) {
        final LauncherActivity l = (LauncherActivity) getContext();
        setVisibility(View.VISIBLE);
        // A 40 dp lift, converted to pixels for the upward translation.
        final int translationY = UiUtils.dp2px(40, getContext());
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX", 1, 0.8f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY", 1, 0.8f);
        final ObjectAnimator translation = ObjectAnimator.ofFloat(pagedView, "translationY", 0, -translationY);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);


        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }



        AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
        // Kept in the field so a later hide or onHidden can cancel it while it runs.
        animator = set;
        set.setDuration(300);
        if (pagedView instanceof Workspace) {
            set.playTogether(scaleX, scaleY, translation, alpha, ((Workspace) this.pagedView).getBackgroundAnimator(l, true));
        } else {
            set.playTogether(scaleX, scaleY, translation, alpha);
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                runnable.run();
            }
        });

        set.start();

        animCount = 0;

        // Finds the current effect's index in the values array. If no value matches, index ends
        // equal to the array length.
        String cur = pagedView.getEffectName();

        String[] array = getResources().getStringArray(R.array.transition_effect_values);
        int index = 0;
        for (String item : array) {
            if (cur.equals(item)) {
                break;
            }
            ++index;
        }

        final HorizontalScrollView scr = findViewById(R.id.effect_scroll);
        final int finalIndex = index;
        // Posted so the row has been laid out and the first child has a real width. The offset is
        // that width times the index, e.g. 120 px × 3 = 360 px, which assumes equal item widths.
        scr.post(new Runnable() {
            @Override
            public void run() {
                int w = ((LinearLayout) findViewById(R.id.lin_effect)).getChildAt(0).getWidth();
                w *= finalIndex;

                scr.scrollTo(w, 0);


            }
        });

        // Same direction rule as a tap, so the first preview step stays within the pages.
        int current = pagedView.getCurrentPage();
        if (current >= pagedView.getPageCount() - 1) {
            offset = -1;
        } else if (current <= 1) {
            offset = 1;
        }

        // The first preview step comes 1050 ms after showing, well after the 300 ms show animation
        // ends.
        mHandler.postDelayed(mRunnable, 1050);


    }

    @Override
    protected void onHidden() {
        // A show animation still running would shrink and lift the page again after this reset.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Unlike hideLayout, the page's scale, lift and alpha are restored instantly here, without
        // animation.
        mHandler.removeCallbacks(mRunnable);
        pagedView.setAlpha(1f);
        pagedView.setScaleX(1f);
        pagedView.setScaleY(1f);
        pagedView.setTranslationY(0);
        if (pagedView instanceof Workspace) {
            ((Workspace) pagedView).exitOverviewMode(false);
        }
        setVisibility(GONE);

    }


    /**
     * Holds the most recent show animation; hideLayout and onHidden cancel it if it is still
     * running.
     */
    AnimatorSet animator;

}
