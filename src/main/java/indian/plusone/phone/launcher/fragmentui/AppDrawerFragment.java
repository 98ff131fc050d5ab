/*
 * Builds the app drawer settings page by reading each current value from AppPref, showing it as a
 * row's selection, and writing the picked value back through that row's callback. The style row
 * lists DrawerType names in declaration order, so the picked index maps straight back to
 * types[which]. The column and row choices reuse the desktop's list of grid sizes.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.AppDrawerListAdapter;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;

/**
 * App drawer settings: its style, grid and app names.
 */
public class AppDrawerFragment extends BaseSettingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRows(inflater, container);
        final AppPref pref = AppPref.get();
        final AppDrawerListAdapter.DrawerType[] types = AppDrawerListAdapter.DrawerType.values();
        String[] names = new String[types.length];
        // Stays -1 when no DrawerType value matches the stored style, so the row starts with no
        // entry shown.
        int style = -1;
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
            if (types[i].getValue() == pref.getDrawerStyle())
                style = i;
        }
        addChoice(R.string.pref_drawer_style, names, style, which -> pref.setDrawerStyle(types[which]));
        // Picking entry 2 stores 3 + 2 = 5 columns; a stored count outside 3 to 7 gives index -1
        // and shows no entry.
        addChoice(R.string.pref_drawer_columns, DesktopFragment.CELLS, DesktopFragment.cellsIndex(pref.getDrawerColumnCount()),
                which -> pref.setDrawerColumnCount(DesktopFragment.MIN_CELLS + which));
        addChoice(R.string.pref_drawer_rows, DesktopFragment.CELLS, DesktopFragment.cellsIndex(pref.getDrawerRowCount()),
                which -> pref.setDrawerRowCount(DesktopFragment.MIN_CELLS + which));
        addToggle(R.string.pref_drawer_labels, pref.isDrawerShowLabel(), on -> pref.setDrawerShowLabel(on == 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.pref_setting_title_appdrawer);
    }
}
