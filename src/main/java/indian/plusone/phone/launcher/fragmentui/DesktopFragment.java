package indian.plusone.phone.launcher.fragmentui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;

/**
 * Desktop settings: the grid, app names, the clock widget and its weather, and the search bar.
 */
public class DesktopFragment extends BaseSettingFragment {

    /** Grid sizes offered; entry i is MIN_CELLS + i cells. */
    static final String[] CELLS = {"3", "4", "5", "6", "7"};
    static final int MIN_CELLS = 3;

    /** The entry of a stored cell count; -1 when none is stored yet. */
    static int cellsIndex(int count) {
        return count >= MIN_CELLS && count < MIN_CELLS + CELLS.length ? count - MIN_CELLS : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRows(inflater, container);
        final AppPref pref = AppPref.get();
        addChoice(R.string.pref_desktop_columns, CELLS, cellsIndex(pref.getDesktopColumnCount()), which -> pref.setDesktopColumnCount(MIN_CELLS + which));
        addChoice(R.string.pref_desktop_rows, CELLS, cellsIndex(pref.getDesktopRowCount()), which -> pref.setDesktopRowCount(MIN_CELLS + which));
        addToggle(R.string.pref_desktop_labels, pref.isDesktopShowLabel(), on -> pref.setDesktopShowLabel(on == 1));
        addToggle(R.string.pref_desktop_widget, pref.isDesktopWidgetInfo(), on -> pref.setDesktopWidgetInfo(on == 1));
        addToggle(R.string.pref_desktop_weather, pref.isDesktopWeatherInfo(), on -> pref.setDesktopWeatherInfo(on == 1));
        addToggle(R.string.pref_desktop_search_bar, pref.getSearchBarEnable(), on -> pref.setSearchBarEnabled(on == 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.pref_setting_title_desktop);
    }
}
