/*
 * Adapter for the live wallpaper tab: no header and no large cells, one layout for every item,
 * with live wallpaper models loaded from LoadTask at construction.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.Model;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

public class LwpAdapter extends BaseAdapter<Model> {
    public LwpAdapter(BaseFragment<Model> fragment) {
        super(fragment);
    }

    /**
     * Without a header the count is the number of models, or one loading or empty row when there
     * are none.
     */
    @Override
    public int getItemCount() {
        return mModels.size() > 0 ? mModels.size() : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_lwp;
    }

    @Override
    public void load(Context context) {
        // The live wallpaper type, matching the type check in ItemHolder.
        LoadTask.load(context, IModel.TYPE_LWP, this);
    }
}
