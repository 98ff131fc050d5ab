/*
 * Supplies the drawer's app icons in two ways: as a BaseAdapter for the list-style GridView, where
 * getView reuses a recycled PagedViewIcon when the grid offers one, and through newIcon for
 * callers that place icons themselves, as the paged drawer does. Both paths go through bind, so
 * the label setting, the text colour, the cleared shadow and the launcher's tap and long-press
 * handlers are set the same way in either style. The adapter keeps the list it was given and reads
 * it on every call rather than copying it.
 */
package indian.plusone.phone.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;

import java.util.List;

/**
 * The apps of the drawer in its list style: a vertical grid of icons.
 */
public class AppDrawerListAdapter extends BaseAdapter {

    /** The drawer's styles, by the value AppPref stores. */
    public enum DrawerType {
        /**
         * buildAppDrawer compares getValue with the stored drawer style: Vertical (1) builds the
         * grid, and any other stored value builds the pages.
         */
        Pager(0), Vertical(1);

        private final int mValue;

        DrawerType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private final LauncherActivity mLauncher;
    private final List<AppInfo> mApps;

    public AppDrawerListAdapter(LauncherActivity launcher, List<AppInfo> apps) {
        mLauncher = launcher;
        mApps = apps;
    }

    /** An app's icon as the drawer shows it; a tap starts the app, a long press drags it. */
    static PagedViewIcon newIcon(LauncherActivity launcher, AppInfo app) {
        PagedViewIcon icon = new PagedViewIcon(launcher);
        // Bound at once, so the icon returned is complete and needs no further setup by the
        // caller.
        bind(launcher, icon, app);
        return icon;
    }

    private static void bind(LauncherActivity launcher, PagedViewIcon icon, AppInfo app) {
        // The label is shown or hidden by the drawer setting, read again on each bind.
        icon.applyFromApplicationInfo(app, AppPref.get().isDrawerShowLabel());
        icon.setTextColor(ThemePref.get().getDrawerAppTextColor());
        // A zero radius and colour clear any text shadow the icon may have had.
        icon.setShadowLayer(0, 0, 0, 0);
        icon.setOnClickListener(launcher);
        icon.setOnLongClickListener(launcher);
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any other kind of recycled view is dropped and a new icon is made; bind runs in both
        // cases because a reused icon still shows its previous app.
        PagedViewIcon icon = convertView instanceof PagedViewIcon
                ? (PagedViewIcon) convertView : new PagedViewIcon(mLauncher);
        // Width fills the grid column and height wraps the icon and label; params are set on every
        // call because a new icon starts with none.
        icon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        bind(mLauncher, icon, getItem(position));
        return icon;
    }
}
