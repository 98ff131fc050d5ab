/*
 * Lists the launcher activities the user has hidden and launches one when it is tapped. Each
 * onResume starts an AsyncWorkerList, which finds the hidden apps in the background through
 * prepareData by matching launcher activities against AppPref's hidden list. On the main thread it
 * then puts them into the apps list that AppAdapter holds and calls populateView, which
 * makes AppAdapter reload icons and redraw. The buttons and the options menu push other fragments,
 * either to hide more apps or to set a lock.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.LauncherModel;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.utils.MyAppFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the list of hidden apps; tapping one launches it.
 */
public class HiddenAppsFragment extends BaseSettingFragment {

    private ViewSwitcher viewSwitcher;
    /**
     * Child 0 shows the progress bar and message text, and child 1 shows the list. The list is
     * shown only after a load that found at least one app.
     */
    private ViewSwitcher switcherLoad;
    private RecyclerView mGridView;
    private AppAdapter mAppsAdapter;
    /**
     * The same instance is passed to AppAdapter. It changes only on the main thread, in
     * AsyncWorkerList.onPostExecute, and the adapter reads it when binding.
     */
    private ArrayList<AppModel> apps = new ArrayList<AppModel>();

    public static String TAG_HIDDEN_APPS = "HiddenAppsFragment";

    public static HiddenAppsFragment getInstance() {
        return new HiddenAppsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity so that only the lock menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_lock, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lock) {
            // Adds the lock fragment over the content and removes this one in a single
            // transaction. Pressing back pops the entry and brings the list back.
            getActivity().getFragmentManager().beginTransaction().add(android.R.id.content, new LockHiddenFragment(), "tag_hiddenlock").remove(this).addToBackStack("tag_hideapps").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public HiddenAppsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_hide_apps, container, false);
        switcherLoad = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherLoadingMain);
        mGridView = (RecyclerView) rootView.findViewById(R.id.app_grid);
        mGridView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads the activity and resources in its constructor, so it is built here
        // after the fragment is attached.
        mAppsAdapter = new AppAdapter(this, apps);
        mGridView.setAdapter(mAppsAdapter);

        // Exceptions are swallowed so a missing activity cannot stop the view from being returned.
        try {
            getActivity().invalidateOptionsMenu();
            getActivity().setTitle(R.string.po_home_menu_item_hiddenapps);
        } catch (Exception e) {
        }
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // Add more action
        rootView.findViewById(R.id.text_request).setClickable(true);
        rootView.findViewById(R.id.text_request).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the progress bar is visible, meaning a load is running. It acts
                // only inside SettingsActivity, whose fragment_content container receives
                // HideAppsFragment.
                if (getActivity() != null && getActivity() instanceof SettingsActivity && rootView.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE) {
                    getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_content, HideAppsFragment.getInstance(false), "tag_hideapps").addToBackStack("tag_hiddenapps").commit();
                    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });

        ((Button) rootView.findViewById(R.id.btn_hide)).setText("Add More");
        ((Button) rootView.findViewById(R.id.btn_hide)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof SettingsActivity) {
                    // Same navigation as the request text, but without the loading check.
                    getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_content, HideAppsFragment.getInstance(false), "tag_hideapps").addToBackStack("tag_hiddenapps").commit();
                    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Loads hidden apps once per instance. onResume creates a new instance each time because an
     * AsyncTask cannot be executed twice.
     */
    public class AsyncWorkerList extends AsyncTask<String, Integer, String> {
        /**
         * Filled by prepareData off the main thread; onPostExecute copies it into apps.
         */
        private final ArrayList<AppModel> found = new ArrayList<AppModel>();

        private AsyncWorkerList() {
        }

        @Override
        protected void onPreExecute() {
            try {
                switcherLoad.setDisplayedChild(0);
                // Exceptions are swallowed, for example when getView returns null after the view
                // is destroyed.
                getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.text_request)).setText(R.string.po_loading_please_wait);
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Throwable is caught, so a failed package query leaves found as far as it got and
                // onPostExecute still runs.
                prepareData(AppPref.get().getHiddenAppsList(), found);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Each reload replaces the previous results instead of appending duplicates.
                apps.clear();
                apps.addAll(found);
                populateView();
                // An empty result stays on child 0, hides the progress bar and shows the
                // no-hidden-apps text instead of the loading text.
                if (apps.isEmpty()) {
                    switcherLoad.setDisplayedChild(0);
                    getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    ((TextView) getView().findViewById(R.id.text_request)).setText(R.string.po_no_hidden_apps);
                } else {
                    switcherLoad.setDisplayedChild(1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Goes back to the loading child before reloading, so the old list is not shown while
            // it is rebuilt.
            if (switcherLoad.getDisplayedChild() == 1) {
                switcherLoad.setDisplayedChild(0);
            }
            new AsyncWorkerList().execute();
            getActivity().setTitle(R.string.po_home_menu_item_hiddenapps);
        } catch (Exception e) {
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            getActivity().setTitle(R.string.po_home_menu_item_hiddenapps);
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

    private static final String TAG = "RequestActivity";
    private static final boolean DEBUG = true;
    public static final String HIDDEN_APPS_FRAGMENT = "HiddenAppsFragment";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG)
            Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    /**
     * Pairs a launcher component with its label. The component is the key used for hidden-list
     * matching, the icon cache and launching.
     */
    class AppModel {

        private ComponentName code;
        private CharSequence name;

        public AppModel(ComponentName code, CharSequence name) {
            this.code = code;
            this.name = name;
        }

        public ComponentName getCode() {
            return code;
        }

        public CharSequence getName() {
            return name;
        }
    }

    /**
     * Compares trimmed labels with the locale's Collator. Ties fall back to ComponentName order,
     * so two apps both labelled "Mail" still sort in a fixed order by package, then class.
     */
    public static final Comparator<AppModel> getAppNameComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<AppModel>() {
            public final int compare(AppModel appModelA, AppModel appModelB) {
                int result = collator.compare(appModelA.name.toString().trim(),
                        appModelB.name.toString().trim());

                if (result == 0) {
                    result = appModelA.code.compareTo(appModelB.code);
                }

                return result;
            }
        };
    }


    private static class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

        private final List<AppModel> mApps;
        private final LayoutInflater inflater;
        private final PackageManager mPackageManager;
        /**
         * Keyed by the flattened component string. It is filled by LoadIconsTask in the background
         * while onBindViewHolder reads it on the main thread.
         */
        private final ConcurrentHashMap<String, Drawable> mIcons = new ConcurrentHashMap<String, Drawable>();
        /**
         * Shown for any row whose icon has not loaded yet or failed to load.
         */
        private final Drawable mDefaultImg;
        /**
         * Used to launch the tapped app and is finished after a successful launch.
         */
        private final Activity mActivity;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView apkIcon;
            private TextView apkName;
            private CheckBox checker;

            public ViewHolder(View v) {
                super(v);
                apkIcon = (ImageView) v.findViewById(R.id.IVappIcon);
                apkName = (TextView) v.findViewById(R.id.TVappName);
                checker = (CheckBox) v.findViewById(R.id.CBappSelect);
                // The checkbox is hidden because this list only launches apps and never selects
                // them.
                checker.setVisibility(View.GONE);
            }

        }

        private AppAdapter(HiddenAppsFragment f, List<AppModel> mApps) {
            this.mActivity = f.getActivity();
            this.mApps = mApps;
            inflater = LayoutInflater.from(f.getActivity());
            mPackageManager = f.getActivity().getPackageManager();
            mDefaultImg = f.getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
        }

        /**
         * Clears the cache and redraws at once with default icons, then loads icons from an array
         * copied from mApps at this moment. Later changes to mApps do not reach the running task.
         */
        public void done() {
            mIcons.clear();
            new LoadIconsTask().execute(mApps.toArray(new AppModel[mApps.size()]));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        private class LoadIconsTask extends AsyncTask<AppModel, Void, Void> {
            @Override
            protected Void doInBackground(final AppModel... apps) {
                for (AppModel app : apps) {
                    try {
                        // Components already cached are skipped. A failure for one app is dropped
                        // and the loop continues, so that app keeps the default icon.
                        if (!mIcons.containsKey(app.code.flattenToString())) {
                            Drawable icon = mPackageManager.getActivityIcon(app.code);
                            // Falls back to the package's application icon when the activity has
                            // none.
                            if (icon == null) {
                                icon = mPackageManager.getApplicationIcon(app.code.getPackageName());
                            }
                            mIcons.put(app.code.flattenToString(), icon);
                            // Each new icon triggers a full redraw on the main thread through
                            // onProgressUpdate.
                            publishProgress();
                        }
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final AppModel appInfo = mApps.get(position);
            holder.apkName.setText(appInfo.getName());
            Drawable icon = mIcons.get(appInfo.getCode().flattenToString());
            holder.apkIcon.setImageDrawable(icon == null ? mDefaultImg : icon);

            // The listener is set again on every bind, so it always launches the AppModel at this
            // position.
            holder.itemView.findViewById(R.id.item_hide).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(appInfo.getCode());
                    // Launches exactly the stored component. The hosting activity is closed only
                    // if the start succeeded.
                    if (Utilities.startActivitySafely(mActivity, intent)) {
                        mActivity.finish();
                    }
                }
            });
        }


        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup group, final int viewType) {

            return new ViewHolder(inflater.inflate(R.layout.hide_app_adapter, group, false));
        }
    }


    /**
     * Runs on the background thread. It adds to found each launcher activity that passes
     * MyAppFilter and whose flattened form is in list. For example, a component with package pkg
     * and class pkg.Main flattens to "pkg/pkg.Main" and is kept only if that exact string is in
     * list.
     */
    private void prepareData(List<String> list, List<AppModel> found) {

        final PackageManager packageManager = LauncherAppState.getInstance().getContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        MyAppFilter filter = new MyAppFilter();
        for (ResolveInfo info : packageManager.queryIntentActivities(mainIntent, 0)) {

            final ComponentName component = LauncherModel.getComponentNameFromResolveInfo(info);
            if (filter.shouldShowApp(component)) {
                if (list.contains(component.flattenToString())) {
                    AppModel applicationInfo = new AppModel(component, info.loadLabel(packageManager).toString());
                    found.add(applicationInfo);
                }
            }
        }

        // Sorted before populateView runs, so the adapter always shows name order.
        Collections.sort(found, getAppNameComparator());

    }

    private void populateView() {

        final Activity activity = getActivity();
        // Skipped when the fragment is detached, because the adapter's tasks redraw views through
        // the activity.
        if (activity == null) return;
        mAppsAdapter.done();
    }
}
