/*
 * Shows only themes tagged NEW. load fetches the full theme list through LoadTask, and setItems
 * keeps the models whose tags contain "NEW" before passing them on to the base adapter.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

import java.util.ArrayList;
import java.util.List;

public class NewThemeAdapter extends BaseAdapter<ThemeModel> {
    public NewThemeAdapter(BaseFragment<ThemeModel> fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row rather than zero; three new themes give a count of
        // 3.
        return mModels.size() > 0 ? mModels.size() : 1;
    }

    @Override
    public void setItems(List<IModel> items) {
        List<IModel> newModels = new ArrayList<>();
        for (IModel model : items) {
            // Themes without the NEW tag are dropped; if none match, the base adapter receives an
            // empty list.
            if (model.getTags().contains("NEW")) {
                newModels.add(model);
            }
        }
        super.setItems(newModels);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_theme;
    }

    @Override
    public void load(Context context) {
        // Uses the same loader call as the search adapter; the filtering is done locally in
        // setItems.
        LoadTask.load(context, IModel.TYPE_THEME, this);
    }

    @Override
    public int getLargeItemLayoutId() {
        return R.layout.adapter_item_theme_large;
    }
}
