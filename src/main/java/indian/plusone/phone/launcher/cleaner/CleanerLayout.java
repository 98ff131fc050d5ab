/*
 * Runs a memory-cleaning overlay with a circular wave gauge. When the overlay is shown, init reads
 * memory figures from PackageHelper, animates the gauge up to the used fraction, and scans running
 * processes, adding one hidden icon per process. Pressing the clean button runs clean, which
 * animates the freed memory, flies the icons along a spiral, launches the rocket and asks
 * PackageHelper to clean the scanned list. The static timeCleaned and cleanedMb are shared by
 * every instance; for 60 s after a clean, showing the overlay again only redisplays the stored
 * result. initViews runs after inflation and must come before init, because init uses the views,
 * helper and animator it sets up.
 */
package indian.plusone.phone.launcher.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gelitenight.waveview.library.WaveView;

import indian.plusone.phone.launcher.OverlayLayout;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themehelper.UiUtils;
import indian.plusone.phone.launcher.utils.ObjectAnimatorCompat;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CleanerLayout extends OverlayLayout implements View.OnClickListener {
    /**
     * Starts at 0, so shouldClean is true the first time; updateTime sets it.
     */
    private static long timeCleaned;
    /**
     * Available-memory figure after the last clean (available plus cleared). init reuses it inside
     * the 60 s window.
     */
    public static int cleanedMb;
    private PackageHelper packageHelper;

    /**
     * Processes found by the latest scan, or null when the scan found none; passed to
     * packageHelper.clean.
     */
    private List<CleanModel> apps;
    private WaveView waveView;
    private TextView tvClean;
    ObjectAnimator waveAnimator;
    private TextView tvPercent;
    /**
     * Read once in initViews and used as the denominator of every percentage and water level.
     */
    private int totalMb;
    /**
     * Refreshed by each init; clean animates upward from it.
     */
    private int availableMb;
    private ImageView imgRocket;
    private TextView tvMemoryInfo;
    private TextView tvResult;
    private int coolColor;
    private int overheadColor;
    /**
     * Set by init when usage is at least 55%; clean then blends the gauge and button color from
     * overheadColor to coolColor.
     */
    private boolean hugeMemoryConsumption;
    private final ArgbEvaluator evaluator=new ArgbEvaluator();


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so the lookups happen here rather than in
        // the constructors.
        initViews();
    }


    public CleanerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CleanerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanerLayout(Context context) {
        super(context);
    }

    /**
     * Bobs the rocket 20 px up and down eight times (repeat count 7, 500 ms each, 4 s), then
     * accelerates it off the top of the screen in 1 s. When it ends, the rocket layout is hidden
     * and the result text scales in over 1 s.
     */
    private void animateRocket() {
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator flyOff = ObjectAnimator.ofFloat(imgRocket, TRANSLATION_Y, 0, -screenHeight);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rocketLayout.setVisibility(GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(tvResult, SCALE_Y, 0, 1);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Grows the bottom bar by 50 dp and makes tvResult visible as its scale-in
                        // starts.
                        setBottomHeight(50);
                    }
                });
                animator.setDuration(1000);
                animator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rocketLayout.setVisibility(VISIBLE);
            }
        });
        flyOff.setInterpolator(new AccelerateInterpolator());
        flyOff.setDuration(1000);
        ObjectAnimator bob = ObjectAnimator.ofFloat(imgRocket, TRANSLATION_Y, 0, -20);
        bob.setRepeatCount(7);
        bob.setDuration(500);
        bob.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet.playSequentially(bob, flyOff);
        animatorSet.start();
    }

    /**
     * Fades the icon in and scales it from 0.4 to 0.8 over 500 ms. After a 300 ms delay, a 4 s set
     * scales it from 0.8 to 1.5 and moves it along the path. The icon is made invisible when the
     * set ends.
     */
    private void animate(final View view, final Path path) {
        view.setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator trans = ObjectAnimatorCompat.ofFloat(view, "x", "y", path);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, ALPHA, 0, 1);


        AnimatorSet appear = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, SCALE_X, 0.4f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, SCALE_Y, 0.4f, 0.8f);
        appear.setDuration(500);
        appear.playTogether(alpha, scaleX, scaleY);
        appear.start();

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, SCALE_X, 0.8f, 1.5f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(view, SCALE_Y, 0.8f, 1.5f);


        set.playTogether(scaleX1, scaleY1, trans);
        set.setStartDelay(300);
        set.setDuration(4000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(INVISIBLE);
            }
        });
        set.start();
    }


    /**
     * Percent uses integer division and truncates. For example, total 4000 and available 1500 give
     * used 2500, percent 62 (62.5 cut down) and the text "2500M/4000M".
     */
    private void updateText(int total, int available) {
        int used = total - available;
        int percent = used * 100 / total;
        tvPercent.setText("" + percent);
        tvMemoryInfo.setText(used + "M/" + total + "M");
    }


    private void initViews() {
        // The layout preview has no Activity or memory data, so setup stops there.
        if (isInEditMode()){
            return;
        }
        // The cast requires the view's context to be an Activity.
        int height = UiUtils.getNavigationHeight((Activity) getContext());
        findViewById(R.id.cleaner_nav).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));

        // The bar is the navigation height plus 100 dp.
        findViewById(R.id.bottombar).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height+dpToPixelInt(getContext(),100),Gravity.BOTTOM));
        // ARGB values: blue marks normal usage and orange marks high usage.
        coolColor=0xff2196F3;
        overheadColor=0xfff1711C;
        imgRocket = findViewById(R.id.rocket);
        rocketLayout = findViewById(R.id.rocket_layout);
        // The rocket and the result text stay hidden until a clean finishes.
        rocketLayout.setVisibility(GONE);
        tvResult = findViewById(R.id.boost_result);
        tvResult.setVisibility(GONE);
        findViewById(R.id.cleaner_exit).setOnClickListener(this);
        tvPercent = findViewById(R.id.tv_percent);
        tvMemoryInfo = findViewById(R.id.tv_memory_info);
        packageHelper = new PackageHelper(getContext());
        tvClean = findViewById(R.id.tv_clean);
        tvClean.setOnClickListener(this);
        // Total memory is treated as constant for the life of the view.
        totalMb = packageHelper.getTotalMemoryInMB();
        availableMb = packageHelper.getAvailableMemoryInMB();
        waveView = findViewById(R.id.waveView);
        waveView.setBgColor(coolColor);
        waveView.setAmplitudeRatio(0.03f);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setShowWave(true);
        // Shifting waveShiftRatio from 0 to 1 scrolls the wave; init starts the animator on each
        // show.
        waveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        // The wave shift repeats forever. hideLayout cancels it.
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(1500);
        waveAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Called from showLayout each time the overlay appears, and resets the state of any previous
     * session.
     */
    private void init() {
        rocketLayout.setVisibility(GONE);
        final FrameLayout root = findViewById(R.id.root_icons);
        // Clears the previous scan's icons so the new ones can reuse ids starting at 1.
        root.removeAllViews();
        if (waveAnimator != null) {
            waveAnimator.start();
        }
        // Disabled until the scan result arrives, so clean never runs with a stale list.
        tvClean.setEnabled(false);

        // Inside the 60 s window after a clean, the stored figure is shown without rescanning.
        // onCleaningDone(10) always picks the generic message, since 10 is not above 35.
        if (!shouldClean()) {
            availableMb = cleanedMb;
            tvClean.setText(R.string.po_cleaned);
            updateText(totalMb, availableMb);
            waveView.setBgColor(coolColor);
            waveView.setWaterLevelRatio((float)(totalMb-availableMb)/totalMb);
            onCleaningDone(10);
            setBottomHeight(50);
            return;
        }

        // Height 0 hides the result text and keeps the bar at its base height.
        setBottomHeight(0);
        availableMb = packageHelper.getAvailableMemoryInMB();
        waveView.setWaterLevelRatio((float) (totalMb - availableMb) / totalMb);
        waveView.setShowWave(true);
        hugeMemoryConsumption=false;
        // Integer percentage check. For example, total 4000 and available 1700 give used 2300,
        // which is 57%, so the gauge turns orange.
        if ((totalMb - availableMb) * 100 / totalMb >= 55){
            waveView.setBgColor(overheadColor);
            tvClean.setTextColor(overheadColor);
            hugeMemoryConsumption=true;

        }
        updateText(totalMb, availableMb);
        tvClean.setText("Scanning...");
        // Counts the available value down from totalMb to availableMb over 3 s, so the used figure
        // climbs from 0. For example, total 4000, available 1500, at p = 0.5: value 2750, level
        // 0.625 × 0.5 = 0.3125.
        ValueAnimator progress = ValueAnimator.ofInt(totalMb, availableMb).setDuration(3000);
        progress.addUpdateListener(animation -> {
            float waveHeight = (float) (totalMb - availableMb) / totalMb;
            float p = animation.getAnimatedFraction();
            updateText(totalMb, (int) animation.getAnimatedValue());
            waveView.setWaterLevelRatio(waveHeight * p);
        });
        progress.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Leaves the exact measured figure once the animation ends.
                updateText(totalMb, availableMb);
            }
        });
        progress.start();

        new BetterAsyncTask<Void, Float, List<CleanModel>>() {
            @Override
            protected List<CleanModel> doInBackground(Void... v) {
                // The process scan runs in doInBackground; its list is handled in onPostExecute.
                return packageHelper.getAllRunningProcess();
            }

            @Override
            protected void onPostExecute(List<CleanModel> apps) {
                if (apps != null && apps.size() > 0) {
                    // Each icon is 50 dp square; one LayoutParams instance is shared by all icons.
                    int size = dpToPixelInt(getContext(), 50);
                    FrameLayout.LayoutParams mLayoutParameters = new FrameLayout.LayoutParams(size, size);
                    Iterator<CleanModel> iterator = apps.iterator();
                    // Every icon starts at the horizontal centre, 198 dp above the bottom of the
                    // screen; the spiral is centred on the same point.
                    int dx = getResources().getDisplayMetrics().widthPixels / 2;
                    int dy = getResources().getDisplayMetrics().heightPixels - dpToPixelInt(getContext(), 198);
                    int sum = 0;
                    int counter = 0;
                    while (iterator.hasNext()) {
                        CleanModel cleanModel = iterator.next();
                        ImageView iconView = new ImageView(getContext());
                        iconView.setImageDrawable(cleanModel.getDrawable());
                        // The summed sizes become the clearable amount shown on the button and
                        // used by clean.
                        sum = sum + cleanModel.getSize();
                        root.addView(iconView, mLayoutParameters);
                        iconView.setVisibility(INVISIBLE);
                        iconView.setX(dx);
                        iconView.setY(dy);
                        ++counter;
                        // Ids run 1..n so clean can find an icon from its progress index with
                        // findViewById.
                        iconView.setId(counter);
                    }
                    // Spiral with a 5 dp starting radius and step, shared by every icon's flight.
                    mPath = createPath(dx, dy, dpToPixelInt(getContext(), 5));
                    mTotalClearableMemory = sum;
                    tvClean.setText(getContext().getString(R.string.po_clean) + " " + sum + "M");
                    // The list is stored and the button enabled only after the icons and total are
                    // ready.
                    CleanerLayout.this.apps = apps;
                    tvClean.setEnabled(true);

                } else {
                    // The list and amount of an earlier scan are not cleaned again.
                    CleanerLayout.this.apps = null;
                    // With apps null and 0 clearable, clean takes its estimated branch.
                    mTotalClearableMemory = 0;

                    // When no processes are returned, SDK 24 and below treat memory as already
                    // cleaned, with the figures measured now. Later SDKs instead show the measured
                    // figures and enable the button only outside the 60 s window.
                    if (Build.VERSION.SDK_INT <= 24) {
                        // The figure is re-read here rather than reusing the one from the start of
                        // init.
                        availableMb = packageHelper.getAvailableMemoryInMB();
                        tvClean.setText(R.string.po_cleaned);
                        tvClean.setTextColor(coolColor);
                        waveView.setBgColor(coolColor);
                        waveView.setWaterLevelRatio((float)(totalMb-availableMb)/totalMb);
                        onCleaningDone(10);
                        setBottomHeight(50);

                    } else {
                        int waveColor;
                        // Orange while the 60 s window has expired, blue inside it.
                        if (shouldClean()){
                            waveColor=overheadColor;
                        }else {
                            waveColor=coolColor;
                        }
                        waveView.setBgColor(waveColor);
                        waveView.setWaterLevelRatio((float)(totalMb-availableMb)/totalMb);
                        tvClean.setTextColor(waveColor);
                        tvClean.setText(getContext().getString(R.string.po_clean));
                        updateText(totalMb, availableMb);
                        // When enabled here, pressing clean runs its estimated branch, since apps
                        // is null.
                        tvClean.setEnabled(shouldClean());
                        if (!shouldClean()) {
                            onCleaningDone(10);
                            setBottomHeight(50);
                        }
                    }
                }

            }
        }.execute();
    }

    /**
     * Built per scan in onPostExecute; null until a scan finds processes.
     */
    private  Path mPath;
    /**
     * Sum of the scanned process sizes; 0 when the scan found none.
     */
    private int mTotalClearableMemory=0;
    private View rocketLayout;

    /**
     * Has two paths. With scanned processes, icon flights are paced by process count. With none,
     * the clearable amount is a random 10–19% of available memory. Either way, the background
     * clean starts at once and the animations do not wait for it.
     */
    private void clean() {
        tvClean.setEnabled(false);
        tvClean.setText(R.string.po_cleaning);
        final int appCount = apps == null ? 0 : apps.size();
        if (appCount > 0 || mTotalClearableMemory > 0) {
            final int totalClearable = mTotalClearableMemory;
            final float clearableFactor = (float) totalClearable / totalMb;
            // Recorded before the animation, so a show during the animation already sees the
            // cleaned state. For example, available 1500 plus clearable 600 stores 2100.
            updateTime(getContext(), availableMb + mTotalClearableMemory);

            final FrameLayout root = findViewById(R.id.root_icons);
            // Runs 0..appCount×10 over appCount×320 ms; dividing by 10 gives an index that
            // advances about every 320 ms. For example, 5 apps give 0..50 over 1600 ms, indices
            // 0..5.
            ValueAnimator progress = ValueAnimator.ofInt(0, appCount * 10).setDuration(appCount * 320L);
            progress.setInterpolator(new LinearInterpolator());
            final int totalAppsSize = appCount;
            progress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Starting at -1 makes the first index, 0, count as a change.
                int animatorValue = -1;
                boolean isFinished = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float p = animation.getAnimatedFraction();
                    updateText(totalMb, (int) (availableMb + totalClearable * p));
                    if (hugeMemoryConsumption){
                        int c = (int) evaluator.evaluate(p, overheadColor, coolColor);
                        waveView.setBgColor(c);
                        tvClean.setTextColor(c);
                    }
                    // The water level falls from the used fraction by the cleared share:
                    // clearableFactor is totalClearable / totalMb.
                    waveView.setWaterLevelRatio((float)(totalMb-availableMb)/totalMb - clearableFactor * p);
                    int animatedValue = (int) animation.getAnimatedValue() / 10;
                    if (animatorValue != animatedValue) {
                        // Compares the previous index with 4/5 of the count. For 5 apps the
                        // threshold is 4, so icons fly alone until the previous index reaches 4.
                        // Then the rocket starts once, and the remaining icons still fly. With 1
                        // app the threshold is 0, so the rocket starts at index 1.
                        if (animatorValue < (totalAppsSize * 4) / 5) {
                            View viewById = root.findViewById(animatedValue);
                            // Icon ids start at 1, and index 0 or any missing id is skipped by the
                            // null check.
                            if (viewById != null) {
                                animate(viewById, mPath);
                            }
                        } else {
                            if (!isFinished) {
                                isFinished = true;
                                animateRocket();
                                // 400 ms after the rocket starts, the button shows the cleaned
                                // text and the result reports the scanned total.
                                tvClean.postDelayed(() -> {
                                    tvClean.setText(R.string.po_cleaned);
                                    onCleaningDone(mTotalClearableMemory);

                                }, 400);
                            }
                            View icon = root.findViewById(animatedValue);
                            if (icon != null) {
                                animate(icon, mPath);
                            }
                        }
                        animatorValue = animatedValue;
                    }

                }
            });
            progress.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            progress.start();

        } else {
            // i is 0..9, so the fraction is 0.10..0.19 of available memory. For example, available
            // 2000 with i = 5 gives 0.15 and 300 MB.
            int i = new Random().nextInt(10);
            float clearable = .1f + i * .01f;
            final int totalClearable = (int) (availableMb * clearable);
            updateTime(getContext(), availableMb + totalClearable);
            // The memory text and water level change over 3 s; the rocket starts only when this
            // ends.
            ValueAnimator progress = ValueAnimator.ofInt(0, totalClearable).setDuration(3000);
            progress.addUpdateListener(animation -> {
                float p = animation.getAnimatedFraction();
                updateText(totalMb, (int) (availableMb + totalClearable * p));
                if (hugeMemoryConsumption){
                    int c = (int) evaluator.evaluate(p, overheadColor, coolColor);
                    waveView.setBgColor(c);
                    tvClean.setTextColor(c);
                }
                waveView.setWaterLevelRatio((float)(totalMb-availableMb)/totalMb - (float) totalClearable / totalMb * p);
            });

            progress.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Log.e("Appi", totalMb + "MB/" + availableMb + "MB/" + totalClearable + "MB");
                    // Sets the exact final figure, which the animated value may not reach exactly.
                    updateText(totalMb, availableMb + totalClearable);
                    animateRocket();
                    tvClean.postDelayed(() -> {
                        tvClean.setText(R.string.po_cleaned);
                        onCleaningDone(totalClearable);
                    }, 400);
                }
            });
            progress.start();
        }

        new BetterAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) {
                // Receives the list from the last scan, which is null when that scan found
                // nothing.
                packageHelper.clean(apps);
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: the clean button starts a clean and the exit button hides the
        // overlay.
        int viewId = v.getId();
        if (viewId == R.id.tv_clean) {
            clean();
        } else if (viewId == R.id.cleaner_exit) {
            hide(null);
        }
    }


    public static float dpToPixel(final Context context, final float dp) {
        return UiUtils.dp2px(dp, context);
    }

    /**
     * Adds 0.5 before truncating, rounding positive values to the nearest pixel. For example, 12.6
     * becomes 13.
     */
    public static int dpToPixelInt(final Context context, final float dp) {
        return (int) (dpToPixel(context, dp) + 0.5f);
    }

    /**
     * π/20 is 9 degrees per point; 40 points cover 0 to 351 degrees, just under one turn.
     */
    private static final double MULTIPLIER = Math.PI / 20;
    private static final int PATH_LENGTH = 40;

    // Builds an outward spiral around (cx, cy) whose step grows after the 18th point.
    private static Path createPath(int cx, int cy, int radius) {
        Path p = new Path();

        // Same point as the first lineTo (angle 0 at the starting radius).
        p.moveTo((float) ((Math.cos(0) * radius) + cx), (float) ((Math.sin(0) * radius) + cy));
        int i;
        int dr = radius;
        double a;
        for (i = 0; i < PATH_LENGTH; i++) {
            a = MULTIPLIER * i;
            float x = (float) ((Math.cos(a) * radius) + cx);
            float y = (float) ((Math.sin(a) * radius) + cy);
            // Point i uses the radius from before this step. For i ≤ 19, that is (i + 1) × the
            // initial radius.
            radius += dr;

            if (i > 18) {
                // The step grows by 2, 4, 6… pixels at i = 19, 20, 21, whatever the starting
                // radius, so the outer turns widen quickly.
                dr += (i - 18) * 2;
            }
            p.lineTo(x, y);
        }
        return p;
    }

    public static void updateTime(Context context, int cleanedMb) {
        // Static fields, so the recorded clean is seen by every instance and survives hiding.
        CleanerLayout.cleanedMb = cleanedMb;
        timeCleaned = System.currentTimeMillis();
    }

    public static boolean shouldClean() {
        // True once more than 60 000 ms (60 s) have passed since updateTime, and always true
        // before any clean.
        return System.currentTimeMillis() - timeCleaned > 60000;
    }

    @Override
    protected void hideLayout(Runnable onStart, Runnable onEnd) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onEnd != null) {
                    onEnd.run();
                }
                if (waveAnimator != null) {
                    // The wave has no end of its own and would keep running while hidden.
                    waveAnimator.cancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (onEnd != null) {
                    onEnd.run();
                }
                if (waveAnimator != null) {
                    waveAnimator.cancel();
                }
            }
        });
        alpha.start();
    }

    @Override
    protected void showLayout(boolean fromCenter, Runnable onStart) {
        // Made visible and reset by init before the fade, so the scan starts at once. onStart runs
        // after the fade ends or is cancelled.
        CleanerLayout.this.setVisibility(VISIBLE);
        init();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onStart != null) {
                    onStart.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (onStart != null)
                    onStart.run();
            }
        });
        alpha.start();
    }

    private void onCleaningDone(long cleanedMb) {
        // Amounts above 35 MB are reported by number; anything else shows the generic message.
        if(cleanedMb>35){
            tvResult.setText(getResources().getString(R.string.po_boost_clean_ram, cleanedMb));

        }else {
            tvResult.setText(R.string.po_boost_free_all_ram);
        }
    }

    /**
     * Height 0 hides tvResult. The bar is the navigation height plus height + 100 dp, so 50 gives
     * 150 dp above the navigation area.
     */
    private void setBottomHeight(int height){
        tvResult.setVisibility(height==0?GONE:VISIBLE);
        int h = UiUtils.getNavigationHeight((Activity) getContext());
        findViewById(R.id.bottombar).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,h+dpToPixelInt(getContext(),height+100),Gravity.BOTTOM));
    }

    @Override
    protected void onHidden() {
        // Restores alpha after the fade-out and removes the overlay from layout.
        setAlpha(1);
        setVisibility(GONE);
    }
}
