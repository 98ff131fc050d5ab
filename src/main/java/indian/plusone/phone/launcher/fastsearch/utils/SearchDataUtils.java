/*
 * Keeps one shared instance that connects search providers (apps plus the five toggleable ones),
 * tracks when they have all loaded, and merges their results for a query, boosted by the user's
 * pick history. init clears old providers, registers a receiver for the LOAD_OVER broadcast, sends
 * START_LOAD, listens for preference changes, then connects each enabled provider. Every connect
 * and every LOAD_OVER runs the readiness check, which on success drops failed providers,
 * broadcasts FULL_LOAD_OVER and sets providersReady. The static mLock guards the provider map in
 * connect and disconnect, while getResults synchronizes on the instance, a different lock. History
 * lookups turn stored record ids back into models by asking the connected providers.
 */
package indian.plusone.phone.launcher.fastsearch.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.fastsearch.db.DBHelper;
import indian.plusone.phone.launcher.fastsearch.db.ValuedHistoryRecord;
import indian.plusone.phone.launcher.fastsearch.provider.AppProvider;
import indian.plusone.phone.launcher.fastsearch.provider.ContactsProvider;
import indian.plusone.phone.launcher.fastsearch.provider.IProvider;
import indian.plusone.phone.launcher.fastsearch.provider.Model;
import indian.plusone.phone.launcher.fastsearch.provider.PhoneProvider;
import indian.plusone.phone.launcher.fastsearch.provider.Provider;
import indian.plusone.phone.launcher.fastsearch.provider.SearchProvider;
import indian.plusone.phone.launcher.fastsearch.provider.SettingsProvider;
import indian.plusone.phone.launcher.fastsearch.provider.TogglesProvider;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each init registers this instance as a listener on the default search preferences.
 */
public class SearchDataUtils implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int TOUCH_DELAY = 120;

    /**
     * Each name maps to an "enable-<name>" preference that defaults to true; "app" is not listed,
     * so it cannot be switched off by preference and init always connects it.
     */
    public static final List<String> PROVIDER_NAMES = Arrays.asList("contacts", "settings", "toggles", "search", "phone");
    private static SearchDataUtils searchDataUtils;
    /**
     * Static, so it outlives any instance replaced by initInstance and keeps the context of the
     * instance that first built it.
     */
    private static TagsUtils tagsUtils;
    /**
     * Static lock shared by every instance, guarding changes to the providers map.
     */
    private static Object mLock = new Object();
    private Context context;

    private Map<String, IProvider> providers = new HashMap<>();
    /**
     * Set only at the end of handleProviderLoaded and cleared by disconnectAll.
     */
    private boolean providersReady = false;

    /**
     * Creates and initializes the instance on first use, and runs init again if the instance still
     * has no context.
     */
    public static SearchDataUtils get(Context context){
        if(searchDataUtils == null) {
            searchDataUtils = new SearchDataUtils();
            searchDataUtils.init(context.getApplicationContext());
        }
        if(searchDataUtils.context == null)
            searchDataUtils.init(context.getApplicationContext());
        return searchDataUtils;
    }

    /**
     * Destroys the current instance's loaded providers before building and initializing a new
     * instance.
     */
    public static void initInstance(Context context) {
        if(searchDataUtils != null)
            searchDataUtils.disconnectAll();
        searchDataUtils = new SearchDataUtils();
        searchDataUtils.init(context.getApplicationContext());
    }

    /**
     * The receiver is registered before START_LOAD is sent, so a LOAD_OVER sent in reply can reach
     * it.
     */
    private void init(Context context) {
        disconnectAll();
        this.context = context.getApplicationContext();

        IntentFilter intentFilter = new IntentFilter("indian.plusone.phone.launcher.search.LOAD_OVER");
        ThemeUtilities.register(context, mReceiver, intentFilter);
        Intent intent = new Intent("indian.plusone.phone.launcher.search.START_LOAD");
        intent.setPackage(context.getPackageName());

        this.context.sendBroadcast(intent);

        SharedPreferences prefs = SearchPref.get().getDefaultPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

            connectToProvider("app");

        // A missing preference counts as enabled because of the true default.
        for (String name : PROVIDER_NAMES)
            if (prefs.getBoolean("enable-" + name, true))
                connectToProvider(name);
    }

    /**
     * Runs init only when not ready or when no provider is held; after disconnectAll both fail, so
     * the next call rebuilds everything.
     */
    public void reInitIfNot(Context context) {
        if (providersReady && providers.size() > 0)
            return;
        init(context.getApplicationContext());
    }

    /**
     * Disconnecting first matters: connectToProvider would otherwise find the loaded "app" entry
     * and return without creating a new one.
     */
    public void reloadApps() {

            disconnectFromProvider("app");
            connectToProvider("app");
    }

    /**
     * Any LOAD_OVER, from whichever provider, re-checks all providers at once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleProviderLoaded();
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For example "enable-contacts" turned false destroys the contacts provider, while
        // "enable-app" is ignored because "app" is not in PROVIDER_NAMES.
        if (key.startsWith("enable-")) {
            String name = key.substring("enable-".length());
            if (PROVIDER_NAMES.contains(name)) {
                if (sharedPreferences.getBoolean(key, true)) {
                    connectToProvider(name);
                } else {
                    disconnectFromProvider(name);
                }
            }
        }
    }

    /**
     * An existing loaded provider is kept and only triggers the readiness check; otherwise a new
     * one is built and initialized. Unknown names and any exception during init leave the map
     * unchanged.
     */
    private void connectToProvider(String name) {
        synchronized (mLock) {
            if (providers.containsKey(name)) {
                IProvider iProvider = providers.get(name);
                if (iProvider != null && iProvider.isLoaded()) {
                    handleProviderLoaded();
                    return;
                }
            }
            try {
                IProvider iProvider = initObject(name);
                if(iProvider != null) {
                    iProvider.init(context);
                    // This check runs before the new provider is put in the map, so it inspects
                    // only the providers already held.
                    if (iProvider.isLoaded())
                        handleProviderLoaded();
                    providers.put(name, iProvider);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null for any name other than the six handled here.
     */
    public IProvider initObject(String name){
        Provider iProvider = null;
        switch (name){
            case "app": iProvider = new AppProvider(); break;
            case "contacts": iProvider = new ContactsProvider(); break;
            case "settings": iProvider = new SettingsProvider(); break;
            case "toggles": iProvider = new TogglesProvider(); break;
            case "search": iProvider = new SearchProvider(); break;
            case "phone": iProvider = new PhoneProvider(); break;
        }
        return iProvider;
    }

    /**
     * Only loaded providers get onDestroy; unloaded ones are dropped from the map without it.
     */
    public void disconnectAll() {
        synchronized (mLock) {
            for (IProvider provider : providers.values()) {
                if (provider != null && provider.isLoaded()) {
                    provider.onDestroy();
                }
                else {
                    continue;
                }
            }
            providers.clear();
            providersReady = false;
        }
    }

    /**
     * No-op when the name is not connected.
     */
    protected void disconnectFromProvider(String name) {
        synchronized (mLock) {
            IProvider iProvider = providers.get(name);
            if (iProvider == null)
                return;
            iProvider.onDestroy();
            providers.remove(name);
        }
    }

    /**
     * Returns as soon as it meets a null or a not yet loaded provider that has no load error,
     * leaving providersReady false. Failed providers are gathered first and removed after the
     * loop, since removing from the HashMap during iteration would throw
     * ConcurrentModificationException. Example: app loaded and contacts failed gives contacts
     * removed, then ready.
     */
    private void handleProviderLoaded() {
        List<String> toDisconnectFromLoadError = new ArrayList<String>();
        for (IProvider provider : providers.values()) {
            if (provider == null) {
                return;
            }
            if (provider.onLoadError()) {
                toDisconnectFromLoadError.add(provider.getName());
                continue;
            }
            if (!provider.isLoaded())
                return;
        }
        for (String name : toDisconnectFromLoadError) {
            disconnectFromProvider(name);
        }
        // If the receiver is already unregistered, unregisterReceiver throws
        // IllegalArgumentException, which skips the FULL_LOAD_OVER broadcast; providersReady is
        // still set.
        try {
            context.unregisterReceiver(mReceiver);

            Intent intent = new Intent("indian.plusone.phone.launcher.search.FULL_LOAD_OVER");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (IllegalArgumentException e) {
        }
        providersReady = true;
    }

    /**
     * Last normalized query from getResults, read by addToHistory.
     */
    private String currentQuery;

    public synchronized ArrayList<Model.BaseModel> getResults(Context context, String query) throws ConcurrentModificationException {
        // The normalized query is also the history key, so " Foo<" is looked up and later stored
        // as "foo&lt;".
        query = query.toLowerCase(Locale.getDefault()).trim().replaceAll("<", "&lt;");
        currentQuery = query;
        List<ValuedHistoryRecord> historyRecords = DBHelper.getPreviousResultsForQuery(context, query);
        HashMap<String, Integer> previousResultsMap = new HashMap<>();
        for (ValuedHistoryRecord record : historyRecords) {
            previousResultsMap.put(record.record, record.value);
        }
        ArrayList<Model.BaseModel> results = new ArrayList<>();
        Model.SearchModel webSearchHolder = new Model.SearchModel();
        webSearchHolder.query = query;
        // The web entry is added to the app list before sorting, so its final place depends on how
        // ModelComparator orders relevance 1000 against app results.
        webSearchHolder.relevance=1000;
        webSearchHolder.url = "";
        webSearchHolder.name = "Web";
        results.add(webSearchHolder);

        ArrayList<Model.BaseModel> metaResults = new ArrayList<>();
        for (IProvider provider : providers.values()) {
            if (provider != null) {
                for (Object object : provider.getResults(query)) {
                    if (object != null && object instanceof Model.BaseModel) {
                        Model.BaseModel pojo = (Model.BaseModel) object;
                        // Boost items previously picked for this query, capped at 5 picks
                        if (previousResultsMap.containsKey(pojo.id)) {
                            // A stored value of 3 adds 75; a value of 9 is capped to 5 and adds
                            // 125.
                            pojo.relevance += 25 * Math.min(5, previousResultsMap.get(pojo.id));
                        }
                        if (provider instanceof AppProvider) {
                            results.add(pojo);
                        } else {
                            metaResults.add(pojo);
                        }
                    }
                }
            }
        }
        // Apps and the web entry are sorted among themselves, and all other providers' results are
        // sorted separately and placed after them.
        Collections.sort(results, new Model.ModelComparator());
        Collections.sort(metaResults, new Model.ModelComparator());
        results.addAll(metaResults);
        return results;
    }

    /**
     * The initial capacity always comes out as 25. Records the app provider cannot resolve are
     * skipped, and the loop ends after count apps or at the first exception.
     */
    public List<Model.AppModel> getAppHistory(LauncherActivity context, int count){
        ArrayList<Model.AppModel> results = new ArrayList<>(Math.min(25, 256));
        List<ValuedHistoryRecord> previousResults = DBHelper.getHistory(context, count, false);
        int size = previousResults.size();
        for (int i = 0; i < size && results.size() < count; i++){
            try{
                ValuedHistoryRecord cursor = previousResults.get(i);
                Model.AppModel object = getAppPojo(cursor.record);
                if (object != null) {
                    results.add(object);
                }
            } catch (Exception e) {
                break;
            }
        }
        return results;
    }

    /**
     * Only AppModel results are kept, so records resolved to any other model type are dropped
     * whatever includeApps is.
     */
    public ArrayList<Model.BaseModel> getHistory(LauncherActivity context, int count, boolean includeApps) {
        ArrayList<Model.BaseModel> results = new ArrayList<>(Math.min(25, 256));
        List<ValuedHistoryRecord> previousResults = DBHelper.getHistory(context, count, includeApps);
        for (int i = 0; i < previousResults.size(); i++){
            ValuedHistoryRecord cursor = previousResults.get(i);
            Model.BaseModel object = getPojo(cursor.record);
            if (object != null && object instanceof Model.AppModel) {
                results.add(object);
            }
        }
        return results;
    }

    /**
     * Counts stored history entries via DBHelper, using the application context saved by init.
     */
    public int getHistoryLength() {
        return DBHelper.getHistoryLength(context);
    }

    public void clearHistory() {
        DBHelper.clearHistory(context);
    }

    public void addToExcluded(ComponentName component) {
        // Going through a HashSet keeps the component from being stored twice, but the saved order
        // is not preserved.
        Set<String> excludes = new HashSet<>(SearchPref.get().excludeAppInSearch());
        excludes.add(component.flattenToString());
        SearchPref.get().excludeAppInSearch(context, new ArrayList<>(excludes));
    }

    public void removeFromExcluded(String pkgName) {
        List<String> excludes = SearchPref.get().excludeAppInSearch();
        List<String> list = new ArrayList<>();
        for (String item : excludes) {
            // Matches by substring, so any entry containing pkgName is removed, for example
            // "com.a" also matches entries of "com.ab".
            if (!item.contains(pkgName)) {
                list.add(item);
            }
        }
        SearchPref.get().excludeAppInSearch(context, list);
    }

    public void removeFromExcluded(ComponentName component) {
        List<String> excludes = SearchPref.get().excludeAppInSearch();
        List<String> list = new ArrayList<>();
        for (String item : excludes) {
            // Removes only entries exactly equal to the flattened component.
            if (!item.equals(component.flattenToString())) {
                list.add(item);
            }
        }
        SearchPref.get().excludeAppInSearch(context, list);
    }
    /**
     * Returns an empty list while the "app" provider is not connected.
     */
    public ArrayList<Model.AppModel> getApplications() {
        if(getAppProvider() == null)
            return new ArrayList<>();
        return getAppProvider().getAllApps();
    }

    public AppProvider getAppProvider(){
        IProvider iProvider = providers.get("app");
        // The cast holds because initObject builds an AppProvider for "app".
        return iProvider != null ? (AppProvider) iProvider : null;
    }

    /**
     * Nothing is stored when app history is disabled in preferences.
     */
    public void addToHistory(String record, boolean underQuery) {
        if (SearchPref.get().isEnabledAppHistory()) {
            // Stored under the last query passed to getResults (null if none was run), or under no
            // query for a pick made without one.
            DBHelper.insertHistory(context, underQuery ? currentQuery : null, record);
        }
    }

    /**
     * The first provider whose mayFindById accepts the id answers, even if its findById returns
     * null; HashMap iteration order decides which is asked first.
     */
    private Model.BaseModel getPojo(String id) {
        for (IProvider provider : providers.values()) {
            if(provider != null && provider.mayFindById(id))
                return provider.findById(id);
        }
        return null;
    }

    private Model.AppModel getAppPojo(String id) {
        IProvider provider = getAppProvider();
        if(provider != null && provider.mayFindById(id)) {
            Model.BaseModel pojo = provider.findById(id);
            if (pojo instanceof Model.AppModel)
                return (Model.AppModel) pojo;
        }
        return null;
    }

    /**
     * Built lazily on first call and then reused; resetTagsHandler replaces it with one built from
     * this instance's context.
     */
    public TagsUtils getTagsHandler() {
        if (tagsUtils == null) {
            tagsUtils = new TagsUtils(context);
        }
        return tagsUtils;
    }

    public void resetTagsHandler() {
        tagsUtils = new TagsUtils(context);
    }

    public void addToHistory(Intent intent) {
        try {
            if (intent.getComponent() != null) {
                addToHistory("app://" + intent.getComponent().getPackageName() + "/" + intent.getComponent().getClassName(), false);
            }
        }
        catch (Exception e) {
        }
    }
}
