/*
 * Drives a theme's profile screen: a header holding a swipeable pager of the theme's screenshots,
 * followed by related themes as ordinary rows. The constructor sizes the header's frame, pager and
 * phone overlay from the display, then starts loading related themes through LoadTask. A second,
 * fullscreen pager taken from the activity shares the same screenshot list. Tapping a page toggles
 * between the two pagers with a scale-and-slide animation, and page-change listeners keep both on
 * the same page. A Handler auto-scrolls the small pager every 2.5 seconds while the header is
 * attached, and onBackPressed lets the activity close the fullscreen view first.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.PagerTransformer;
import indian.plusone.phone.launcher.themeui.ThemeProfileActivity;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.util.List;

public class PreviewThemeAdapter extends BaseAdapter<ThemeModel> {
    /**
     * Ratio between the small and the fullscreen preview: the header pager's height is half the
     * screen height, and the fullscreen pager shrinks to this scale.
     */
    private final float scaleFactor = 0.5f;
    /**
     * Vertical offset of the shrunk fullscreen pager; replaced by 33dp in pixels whenever the
     * layout params are computed.
     */
    private int transitionY = 100;
    private ViewPager mPager;
    private final ViewPager mPagerFull;
    private LinearLayout.LayoutParams parentLp;
    private FrameLayout.LayoutParams pagerLp, overLp;
    private final ThemeModel model;
    /**
     * Set once resetLp has applied the large-type sizes, so setItems does not compute them a
     * second time.
     */
    private boolean isReset = false;

    public PreviewThemeAdapter(ThemeModel model, ThemeProfileActivity activity) {
        super(activity);
        this.model = model;
        this.mPagerFull = activity.findViewById(R.id.screen_pager_full);

        // Large themes get narrower pager and overlay widths from resetLp; other themes get the
        // wider sizes computed below.
        if (model.isTypeLarge()) {
            resetLp();
        } else {
            final DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
            final int w = metrics.widthPixels;
            // Worked example for a 1080x2000 screen: h = 1000 and ph = 1181, so the pager is
            // 610x1000 with a top margin of 99, and the overlay is 623x1181.
            final int h = (int) (metrics.heightPixels * scaleFactor);
            final int ph = (int) (h * 1.1817f);
            transitionY = (int) (33f * metrics.density);
            parentLp = new LinearLayout.LayoutParams(w, ph);
            pagerLp = new FrameLayout.LayoutParams((int) (h * 0.61f), h);
            pagerLp.topMargin = (int) (ph * 0.084f);
            pagerLp.gravity = Gravity.CENTER_HORIZONTAL;
            overLp = new FrameLayout.LayoutParams((int) (ph * 0.5279f), ph);
            overLp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        // Loading starts only after parentLp, pagerLp and overLp exist, since the header's
        // onCreateViewHolder applies them.
        load(activity);
    }

    /**
     * Sizes for large themes; on a 1080x2000 screen the pager is 505x1000 with a top margin of
     * 100, and the overlay is 519x1181.
     */
    private void resetLp() {
        isReset = true;
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int w = metrics.widthPixels;
        final int h = (int) (metrics.heightPixels * scaleFactor);
        final int ph = (int) (h * 1.1817f);
        transitionY = (int) (33f * metrics.density);
        parentLp = new LinearLayout.LayoutParams(w, ph);
        pagerLp = new FrameLayout.LayoutParams((int) (h * 0.5051f), h);
        pagerLp.topMargin = (int) (ph * 0.0847f);
        pagerLp.gravity = Gravity.CENTER_HORIZONTAL;
        overLp = new FrameLayout.LayoutParams((int) (ph * 0.44f), ph);
        overLp.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void setItems(List<IModel> items) {
        // Large themes get their sizes from resetLp at most once, tracked by isReset.
        if (model.isTypeLarge() && !isReset) resetLp();
        // A direction of 1 re-enables the auto-scroll runnable, which returns at once while the
        // direction is 0, as it is after entering fullscreen.
        scrollDirection = 1;
        super.setItems(items);
    }

    /**
     * Returns true when it consumed the back press by shrinking the fullscreen pager, and false to
     * let the activity handle the press.
     */
    public boolean onBackPressed() {
        if (mPagerFull.getVisibility() == View.VISIBLE) {
            onSmallView();
            return true;
        }
        return false;
    }

    /**
     * Shrinks the fullscreen pager back toward the header over 200 ms and hides it only when the
     * animation ends; while the animating flag is set, further toggles do nothing.
     */
    private void onSmallView() {
        if (animating) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // dy offsets by the activity's scroll so the shrink ends where the header sits now; at
        // density 3 (transitionY 99) with a scroll of 200, the pager ends translated to -299.
        final int dy = -((ThemeProfileActivity) activity).getScrollY();
        final ObjectAnimator moveX = ObjectAnimator.ofFloat(mPagerFull, "scaleX", 1.0f, scaleFactor);
        final ObjectAnimator moveY = ObjectAnimator.ofFloat(mPagerFull, "scaleY", 1.0f, scaleFactor);
        final ObjectAnimator moveYY = ObjectAnimator.ofFloat(mPagerFull, View.TRANSLATION_Y, 0f, -transitionY + dy);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200L);
        set.playTogether(moveX, moveY, moveYY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPagerFull.setVisibility(View.GONE);
                animating = false;
            }
        });
        animating = true;
        set.start();
        // The frame is shown again right away, while the fullscreen pager is still shrinking on
        // top of it.
        activity.findViewById(R.id.frame).setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of onSmallView: shows the fullscreen pager at half scale over the header spot, grows
     * it to full size and switches the window to fullscreen.
     */
    private void onFullView() {
        if (animating) return;
        // With a direction of 0, any later run of the runnable returns without reposting, so
        // auto-scroll stays off until setItems sets the direction back to 1.
        scrollDirection = 0;
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable);
        final View decor = activity.getWindow().getDecorView();
        final int dy = -((ThemeProfileActivity) activity).getScrollY();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mPagerFull.setVisibility(View.VISIBLE);
        final ObjectAnimator moveX = ObjectAnimator.ofFloat(mPagerFull, "scaleX", scaleFactor, 1.0f);
        final ObjectAnimator moveY = ObjectAnimator.ofFloat(mPagerFull, "scaleY", scaleFactor, 1.0f);
        final ObjectAnimator moveYY = ObjectAnimator.ofFloat(mPagerFull, View.TRANSLATION_Y, -transitionY + dy, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200L);
        set.playTogether(moveX, moveY, moveYY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animating = true;
        set.start();
        // INVISIBLE, unlike GONE, keeps the frame's space in the layout while the fullscreen pager
        // covers it.
        activity.findViewById(R.id.frame).setVisibility(View.INVISIBLE);
    }

    private ScreenPagerAdapter pagerAdapter;
    private ScreenPagerAdapter fullAdapter;

    @Override
    public int getItemCount() {
        // One row for the header plus one per related theme; with none loaded, only the header row
        // remains.
        return mModels.size() > 0 ? 1 + mModels.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_EMPTY marks the empty state, which is only reachable when the list is empty, but
        // position 0 is always the header.
        if (position == 0) return TYPE_HEADER;
        if (mModels.size() == 0) return TYPE_EMPTY;
        return TYPE_ITEM;
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.adapter_header_profile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the header holder gets the computed sizes; item holders are kept exactly as the
        // base adapter builds them.
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == TYPE_HEADER) {
            holder.itemView.findViewById(R.id.frame).setLayoutParams(parentLp);
            holder.itemView.findViewById(R.id.screen_pager).setLayoutParams(pagerLp);
            holder.itemView.findViewById(R.id.phone_overlay).setLayoutParams(overLp);
            // The auto-scroll stops while the header is off the window, as when the screen goes
            // away, and starts again when it comes back.
            holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removing before posting leaves a single pending scroll, so repeated attaches
                    // do not shorten the interval.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 2500);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    mHandler.removeCallbacks(mRunnable);
                }
            });
        }
        return holder;
    }

    private int scrollDirection = 0;
    /**
     * Handler bound to the looper of the thread that builds the adapter; the auto-scroll runs
     * there.
     */
    private final Handler mHandler = new Handler();
    // Auto-scrolls the preview pager back and forth between its ends
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollDirection == 0) return;
            final int screenPagerCount = mPager.getAdapter().getCount();
            // With no screenshots there is nothing to scroll, and the runnable also stops
            // reposting itself.
            if (screenPagerCount == 0) return;
            int page = mPager.getCurrentItem();
            // With 4 screens the pages go 0, 1, 2, 3; at 3 the direction flips to -1, giving 2, 1,
            // 0; at 0 it flips back to 1.
            if (page >= screenPagerCount - 1) {
                scrollDirection = -1;
            } else if (page == 0) {
                scrollDirection = 1;
            }
            page = page + scrollDirection;
            mPager.setCurrentItem(page % screenPagerCount, true);
            // Reposts itself every 2.5 s; each early return above ends the cycle until something
            // posts it again.
            mHandler.postDelayed(this, 2500);
        }
    };
    /**
     * True while a toggle animation runs; onSmallView and onFullView both return early while it is
     * set.
     */
    private boolean animating = false;

    @Override
    protected void onBindHeader(HeaderHolder holder, int adapterPosition) {
        ((TextView) holder.itemView.findViewById(R.id.downloads)).setText("Downloads:" + model.getDownloadsText());
        // Each header bind builds fresh adapters for both pagers over the same screenshot list;
        // only the fullscreen one draws its images fit-center.
        mPager = holder.itemView.findViewById(R.id.screen_pager);
        pagerAdapter = new ScreenPagerAdapter(this, model.getPackageName(), model.getScreens(), false, model.isTypeLarge());
        fullAdapter = new ScreenPagerAdapter(this, model.getPackageName(), model.getScreens(), true, model.isTypeLarge());
        // Delete is offered only for downloaded themes. It opens the system uninstall screen for
        // the theme package, asks for a result and uses request code 110.
        final View deleteView = holder.itemView.findViewById(R.id.delete_action);
        deleteView.setVisibility(model.isDownloaded() ? View.VISIBLE : View.INVISIBLE);
        deleteView.setOnClickListener(v -> {
            try {
                Log.e("delete", model.getPackageName() + " " + model.isDownloaded());
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", model.getPackageName(), null));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                activity.startActivityForResult(intent, 110);
            } catch (Exception ignore) {
            }
        });
        // The two listeners keep the header pager and the fullscreen pager on the same page; those
        // of an earlier bind go first.
        mPager.clearOnPageChangeListeners();
        mPagerFull.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new Page(mPager, mPagerFull));
        mPagerFull.addOnPageChangeListener(new Page(mPagerFull, mPager));
        mPager.setPageTransformer(true, new PagerTransformer());
        // An offscreen limit equal to the page count keeps every screenshot page built once it has
        // been created.
        mPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mPagerFull.setOffscreenPageLimit(fullAdapter.getCount());
        mPagerFull.setAdapter(fullAdapter);
        mPager.setAdapter(pagerAdapter);
        mPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // The related-themes label is hidden when no related models have been loaded.
        holder.itemView.findViewById(R.id.related).setVisibility(mModels.size() == 0 ? View.GONE : View.VISIBLE);
        // Restarts the 2.5 s auto-scroll timer for the freshly bound pager.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2500);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_theme;
    }

    @Override
    public void load(Context context) {
        // Fetches themes related to the profile's model, passing this adapter as the receiver for
        // the loaded list.
        LoadTask.loadRelated(activity, model, this);
    }

    /**
     * Mirrors the page selection of one pager onto the other; one instance is attached to each of
     * the two pagers.
     */
    private static class Page implements ViewPager.OnPageChangeListener {
        private final ViewPager pager;
        private final ViewPager otherPager;

        Page(ViewPager pager, ViewPager otherPager) {
            this.pager = pager;
            this.otherPager = otherPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is removed from its own pager while setting the other pager's item, so
            // the echo of the other pager's mirror listener cannot reach it and loop.
            pager.removeOnPageChangeListener(this);
            otherPager.setCurrentItem(position);
            pager.addOnPageChangeListener(this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Screenshot pages for one pager. Entries starting with "http" load by URL and the rest load
     * as asset paths inside the theme package, with the large placeholder used for large themes.
     */
    private static class ScreenPagerAdapter extends PagerAdapter {
        private final String packageName;
        private final boolean typeFull;
        private final LayoutInflater mInflater;
        private final List<String> items;
        private PreviewThemeAdapter adapter;
        private final boolean large;

        ScreenPagerAdapter(PreviewThemeAdapter adapter, final String packageName, final List<String> drawables, boolean fullscreen, boolean largeType) {
            this.adapter = adapter;
            this.packageName = packageName;
            this.large = largeType;
            this.typeFull = fullscreen;
            this.mInflater = adapter.mInflater;
            this.items = drawables;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.image, container, false);
            container.addView(view);
            final ImageView pagerImage = view.findViewById(R.id.image);
            // Fullscreen pages fit the whole image inside the view; the small pager keeps the
            // scale type set in the layout.
            if (typeFull) pagerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (items.get(position).startsWith("http")) {
                Glide.with(view)
                    .load(items.get(position))
                    .placeholder(large ? R.drawable.placeholder_1 : R.drawable.placeholder)
                    .error(large ? R.drawable.placeholder_1 : R.drawable.placeholder)
                    .into(pagerImage);
            } else {
                Glide.with(view)
                    .load(new ThemeImage.ThemeAssetUri(packageName, items.get(position)))
                    .placeholder(large ? R.drawable.placeholder_1 : R.drawable.placeholder)
                    .error(large ? R.drawable.placeholder_1 : R.drawable.placeholder)
                    .into(pagerImage);
            }
            // A tap on any page toggles the view, choosing the direction from the fullscreen
            // pager's current visibility.
            view.setOnClickListener(v -> {
                if (adapter.mPagerFull.getVisibility() == View.VISIBLE) adapter.onSmallView();
                else adapter.onFullView();
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }
    }
}
