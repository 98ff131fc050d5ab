/*
 * Adapter for the featured themes tab: it adds the featured header carousel and a large cell for
 * every seventh theme to the base layout, and fills itself with theme models from LoadTask as soon
 * as it is constructed.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

public class FeaturedAdapter extends BaseAdapter<ThemeModel> {
    public FeaturedAdapter(BaseFragment<ThemeModel> fragment) {
        super(fragment);
    }

    /**
     * Same count as the base class, which already adds the header row.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.adapter_item_feature_header;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_theme;
    }

    @Override
    public int getLargeItemLayoutId() {
        return R.layout.adapter_item_theme_large;
    }

    @Override
    public void load(Context context) {
        // The theme type, matching the type check in ItemHolder.
        LoadTask.load(context, IModel.TYPE_THEME, this);
    }
}
