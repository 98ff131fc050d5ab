/*
 * Lists the launcher activities that pass the app filter as rows with checkboxes, so the user can
 * pick apps to hide from the launcher or, when the "exclude" argument is true, to leave out of
 * search. onCreateView wires the adapter to the shared apps list and starts AsyncWorkerList. That
 * task rebuilds the list on a background thread from the installed activities and the stored
 * choices. When it finishes, the adapter refreshes and begins loading icons in the background.
 * Ticking a row edits its AppModel in place, and the hide button saves every ticked component name
 * to the preference for the current mode, then goes back.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.LauncherModel;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.utils.MyAppFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HideAppsFragment extends BaseSettingFragment {

    private static final boolean DEBUG = true;
    private static final String TAG = "RequestActivity";

    public static String TAG_HIDDEN_APPS = "HideAppsFragment";
    public static final String HIDE_APPS_FRAGMENT = "hidenAppsFragment";

    private RecyclerView mGridView;
    private AppAdapter mAppsAdapter;
    private ViewSwitcher viewSwitcher, switcherLoad;
    /**
     * The adapter holds this same list object, so the prepare methods clear and refill it in place
     * rather than replacing it.
     */
    private ArrayList<AppModel> apps = new ArrayList<>();
    /**
     * True selects search-exclusion mode. It is read from the arguments only in onCreateView, so
     * it is false before that.
     */
    private boolean exclude;

    /**
     * The mode travels in the arguments bundle under "exclude", which the fragment reads back in
     * onCreateView.
     */
    public static HideAppsFragment getInstance(boolean exclude) {
        HideAppsFragment frag = new HideAppsFragment();
        final Bundle args = new Bundle();
        args.putBoolean("exclude", exclude);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the activity or by other fragments, so only this screen's lock
        // item, in hide mode, is shown.
        menu.clear();
        if (!exclude)
            inflater.inflate(R.menu.menu_lock, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lock) {
            // Swaps this fragment for LockHiddenFragment in the same container and records the
            // change on the back stack, so pressing back returns here.
            getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_content, new LockHiddenFragment(), "tag_hiddenlock").remove(this).addToBackStack("tag_hideapps").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hide_apps, container, false);
        switcherLoad = (ViewSwitcher) root.findViewById(R.id.viewSwitcherLoadingMain);
        mGridView = (RecyclerView) root.findViewById(R.id.app_grid);
        mGridView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the empty list; rows appear only after the worker calls done().
        mAppsAdapter = new AppAdapter(this, apps);
        mGridView.setAdapter(mAppsAdapter);
        exclude = getArguments().getBoolean("exclude");
        // Rebuilds the options menu now that exclude is known, because the menu may have been
        // built while it still held false.
        ActivityCompat.invalidateOptionsMenu(getActivity());
        getActivity().setTitle(exclude ? R.string.pref_search_title_excludeapps : R.string.pref_setting_title_hideapps);

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        root.findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });

        // Loading runs off the main thread; when it ends, switcherLoad moves from its first child
        // to its next one.
        AsyncWorkerList worker = new AsyncWorkerList();
        worker.execute();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() returns null while the fragment is detached, and the resulting exception
        // is swallowed so the title update is simply skipped.
        try {
            getActivity().setTitle(exclude ? R.string.pref_search_title_excludeapps : R.string.pref_setting_title_hideapps);
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            getActivity().setTitle(exclude ? R.string.pref_search_title_excludeapps : R.string.pref_setting_title_hideapps);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(state);
    }

    /**
     * The ticked names replace the whole stored list, so unticked apps are dropped from it. For
     * example, with A, B and C where A and C are ticked, the saved list is [A, C].
     */
    private void confirmSelection() {
        final ArrayList<String> selectedApp = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).isSelected()) {
                selectedApp.add(apps.get(i).getCode().flattenToString());
            }
        }

        if (!exclude) {
            // Only hide mode sets the launcher's restart flag; the search-exclusion path saves
            // without it.
            LauncherActivity.mShouldRestart = true;
            AppPref.get().setHiddenAppsList(selectedApp);
        } else {
            SearchPref.get().excludeAppInSearch(getActivity(), selectedApp);
        }
        getActivity().onBackPressed();
    }

    /**
     * One row. The flattened form of code is the key used in the preferences and in the icon
     * cache, and selected is the tick state the checkbox edits.
     */
    class AppModel {

        private ComponentName code;
        private CharSequence name;
        private boolean selected;

        public AppModel(ComponentName code, CharSequence name, boolean selected) {
            super();
            this.code = code;
            this.name = name;
            this.selected = selected;
        }

        public ComponentName getCode() {
            return code;
        }

        public CharSequence getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Ticked entries sort before unticked ones, then by trimmed label under locale collation, then
     * by component name. For example, a ticked "Zoom" comes before an unticked "Alarm", and two
     * unticked "Mail" entries keep a fixed order by component. Sorting happens only at load, so
     * ticking a row later does not move it.
     */
    public static final Comparator<AppModel> getAppNameComparator() {
        // One Collator for the default locale is created per comparator and reused for every
        // comparison.
        final Collator collator = Collator.getInstance();
        return new Comparator<AppModel>() {
            public final int compare(AppModel a, AppModel b) {

                if (a.selected && !b.selected) {
                    return -1;
                }

                if (!a.selected && b.selected) {
                    return 1;
                }

                final int compareVal = collator.compare(a.name.toString().trim(), b.name.toString().trim());
                return compareVal == 0 ? a.code.compareTo(b.code) : compareVal;

            }
        };
    }

    /**
     * Binds AppModel rows and shows each icon from a cache keyed by flattened component name. A
     * row shows the default app icon until its real icon has been loaded.
     */
    private static class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
        private final LayoutInflater inflater;
        private final List<AppModel> mApps;
        private final PackageManager mPackageManager;
        /**
         * A concurrent map, because LoadIconsTask writes icons on a background thread while
         * onBindViewHolder reads them on the main thread.
         */
        private final ConcurrentHashMap<String, Drawable> mIcons = new ConcurrentHashMap<>();
        private final Drawable mDefaultImg;

        private AppAdapter(HideAppsFragment fragment, List<AppModel> androidAppsCollection) {
            mApps = androidAppsCollection;
            inflater = LayoutInflater.from(fragment.getActivity());
            mPackageManager = fragment.getActivity().getPackageManager();
            mDefaultImg = fragment.getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
        }

        /**
         * Called once the list is filled. It empties the icon cache and loads icons for an array
         * copy of the current rows. It refreshes straight away, so names show first with default
         * icons.
         */
        public void done() {
            mIcons.clear();
            new LoadIconsTask().execute(mApps.toArray(new AppModel[]{}));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final AppModel appInfo = mApps.get(position);
            holder.apkName.setText(appInfo.getName());
            Drawable icon = mIcons.get(appInfo.getCode().flattenToString());
            if (icon == null) {
                icon = mDefaultImg;
            }
            holder.apkIcon.setImageDrawable(icon);
            // The old listener is detached before setChecked, so binding a recycled holder does
            // not write the new state into the previous row's AppModel.
            holder.checker.setOnCheckedChangeListener(null);
            holder.checker.setChecked(appInfo.isSelected());
            holder.checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    appInfo.setSelected(isChecked);
                    // position is the one captured when the row was bound.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View v = inflater.inflate(R.layout.hide_app_adapter, viewGroup, false);
            return new ViewHolder(v);
        }

        // Class that holds the views in a View
        public static class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView apkIcon;
            private TextView apkName;
            private CheckBox checker;

            public ViewHolder(View itemView) {
                super(itemView);
                apkIcon = (ImageView) itemView.findViewById(R.id.IVappIcon);
                apkName = (TextView) itemView.findViewById(R.id.TVappName);
                checker = (CheckBox) itemView.findViewById(R.id.CBappSelect);
                // Tapping anywhere on the row toggles the checkbox, which fires the same change
                // listener as a direct tap.
                itemView.findViewById(R.id.item_hide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checker.toggle();
                    }
                });
            }
        }

        private class LoadIconsTask extends AsyncTask<AppModel, Void, Void> {
            /**
             * For each app it tries the activity icon, then the application icon. An exception,
             * for instance for a package that is no longer installed, skips that app, which keeps
             * the default icon.
             */
            protected Void doInBackground(AppModel... apps) {
                for (AppModel app : apps) {
                    try {
                        // Apps whose icons are already cached are skipped, so a name that appears
                        // twice is loaded once.
                        if (!mIcons.containsKey(app.code.flattenToString())) {
                            Drawable icon = mPackageManager.getActivityIcon(app.code);
                            if (icon == null) {
                                icon = mPackageManager.getApplicationIcon(app.code.getPackageName());
                            }
                            mIcons.put(app.code.flattenToString(), icon);
                            // Each loaded icon triggers one progress update on the main thread.
                            publishProgress();
                        }
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            protected void onProgressUpdate(Void... values) {
                // The whole list is redrawn after every icon, so rows swap from the default image
                // as their icons arrive.
                notifyDataSetChanged();
            }
        }
    }


    public class AsyncWorkerList extends AsyncTask<String, Integer, String> {

        private AsyncWorkerList() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Exclude mode needs both stored lists: the hidden list removes apps, and the
                // excluded list pre-ticks them. Hide mode pre-ticks the stored hidden apps.
                if (exclude)
                    prepareDataExclude(SearchPref.get().excludeAppInSearch(), AppPref.get().getHiddenAppsList());
                else
                    prepareData(AppPref.get().getHiddenAppsList());
            } catch (Throwable t) {
                // Any failure is caught here, so onPostExecute still runs and the loading view
                // still switches, showing whatever the list held.
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            populateView();
            // This runs even when populateView returned early because the fragment was detached.
            switcherLoad.showNext();
        }
    }

    /**
     * Apps already hidden from the launcher are left out entirely, and apps in excludedApps start
     * ticked.
     */
    private void prepareDataExclude(List<String> excludedApps, List<String> hiddenApps) {
        final PackageManager pm = LauncherAppState.getInstance().getContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        MyAppFilter myAppFilter = new MyAppFilter();
        List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

        // The list is cleared first so that a second load does not duplicate rows.
        apps.clear();
        ComponentName cn;
        for (ResolveInfo info : packages) {
            cn = LauncherModel.getComponentNameFromResolveInfo(info);

            // hidden apps are stored as flattened component names
            if (hiddenApps.contains(cn.flattenToString()))
                continue;

            // Activities rejected by MyAppFilter are not offered at all.
            if (!myAppFilter.shouldShowApp(cn))
                continue;

            final AppModel appModel = new AppModel(cn, info.loadLabel(pm).toString(), excludedApps.contains(cn.flattenToString()));
            apps.add(appModel);
        }

        Collections.sort(apps, getAppNameComparator());
    }

    /**
     * Builds one row per filtered launcher activity, ticking those whose flattened name is in
     * selectedApps, then sorts ticked rows to the top.
     */
    private void prepareData(List<String> selectedApps) {
        final PackageManager pm = LauncherAppState.getInstance().getContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

        apps.clear();
        ComponentName cn;
        MyAppFilter myAppFilter = new MyAppFilter();
        for (ResolveInfo info : packages) {
            cn = LauncherModel.getComponentNameFromResolveInfo(info);
            if (!myAppFilter.shouldShowApp(cn))
                continue;
            AppModel appModel = new AppModel(cn, info.loadLabel(pm).toString(), selectedApps.contains(cn.flattenToString()));
            apps.add(appModel);
        }

        Collections.sort(apps, getAppNameComparator());
    }

    private void populateView() {
        // Skips the adapter refresh when the task finishes after the fragment has lost its
        // activity.
        if (getActivity() == null)
            return;
        mAppsAdapter.done();
    }
}
