/*
 * Builds the display settings page from three checkbox rows, each seeded from its stored value and
 * written back on change. The particle row writes to ThemePref, which the live wallpaper renderer
 * reads on each frame; the clock and left-page rows write to AppPref.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;

/**
 * Display settings: the wallpaper particles (stored over the theme's value), the clock format and
 * the page left of the desktop.
 */
public class DisplayFragment extends BaseSettingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRows(inflater, container);
        final ThemePref theme = ThemePref.get(getActivity());
        final AppPref pref = AppPref.get();
        // The toggle delivers 1 for checked and 0 for unchecked, so on == 1 turns it back into the
        // boolean each setter takes.
        addToggle(R.string.pref_display_particles, theme.getWorkspaceParticle(), on -> theme.setWorkspaceParticle(on == 1));
        addToggle(R.string.pref_display_clock24, pref.is24Time(getActivity()), on -> pref.set24Time(on == 1));
        addToggle(R.string.pref_display_left_page, pref.isShowLeftPage(), on -> pref.setShowLeftPage(on == 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.pref_setting_title_display);
    }
}
