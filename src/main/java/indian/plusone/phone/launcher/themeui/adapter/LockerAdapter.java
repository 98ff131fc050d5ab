/*
 * Supplies the locker list for a fragment by naming its row layout, starting the load through
 * LoadTask and reporting how many rows there are.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.content.Context;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.BaseFragment;
import indian.plusone.phone.launcher.themeui.model.Model;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

/**
 * Adapter for lockers
 */
public class LockerAdapter extends BaseAdapter<Model> {

    public LockerAdapter(BaseFragment<Model> fragment) {
        super(fragment);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_locker;
    }

    @Override
    public void load(Context context) {
        LoadTask.load(context, 2, this);
    }

    @Override
    public int getItemCount() {
        // With no models the count is 1 rather than 0, so one row still shows; with 3 models it is
        // 3.
        return mModels.size() > 0 ? mModels.size() : 1;
    }
}
