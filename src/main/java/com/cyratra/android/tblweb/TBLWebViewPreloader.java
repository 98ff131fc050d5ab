/*
 * Keeps a pool of invisible preloaded TBLWebViews and hands them out to later placements. The
 * constructor subscribes to configuration changes. onReady reads the target pool size from the
 * configuration, marks it initialized and unsubscribes. onError only unsubscribes, so the
 * initialized flag stays false. preloadWebViews runs only once that flag is set, a publisher name
 * is set and the user is outside the preload-disabled test group. Pool entries are keyed by the
 * web view's hashCode, so getTBLWebViewManager, removePreloadedWebView and the load-failure
 * callback all find an entry through that same key.
 */
package com.cyratra.android.tblweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cyratra.android.TBLABTestAllocator;
import com.cyratra.android.TBLARAHandler;
import com.cyratra.android.TBLPreloadedWebViewCallbacks;
import com.cyratra.android.TBLWebView;
import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.tblweb.ml_events.MLEventsManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

// TBLWebViewPreloader keeps a pool of preloaded TBLWebViews
public class TBLWebViewPreloader implements TBLOnReadyListener, TBLPreloadedWebViewCallbacks {

    private static final String TAG = TBLWebViewPreloader.class.getSimpleName();
    private static final String PRELOAD_TEMPLATE_URL = "127.0.0.1";
    private static final String PAGE_TYPE_KEY = "pageType";
    private static final String PAGE_ID_KEY = "pageId";
    private static final String PAGE_URL_KEY = "pageUrl";
    private static final String MODE_KEY = "mode";
    private static final String PLACEMENT_KEY = "placement";
    private static final String TARGET_TYPE_KEY = "targetType";
    private static final String CONTAINER_KEY = "container";
    private static final String CONTAINER_VALUE = "taboola";
    /**
     * Key read in onReady for the target pool size, with 0 used when the configuration has no
     * value.
     */
    private static final String CONFIGURATION_KEY_FOR_AMOUNT_OF_PRELOADED_WEBVIEWS = "numberOfPreloadedWebViews";
    private static final String MOBILE_LOADER_PUSH_PLACEMENT_PARAMETERS_MESSAGE = "preloadWebViewFlow";
    private static final String PUBLISHER_KEY = "publisher=";
    private final Context applicationContext;
    private final TBLMonitorHelper monitorHelper;
    private final TBLAdvertisingIdInfo advertisingIdInfo;
    private final TBLConfigManager configManager;
    private final TBLSessionHolder sessionHolder;
    private final TBLNetworkManager networkManager;
    private final TBLARAHandler araHandler;
    private final TBLABTestAllocator abTestAllocator;
    /**
     * Stays 0 until onReady runs, and both preloadWebViews and the failure callback compare
     * against it.
     */
    private int amountOfPreloadedWebViews = 0;
    /**
     * Counts failure reports since the last reset; it goes back to 0 when it reaches the target
     * and the pool is cleared.
     */
    private int amountOfFailedPreloadedWebViews = 0;
    /**
     * Keyed by TBLWebView.hashCode(), so a callback that receives only the WebView can find its
     * entry without a reverse lookup.
     */
    private final ConcurrentHashMap<Integer, TBLPreloadedWebView> preloadedWebViewPool = new ConcurrentHashMap<>();
    private boolean wasConfigurationInitialized = false;
    private String publisherName;
    private TBLExternalPluginLoader mTBLExternalPluginLoader;

    public TBLWebViewPreloader(
            Context applicationContext,
            TBLMonitorHelper monitorHelper,
            TBLAdvertisingIdInfo advertisingIdInfo,
            TBLConfigManager configManager,
            TBLSessionHolder sessionHolder,
            TBLNetworkManager networkManager,
            TBLARAHandler araHandler,
            TBLABTestAllocator abTestAllocator,
            TBLExternalPluginLoader mTBLExternalPluginLoader) {
        this.applicationContext = applicationContext;
        this.monitorHelper = monitorHelper;
        this.advertisingIdInfo = advertisingIdInfo;
        this.configManager = configManager;
        this.sessionHolder = sessionHolder;
        this.networkManager = networkManager;
        this.araHandler = araHandler;
        this.abTestAllocator = abTestAllocator;
        this.mTBLExternalPluginLoader = mTBLExternalPluginLoader;
        // Makes the configuration read one-shot, since both onReady and onError unsubscribe this
        // listener again.
        this.configManager.subscribeToConfigurationChanges(this);
    }

    /**
     * The web view gets this preloader as its callbacks, so its resource-load failures come back
     * through preloadedWebViewFailedToLoadResources. It stays invisible while preloading.
     */
    private TBLPreloadedWebView createPreloadedWebView(String urlParams) {
        TBLWebView tblWebView = new TBLWebView(applicationContext, this);
        tblWebView.setVisibility(View.INVISIBLE);
        TBLWebViewManager tblWebViewManager = createPreloadedWebViewManager(tblWebView);
        tblWebViewManager.registerWebView();
        getTemplateUrl(urlParams);
        return new TBLPreloadedWebView(tblWebView, tblWebViewManager);
    }

    private TBLWebViewManager createPreloadedWebViewManager(TBLWebView tblWebView) {
        return new TBLWebViewManager(
                null,
                tblWebView,
                networkManager,
                null,
                advertisingIdInfo,
                configManager,
                new MLEventsManager("sendABTestEvents"),
                monitorHelper,
                null,
                sessionHolder,
                araHandler,
                abTestAllocator,
                false,
                mTBLExternalPluginLoader);
    }

    /**
     * Android requires a WebView to be created on the main thread, hence the post to the main
     * looper. The entry is stored under the web view's hashCode to match the other lookups.
     */
    private void enqueuePreloadedWebViewCreationOnMainThread(String urlParams) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(() -> {
            TBLPreloadedWebView preloadedWebView = createPreloadedWebView(urlParams);
            if (preloadedWebView != null) {
                preloadedWebViewPool.put(preloadedWebView.getPreloadedWebView().hashCode(),
                        preloadedWebView);
            }
        });
    }

    /**
     * Appends urlParams directly to the template base and adds the A/B group only while allocation
     * is enabled. For example, with urlParams "?a=1" and group "3" the result is the base followed
     * by "?a=1&trc_evi=3".
     */
    private String getTemplateUrl(String urlParams) {
        StringBuilder templateUrl = new StringBuilder(PRELOAD_TEMPLATE_URL);
        templateUrl.append(urlParams);
        if (abTestAllocator != null && abTestAllocator.getIsAllocationEnabled()) {
            templateUrl.append("&trc_evi=")
                    .append(abTestAllocator.getAllocatedUserGroup());
        }
        return templateUrl.toString();
    }

    /**
     * Returns the web view of the first entry, in ConcurrentHashMap iteration order (not insertion
     * order), that is not marked as failed. It does not remove that entry from the pool. It
     * returns null when the pool is empty or every entry failed.
     */
    public TBLWebView getPreloadedWebView() {
        if (preloadedWebViewPool.isEmpty()) {
            TBLLogger.d(TAG, "preloaded webview pool is empty");
            return null;
        }
        TBLPreloadedWebView preloadedWebView = null;
        Iterator it = preloadedWebViewPool.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            preloadedWebView = (TBLPreloadedWebView) pair.getValue();
            if (preloadedWebView != null) {
                if (!preloadedWebView.getDidWebViewFailToLoadResources()) {
                    //Got an un-stale WebView got out of the loop with value assigned
                    break;
                } else {
                    // Reset so that when the last entry visited is a failed one, the loop ends
                    // with null instead of returning it.
                    preloadedWebView = null;
                }
            } else {
                preloadedWebView = null;
            }
        }
        if (preloadedWebView == null) {
            return null;
        }

        return preloadedWebView.getPreloadedWebView();
    }

    /**
     * Looks up the manager by the web view's hash and returns null when that hash is not pooled or
     * was removed.
     */
    TBLWebViewManager getTBLWebViewManager(int preloadedWebViewHash) {
        TBLWebViewManager tblWebViewManager = null;

        if (preloadedWebViewPool.containsKey(preloadedWebViewHash)) {
            TBLPreloadedWebView preloadedWebView = preloadedWebViewPool.get(preloadedWebViewHash);
            if (preloadedWebView != null) {
                tblWebViewManager = preloadedWebView.getWebViewManager();
            }
        }

        return tblWebViewManager;
    }


    @Override
    public void onError(String message) {
        if (!TextUtils.isEmpty(message)) {
            TBLLogger.d(TAG, "There was an error getting the configuration " + message);
        }
        // The initialized flag is left false here, so preloadWebViews keeps declining for the life
        // of this instance.
        configManager.unsubscribeFromConfigurationChanges(this);
    }

    @Override
    public void onReady() {
        wasConfigurationInitialized = true;
        // The flag is set before the read so that preloadWebViews sees configuration as ready even
        // when the value is the default 0.
        amountOfPreloadedWebViews = configManager.getConfigValue(CONFIGURATION_KEY_FOR_AMOUNT_OF_PRELOADED_WEBVIEWS, 0);
        configManager.unsubscribeFromConfigurationChanges(this);
    }

    /**
     * All three preconditions must hold: configuration ready, non-empty publisher name, and the
     * user not in the disabled group. If any fails, it only logs the three values.
     */
    void preloadWebViews() {
        boolean shouldPreload = true;
        if (!wasConfigurationInitialized || TextUtils.isEmpty(publisherName)) { //Check that the configuration was initialized properly (includes data such as number of webviews to preload)
            shouldPreload = false;
        }
        if (abTestAllocator != null && abTestAllocator.isUserAllocatedToPreloadDisabledGroup()) { //Check the user isn't allocated to the disabled group of the allocator
            shouldPreload = false;
        }
        //Check if we can preload
        if (shouldPreload) {
            //clear the pool in case we have old unused webViews
            if (preloadedWebViewPool.size() >= amountOfPreloadedWebViews) {
                for (Map.Entry<Integer, TBLPreloadedWebView> entry : preloadedWebViewPool.entrySet()) {
                    TBLPreloadedWebView wv = entry.getValue();
                    if (wv != null)
                        break;
                }
                // Clears the pool when its size is at or above the target. For example, with
                // target 2 and two pooled views the pool empties. With target 0 it clears on every
                // call.
                preloadedWebViewPool.clear();
            }
        } else {
            TBLLogger.d(TAG, "Unable to preload webviews because either: configured initialized -> " + wasConfigurationInitialized
                    + " publisher name is empty -> " + TextUtils.isEmpty(publisherName)
                    + " user is allocated to the disabled group " + (abTestAllocator != null ? abTestAllocator.isUserAllocatedToPreloadDisabledGroup() : false));
        }
    }

    @Override
    public void preloadedWebViewFailedToLoadResources(WebView preloadedWebView) {
        // Uses the same hashCode key the pool was filled with.
        int preloadedWebViewHash = preloadedWebView.hashCode();

        if (preloadedWebViewPool.containsKey(preloadedWebViewHash)) {
            TBLPreloadedWebView failedLoadPreloadedWebView = preloadedWebViewPool.get(preloadedWebViewHash);
            if (failedLoadPreloadedWebView != null) {
                failedLoadPreloadedWebView.setDidWebViewFailToLoadResources(true);
                // Counts every report for a pooled entry, so repeated reports for the same web
                // view each count again.
                amountOfFailedPreloadedWebViews++;
            }
        }

        // With target 3, the third counted report clears the pool and resets the counter. With
        // target 0, any report, even for a web view that is not pooled, clears the pool.
        if (amountOfFailedPreloadedWebViews >= amountOfPreloadedWebViews) {
            preloadedWebViewPool.clear();
            amountOfFailedPreloadedWebViews = 0;

            networkManager.getKustoHandler();
            new TBLGlobalMessageKustoReport(TAG + " all preloaded webviews failed to load");
        }
    }

    /**
     * Once removed, that hash yields null from getTBLWebViewManager and is no longer a candidate
     * in getPreloadedWebView.
     */
    void removePreloadedWebView(int hash) {
        preloadedWebViewPool.remove(hash);
    }

    public void sendPushCommandsToPreloadedWebView(TBLWebViewManager preloadedWebViewManager,
                                                   String pageType, String pageId, String pageUrl,
                                                   String mode, String placementName, String targetType,
                                                   String cseg,
                                                   HashMap<String, String> thirdPartyDemandDebugParameters) {
        // A null manager skips the whole build.
        if (preloadedWebViewManager != null) {
            JSONObject placementProperties = new JSONObject();
            try {
                placementProperties.put(PAGE_TYPE_KEY, pageType);
                placementProperties.put(PAGE_ID_KEY, pageId);
                placementProperties.put(PAGE_URL_KEY, pageUrl);
                placementProperties.put(MODE_KEY, mode);
                placementProperties.put(CONTAINER_KEY, CONTAINER_VALUE);
                placementProperties.put(PLACEMENT_KEY, placementName);
                placementProperties.put(TARGET_TYPE_KEY, targetType);
                // cseg is added only when it is non-null, so the key is absent rather than null.
                if (cseg != null) {
                    placementProperties.put("cseg", cseg);
                }
                // The map must be non-null. A null map throws inside the try and ends up logged by
                // the catch below.
                if (!thirdPartyDemandDebugParameters.isEmpty()) {
                    placementProperties.put("thirdPartyDemandDebugParameters", new JSONObject(thirdPartyDemandDebugParameters));
                }

                placementProperties.toString();
            } catch (Exception e) {
                TBLLogger.e(TAG, "Error creating placementProperties JSON object", e);
            }

        }
    }

    /**
     * Must be set to a non-empty value before preloadWebViews will preload.
     */
    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }
}
