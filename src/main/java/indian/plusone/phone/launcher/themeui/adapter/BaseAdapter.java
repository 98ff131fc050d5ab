/*
 * Shared RecyclerView adapter for the theme screens: it holds the model list, a featured list for
 * an optional header, and the applied theme and live wallpaper packages read from AppPref. A
 * loader fills it through setItems or addItems, which clear the loading flag and rebind every row;
 * before that an empty list shows one loading row, and afterwards one empty row. Subclasses choose
 * the layouts and where items are loaded from, getItemViewType picks the kind of each row, and the
 * holders bind models and send clicks back to onItemClick. The header holder runs a Handler loop
 * that auto-scrolls its pager, stopped when the row is recycled or detached.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.ThemeProfileActivity;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T extends IModel> extends RecyclerView.Adapter<BaseAdapter.ViewHolder> implements IBaseAdapter<IModel> {
    /**
     * View type ids numbered 0 to 4 in sequence; onCreateViewHolder maps each one to a layout and
     * holder class.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = TYPE_EMPTY + 1;
    public static final int TYPE_HEADER = TYPE_ITEM + 1;
    public static final int TYPE_ITEM_LARGE = TYPE_HEADER + 1;
    public static final int TYPE_LOADING = TYPE_ITEM_LARGE + 1;
    /**
     * Starts true so that an adapter with no items yet shows the loading row rather than the empty
     * row; setItems and addItems clear it.
     */
    private boolean isLoading = true;
    protected final Activity activity;
    protected final List<IModel> mModels = new ArrayList<>();
    /**
     * Featured themes for the header pager, rebuilt by setItems and passed as the same list object
     * to HeaderHolder.onBind.
     */
    protected final List<ThemeModel> mHeaders = new ArrayList<>();
    protected final LayoutInflater mInflater;
    /**
     * The applied packages that holders compare with each model to pick the applied badge; update
     * and updateWallpaper re-read them.
     */
    private String themePackage;
    private String lwpPackage;

    /**
     * Removes the pending auto-scroll callback so a recycled header stops paging its old
     * ViewPager.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            if (headerHolder.mRunnable != null)
                headerHolder.mHandler.removeCallbacks(headerHolder.mRunnable);
        }
    }

    /**
     * Subclasses may override this to bind the header differently; position is not used here.
     */
    protected void onBindHeader(HeaderHolder holder, int position) {
        holder.onBind(activity, mHeaders);
    }

    /**
     * Hook for subclasses: returning true means the row was bound here and the holder's own
     * onBindView is skipped.
     */
    protected boolean onBindItem(ItemHolder holder, IModel item, int position) {
        return false;
    }

    /**
     * Re-reads only the live wallpaper package, then rebinds all rows so the applied badges move.
     */
    public void updateWallpaper() {
        lwpPackage = AppPref.get().getLWPPack();
        notifyDataSetChanged();
    }

    /**
     * Re-reads the applied theme, clears the stored live wallpaper package and rebinds all rows.
     */
    public void update() {
        themePackage = AppPref.get().getAppThemePackage();
        lwpPackage = "";
        notifyDataSetChanged();
    }

    /**
     * Calls load at the end of construction, so a subclass load runs before the subclass
     * constructor body; activity and mInflater are set first so overrides can use them.
     */
    public BaseAdapter(BaseFragment<T> fragment) {
        this.activity = fragment.getActivity();
        this.mInflater = fragment.getActivity().getLayoutInflater();
        themePackage = AppPref.get().getAppThemePackage();
        lwpPackage = AppPref.get().getLWPPack();
        load(fragment.getActivity());
    }

    /**
     * Unlike the fragment constructor this one does not call load, so the caller must supply items
     * itself.
     */
    public BaseAdapter(Activity activity) {
        this.activity = activity;
        this.mInflater = activity.getLayoutInflater();
        themePackage = AppPref.get().getAppThemePackage();
        lwpPackage = AppPref.get().getLWPPack();
    }

    /**
     * Turns an adapter row into an index in mModels by skipping the header row, e.g. row 3 with a
     * header is model 2.
     */
    @Override
    public int getModelPosition(int position) {
        return hasHeader() ? (position - 1) : position;
    }

    /**
     * PreviewThemeAdapter keeps the header row whenever it has a header layout, even with no
     * featured themes; HeaderHolder.onBind then hides it. Other adapters also need at least one
     * featured theme.
     */
    private boolean hasHeader() {
        return this instanceof PreviewThemeAdapter ? getHeaderLayoutId() != 0 : (getHeaderLayoutId() != 0 && mHeaders.size() > 0);
    }

    /**
     * Row 0 is the header when there is one; with no models the only other row is the loading or
     * empty placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader())
            return TYPE_HEADER;
        if (mModels.size() == 0) {
            return isLoading() ? TYPE_LOADING : TYPE_EMPTY;
        }
        // Every seventh model is shown large: with a header, row 7 gives getModelPosition(8) = 7
        // and 7 % 7 == 0, which is model 6; without one, row 6 gives getModelPosition(7) = 7, also
        // model 6; then models 13, 20 and so on.
        return getLargeItemLayoutId() != 0 && position >= 4 && ((getModelPosition(position + 1) % 7) == 0) ? TYPE_ITEM_LARGE : TYPE_ITEM;
    }

    /**
     * Subclasses may override this to show a different empty layout.
     */
    protected int getEmptyItemId() {
        return R.layout.adpater_item_empty;
    }

    /**
     * Theme models open the detail screen; every other model either opens its store page or
     * launches the installed app.
     */
    @Override
    public void onItemClick(IModel model, int position) {
        if (model instanceof ThemeModel) {
            if (this instanceof MineThemeAdapter) {
                // This is a substring test, so any package name containing this app's package name
                // gets the reset dialog instead of the detail screen.
                if (model.getPackageName().contains(activity.getPackageName())) {
                    showAlert();
                } else {
                    ThemeProfileActivity.openThemeDetail(activity, (ThemeModel) model);
                    // When already on a detail screen it is finished, so the new detail replaces
                    // it instead of stacking on top.
                    if (activity instanceof ThemeProfileActivity)
                        activity.finish();
                }
            } else {
                ThemeProfileActivity.openThemeDetail(activity, (ThemeModel) model);
                if (activity instanceof ThemeProfileActivity)
                    activity.finish();
            }

        } else {
            // The model's package is treated as a separate app here: if it is not installed its
            // store page is opened.
            String thPack = model.getPackageName();
            if (!ThemeUtilities.isInstalledOnly(activity, thPack)) {
                ThemeUtilities.openMarketPackage(activity, thPack);
            } else {
                try {
                    // getLaunchIntentForPackage returns null for a package with no launchable
                    // activity; the NullPointerException from setFlags is then caught and the
                    // store page is opened instead.
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(thPack);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    activity.startActivity(launchIntent);
                } catch (Exception ex) {
                    ThemeUtilities.openMarketPackage(activity, thPack);
                }
            }
        }
    }

    /**
     * Confirmation dialog for a theme from this app's own package; "No" has no listener and only
     * dismisses.
     */
    private void showAlert() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_reset_title)
                .setMessage(R.string.dialog_reset_message)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the theme-change action naming the launcher's own package,
                        // delivered only to that package because setPackage is set.
                        activity.startActivity(new Intent("indian.plusone.phone.launcher.intent.action.THEME_CHANGE")
                                .putExtra("package", "indian.plusone.phone.launcher")
                                .setPackage("indian.plusone.phone.launcher"));
                    }
                }).setNegativeButton(R.string.btn_no, null).create().show();
    }

    /**
     * Replaces the whole list; the featured list is rebuilt only if this adapter has a header
     * layout and the new list is not empty, so an empty list keeps the previous featured entries.
     */
    @Override
    public void setItems(List<IModel> items) {
        mModels.clear();
        mModels.addAll(items);
        if (getHeaderLayoutId() != 0 && items.size() > 0) {
            mHeaders.clear();
            for (IModel model : items) {
                // Featured entries are theme models that are not yet downloaded and carry the
                // "TOP" tag.
                if (model instanceof ThemeModel && !model.isDownloaded() && model.getTags().contains("TOP")) {
                    mHeaders.add((ThemeModel) model);
                }
            }
        }
        // Clearing the flag before notifying means an empty result shows the empty row, not the
        // spinner.
        setLoading(false);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list without recomputing the featured header.
     */
    public void addItems(List<IModel> items) {
        mModels.addAll(items);
        setLoading(false);
        notifyDataSetChanged();
    }

    /**
     * Counts the header plus models, or one placeholder row when there are none: with a header, 10
     * models give 11 rows and none gives 2; without a header, none gives 1.
     */
    @Override
    public int getItemCount() {
        return hasHeader() ? (mModels.size() > 0 ? mModels.size() + 1 : 2) : mModels.size() > 0 ? mModels.size() : 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderHolder) {
            onBindHeader((HeaderHolder) viewHolder, position);
        } else if (viewHolder instanceof ItemHolder) {
            // Only item rows reach this lookup; header, loading and empty rows do not index
            // mModels. LargeItemHolder is also an ItemHolder and binds with its own onBindView.
            IModel model = mModels.get(getModelPosition(position));
            if (!onBindItem((ItemHolder) viewHolder, model, position))
                ((ItemHolder) viewHolder).onBindView(this, model);
        }
    }

    /**
     * Loading and empty rows use the plain ViewHolder, which onBindViewHolder leaves unbound.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_LOADING) {
            return new ViewHolder(mInflater.inflate(R.layout.adpater_item_loading, viewGroup, false));
        }
        if (type == TYPE_EMPTY) {
            return new ViewHolder(mInflater.inflate(getEmptyItemId(), viewGroup, false));
        }
        if (type == TYPE_HEADER) {
            return new HeaderHolder(mInflater.inflate(getHeaderLayoutId(), viewGroup, false));
        }
        if (type == TYPE_ITEM_LARGE) {
            return new LargeItemHolder(mInflater.inflate(getLargeItemLayoutId(), viewGroup, false));
        }
        return new ItemHolder(mInflater.inflate(getItemLayoutId(), viewGroup, false));
    }

    @Override
    public String getAppliedThemePackage() {
        return themePackage;
    }

    /**
     * Zero means no header row; subclasses that return a layout get the featured header.
     */
    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public String getLWPThemePackage() {
        return lwpPackage;
    }

    /**
     * Zero turns off the large rows in getItemViewType.
     */
    @Override
    public int getLargeItemLayoutId() {
        return 0;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Holder for the featured header: a ViewPager of featured themes, a title that follows the
     * current page, and a timed auto-scroll.
     */
    public static class HeaderHolder extends ViewHolder {
        /**
         * 1 moves forward, -1 backward, 0 stops the loop; bind sets it to 1.
         */
        private int scrollDirection = 0;
        /**
         * The pending auto-scroll step; replaced on each bind and removed by onViewRecycled and on
         * detach.
         */
        private Runnable mRunnable;
        private Handler mHandler;

        public HeaderHolder(View itemView) {
            super(itemView);
            // Created on the thread that builds the holder, so callbacks run on that thread's
            // Looper.
            mHandler = new Handler();
            // The auto-scroll stops while the row is off the window, as when the screen goes away,
            // and starts again when the row comes back.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 3000L);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (mRunnable != null)
                        mHandler.removeCallbacks(mRunnable);
                }
            });
        }

        /**
         * An empty featured list hides the header row; otherwise the pager is rebuilt over the
         * given list and a fresh auto-scroll is started.
         */
        public void onBind(final Activity activity, final List<ThemeModel> featured) {
            if (featured.size() == 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            final ViewPager vp = itemView.findViewById(R.id.vp_header_featured);
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            // Pager height is half the screen width, e.g. 1080 px wide gives 540 px.
            int h = (int) (w * 0.5f);
            vp.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            final TextView tvHeader = itemView.findViewById(R.id.tv_header_title);
            vp.setAdapter(new PagerAdapter() {
                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    View view = LayoutInflater.from(container.getContext()).inflate(R.layout.header_image, container, false);
                    final ThemeModel model = featured.get(position);
                    ImageView image = view.findViewById(R.id.image);
                    Glide.with(activity).load(model.getLarge())
                            .placeholder(R.drawable.large_placeholder)
                            .error(R.drawable.large_placeholder).thumbnail(0.7F)
                            .into(image);
                    // The page view is added to the container here and removed again in
                    // destroyItem, as PagerAdapter requires when pages are views.
                    container.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ThemeProfileActivity.openThemeDetail(activity, model);
                        }
                    });
                    return view;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return featured.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            });
            // Sets the title for the page showing right after setAdapter; onPageSelected keeps it
            // in step afterwards.
            tvHeader.setText(featured.get(vp.getCurrentItem()).getName());
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    tvHeader.setText(featured.get(position).getName());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The old step is removed before a new one is made, so a rebound header runs only one
            // scroll loop.
            if (mRunnable != null)
                mHandler.removeCallbacks(mRunnable);
            // auto-scrolls the pager back and forth between the first and last page
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Zero means stopped; returning without reposting ends the loop.
                    if (scrollDirection == 0)
                        return;
                    final int total = vp.getAdapter().getCount();
                    if (total == 0) return;
                    int position = vp.getCurrentItem();
                    // Direction turns at both ends: with 3 pages the pager goes 0, 1, 2, then back
                    // to 1, 0, then forward again.
                    if (position >= total - 1)
                        scrollDirection = -1;
                    else if (position == 0)
                        scrollDirection = 1;
                    int next = position + scrollDirection;
                    // With a single page the direction becomes -1 and next is -1, and -1 % 1 is 0,
                    // so the pager stays on page 0.
                    vp.setCurrentItem(next % total, true);
                    // After the first step at 3 s, later steps come every 2.5 s.
                    mHandler.postDelayed(this, 2500L);
                }
            };
            scrollDirection = 1;
            mHandler.postDelayed(mRunnable, 3000L);
        }
    }

    /**
     * Holder for the enlarged cell that getItemViewType picks for every seventh model.
     */
    public static class LargeItemHolder extends ItemHolder {
        public LargeItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(final IBaseAdapter<IModel> adapter, final IModel item) {
            // The cast means large rows are only valid for adapters whose models are ThemeModel.
            final ThemeModel model = (ThemeModel) item;
            // A large image starting with "http" is loaded from the web; otherwise it is read as
            // an asset inside the theme's own package.
            Glide.with(itemView.getContext()).load(model.getLarge().startsWith("http") ? model.getLarge() : new ThemeImage.ThemeAssetUri(model.getPackageName(), model.getLarge()))
                    .centerCrop().placeholder(R.drawable.large_placeholder).error(R.drawable.large_placeholder)
                    .dontAnimate().into(imageThumb);
            tvTitle.setText(model.getName());
            tvDownload.setText(model.getDownloadsText());
            tvTitle.setSelected(model.isDownloaded());
            tvDownload.setSelected(model.isDownloaded());
            tvDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(model.isDownloaded() ? R.drawable.th_download_select : R.drawable.th_download, 0, 0, 0);

            if (model.isDownloaded()) {
                // Downloaded themes show the applied mark when applied, otherwise the store badge;
                // themes not downloaded always show the store badge.
                imageApplied.setImageResource(model.isApplied(adapter.getAppliedThemePackage()) ? R.drawable.th_applied : R.drawable.googleplay_patch);
            } else {
                imageApplied.setImageResource(R.drawable.googleplay_patch);
            }
            // The badge is shown for themes not yet downloaded and for the applied one, and hidden
            // for other downloaded themes.
            imageApplied.setVisibility(model.isDownloaded() && !model.isApplied(adapter.getAppliedThemePackage()) ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.onItemClick(model, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Plain holder used as is for loading and empty rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Default holder for a model row; the views are looked up once by id and reused on every bind.
     */
    public static class ItemHolder extends ViewHolder {
        protected final ImageView imageThumb;
        protected final ImageView imageApplied;
        protected final TextView tvTitle, tvDownload;

        public ItemHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_title);
            imageThumb = itemView.findViewById(R.id.item_thumb);
            tvDownload = itemView.findViewById(R.id.item_downloads);
            imageApplied = itemView.findViewById(R.id.item_applied);
        }

        public void onBindView(final IBaseAdapter<IModel> adapter, final IModel model) {
            tvTitle.setText(model.getName());
            String downloads = model.getDownloadsText();
            tvDownload.setText(downloads);
            // A theme is compared with the applied theme and a live wallpaper with the applied live
            // wallpaper; any other type compares with null.
            String appliedPackage = model.getType() == IModel.TYPE_THEME ? adapter.getAppliedThemePackage() : model.getType() == IModel.TYPE_LWP ? adapter.getLWPThemePackage() : null;
            final int placeholder = model.getType() != IModel.TYPE_LWP ? R.drawable.placeholder : R.drawable.placeholder_wall;
            // On the installed-themes screen the badge marks only the applied item, and its image
            // is left as the layout set it.
            if (adapter instanceof MineThemeAdapter) {
                imageApplied.setVisibility(model.isApplied(appliedPackage) ? View.VISIBLE : View.GONE);
            } else {
                // Elsewhere the badge shows for items not yet downloaded (store badge) and for the
                // applied one (applied mark), and is hidden for other downloaded items.
                imageApplied.setVisibility(model.isDownloaded() ? (model.isApplied(appliedPackage) ? View.VISIBLE : View.GONE) : View.VISIBLE);
                if (model.isDownloaded())
                    imageApplied.setImageResource(model.isApplied(appliedPackage) ? R.drawable.th_applied_1 : R.drawable.googleplay_patch);
                else
                    imageApplied.setImageResource(R.drawable.googleplay_patch);
            }
            tvTitle.setSelected(model.isDownloaded());
            tvDownload.setSelected(model.isDownloaded());
            // An empty downloads text gets no icon, so the row shows neither icon nor count.
            if (downloads.isEmpty())
                tvDownload.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            else
                tvDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(model.isDownloaded() ?
                        R.drawable.th_download_select : R.drawable.th_download, 0, 0, 0);
            // Web thumbnails load by URL; otherwise a live wallpaper thumbnail is read as a
            // resource and any other type as an asset from the item's package.
            if (model.getThumbUrl().startsWith("http")) {
                Glide.with(itemView.getContext()).load(model.getThumbUrl()).centerCrop().dontAnimate().placeholder(placeholder).error(placeholder).into(imageThumb);
            } else
                Glide.with(itemView.getContext())
                        .load(model.getType() == IModel.TYPE_LWP ? new ThemeImage.ThemeResUri(model.getPackageName(), model.getThumbUrl()) :
                                new ThemeImage.ThemeAssetUri(model.getPackageName(), model.getThumbUrl()))
                        .centerCrop().placeholder(placeholder).error(placeholder)
                        .dontAnimate().into(imageThumb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the position is current even
                    // after rows move.
                    adapter.onItemClick(model, getAdapterPosition());
                }
            });
        }
    }
}
