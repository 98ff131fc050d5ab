/*
 * Supplies one section of a sectioned RecyclerView that lists the user's wallpapers: a header
 * showing the wallpaper title, then one tile per model. The section starts in the loading state.
 * load asks LoadTask for the list, rebuilds it with a placeholder Model in slot 0, marks the
 * section loaded and tells the fragment to refresh. Slot 0 shows a thumbnail from this app's own
 * assets and opens the fragment's gallery flow. Every later slot shows the theme package's
 * home_wallpaper_thumb resource and opens WallpaperPreviewActivity for that package.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.WallpaperPreviewActivity;
import indian.plusone.phone.launcher.themeui.fragment.MineWallpaperFragment;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.Model;
import indian.plusone.phone.launcher.themeui.request.LoadTask;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps both the fragment and its activity from construction, so it must be built once the
 * fragment is attached: getActivity() is dereferenced at once to read the title string.
 */
public class MineWallpaperAdapter extends StatelessSection {
    private final String title;
    private final Activity activity;
    /**
     * Content of the section, counted by getContentItemsTotal; before the first load it is empty,
     * and after any load index 0 holds the placeholder Model.
     */
    private final List<IModel> mModels = new ArrayList<>();
    private MineWallpaperFragment mFragment;

    public MineWallpaperAdapter(MineWallpaperFragment fragment) {
        super(SectionParameters.builder()
            .itemResourceId(R.layout.adapter_item_my_wallpaper)
            .headerResourceId(R.layout.adapter_sys_header)
            .loadingResourceId(R.layout.adpater_item_loading)
            .build());
        activity = fragment.getActivity();
        mFragment = fragment;
        title = activity.getString(R.string.title_wallpaper);
        // The loading layout shows until the first setItems callback switches the section to
        // LOADED.
        this.setState(Section.State.LOADING);
    }

    /** Lists the installed themes' wallpapers, again on each return: a theme may have been deleted meanwhile. */
    public void load() {
        LoadTask.loadMine(activity, new IBaseThemeLoader<IModel>() {
            @Override
            public void setItems(List<IModel> list) {
                // Clearing before refilling keeps a repeated load from stacking duplicate entries;
                // the Model added first becomes the gallery tile bound at position 0.
                mModels.clear();
                mModels.add(new Model());
                mModels.addAll(list);
                setState(Section.State.LOADED);
                // The fragment is asked to refresh because the section's state and item count
                // changed without any adapter notification being sent here.
                mFragment.update();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Items reuse BaseAdapter.ItemHolder, whose imageThumb and tvTitle fields are filled in
        // onBindItemViewHolder.
        return new BaseAdapter.ItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BaseAdapter.ItemHolder) {
            // The library passes a position relative to this section, so it indexes mModels
            // directly; with two themes loaded, positions 0, 1 and 2 map to the placeholder and
            // the two themes.
            final IModel wallpaperInfo = mModels.get(position);
            BaseAdapter.ItemHolder itemHolder = (BaseAdapter.ItemHolder) holder;
            ImageView imageThumb = itemHolder.imageThumb;
            // Positions above 0 are theme packages whose thumbnail is a named resource inside that
            // package; one placeholder drawable covers both loading and failure.
            if (position>0) {
                Glide.with(activity)
                    .load(new ThemeImage.ThemeResUri(wallpaperInfo.getPackageName(), "home_wallpaper_thumb"))
                    .placeholder(R.drawable.placeholder_wall)
                    .error(R.drawable.placeholder_wall)
                    .into(imageThumb);
            } else {
                Glide.with(activity)
                    .load(new ThemeImage.ThemeAssetUri(activity.getPackageName(), wallpaperInfo.getThumbUrl()))
                    .placeholder(R.drawable.placeholder_wall)
                    .error(R.drawable.placeholder_wall)
                    .into(imageThumb);
            }
            itemHolder.tvTitle.setText(wallpaperInfo.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 hands off to the fragment's gallery flow; any other tile passes
                    // only the theme's package name, under the "package" key, to the preview
                    // screen.
                    if (position==0) {
                        mFragment.startGallery();
                    } else {
                        activity.startActivity(new Intent(activity, WallpaperPreviewActivity.class)
                            .putExtra("package", wallpaperInfo.getPackageName()));
                    }
                }
            });
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        // getHeaderViewHolder always returns a HeaderViewHolder, so for this section's own header
        // the title is always set.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).tvTitle.setText(title);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public int getContentItemsTotal() {
        return mModels.size();
    }

    /**
     * Looks up title_view once at creation so each header bind only sets the text.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title_view);

        }
    }
}
