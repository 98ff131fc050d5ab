package indian.plusone.phone.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;

import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the apps the launcher shows: the launchable activities (MAIN/LAUNCHER) that the app
 * filter lets through and that are not in the hidden-apps list, with their labels and icons,
 * sorted by label. Loading runs on the IO thread; the result is bound on the main thread. A
 * package that is added, removed or changed loads them again.
 */
public class LauncherModel extends BroadcastReceiver {

    public interface Callbacks {
        void bindAllApplications(ArrayList<AppInfo> apps);
    }

    private final LauncherAppState mApp;
    private final IconCache mIconCache;
    private final AppFilter mAppFilter;
    private WeakReference<Callbacks> mCallbacks;
    /** Shortcuts that apps pinned to the home screen, after the apps. */
    private final ArrayList<ShortcutInfo> mShortcuts = new ArrayList<>();

    LauncherModel(LauncherAppState app, IconCache iconCache, AppFilter appFilter) {
        mApp = app;
        mIconCache = iconCache;
        mAppFilter = appFilter;
    }

    public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    /** Sets who is told of the loaded apps (the launcher). */
    public void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    /** Loads the apps (again, after a theme change or an app was hidden) and binds them. */
    public void forceReload() {
        AppExecutors.getInstance().executeOnIoThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> apps = loadAllApps();
                final ArrayList<ShortcutInfo> shortcuts = loadPinnedShortcuts();
                AppExecutors.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mShortcuts.clear();
                        mShortcuts.addAll(shortcuts);
                        Callbacks callbacks = mCallbacks == null ? null : mCallbacks.get();
                        if (callbacks != null) callbacks.bindAllApplications(apps);
                    }
                });
            }
        });
    }

    public void addShortcut(ShortcutInfo shortcut) {
        mShortcuts.add(shortcut);
    }

    public List<ShortcutInfo> getShortcuts() {
        return mShortcuts;
    }

    /** The shortcuts pinned to this launcher, as LauncherApps keeps them (for the default home only). */
    private ArrayList<ShortcutInfo> loadPinnedShortcuts() {
        Context context = mApp.getContext();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        if (!launcherApps.hasShortcutHostPermission()) return shortcuts;
        for (android.content.pm.ShortcutInfo si : launcherApps.getShortcuts(new LauncherApps.ShortcutQuery()
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), Process.myUserHandle())) {
            shortcuts.add(PinRequestHelper.createWorkspaceItem(context, si));
        }
        return shortcuts;
    }

    ArrayList<AppInfo> loadAllApps() {
        Context context = mApp.getContext();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
        ArrayList<String> hidden = AppPref.get().getHiddenAppsList();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            ComponentName cn = getComponentNameFromResolveInfo(info);
            if (hidden.contains(cn.flattenToString()) || !mAppFilter.shouldShowApp(cn)) continue;
            apps.add(new AppInfo(cn, info.loadLabel(pm), mIconCache.getIcon(info, pm)));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, (a, b) -> {
            int r = collator.compare(a.title.toString(), b.title.toString());
            return r != 0 ? r : a.componentName.compareTo(b.componentName);
        });
        return apps;
    }

    /** Package added, removed or changed. */
    @Override
    public void onReceive(Context context, Intent intent) {
        forceReload();
        SearchDataUtils.get(context).reloadApps();
    }
}
