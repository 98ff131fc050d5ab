package indian.plusone.phone.launcher.themeui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.model.IModel;

/**
 * A list of theme store items in a three-column grid: plain rows take one column, the header,
 * large, loading and empty rows the whole width.
 */
public abstract class BaseFragment<T extends IModel> extends Fragment {

    private BaseAdapter<T> mAdapter;

    /**
     * The title shown above the list, 0 for none.
     */
    protected abstract int getTitleRes();

    protected abstract BaseAdapter<T> getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
        TextView title = view.findViewById(R.id.title_fragment);
        if (getTitleRes() != 0) {
            title.setText(getTitleRes());
        } else {
            title.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        mAdapter = getAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == BaseAdapter.TYPE_ITEM ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A theme or live wallpaper may have been applied meanwhile.
        if (mAdapter != null) {
            mAdapter.update();
            mAdapter.updateWallpaper();
        }
    }
}
