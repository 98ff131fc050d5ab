/*
 * Adapter for the installed themes tab: it loads through LoadTask.loadMine and uses its own item
 * layout, and the base class marks only the applied theme and shows a reset dialog for this app's
 * own theme.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

public class MineThemeAdapter extends BaseAdapter<ThemeModel> {
    public MineThemeAdapter(BaseFragment<ThemeModel> fragment) {
        super(fragment);
    }

    /**
     * Model count, or one loading or empty row when there are no models.
     */
    @Override
    public int getItemCount() {
        return mModels.size() > 0 ? mModels.size() : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_theme_mine;
    }

    @Override
    public void update() {
        super.update();
        // a theme may have been deleted meanwhile: the installed ones are listed again
        load(activity);
    }

    /**
     * The context argument is not used; loading always goes through the adapter's activity.
     */
    @Override
    public void load(Context context) {
        LoadTask.loadMine(activity, this);
    }
}
