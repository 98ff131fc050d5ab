/*
 * Builds the SDK's shared services once, when internalGlobalInit receives a Context, and passes
 * those same instances into every classic, native, web and home page it creates. The network
 * manager and session holder built there feed the events manager, exception handler and config
 * manager, so all pages share one network stack and one configuration object. Publisher info
 * arrives separately through init and is read whenever a page is built or an event is reported.
 * Global extra properties either adjust shared components immediately or are kept in a map that
 * later page objects receive as their page extra properties.
 */
package com.cyratra.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.global_components.AppSession;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.diag.anr.TBLANRHandler;
import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.impl.TBLProductionGuehImpl;
import com.cyratra.android.global_components.eventsmanager.TBLEventsManager;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLEvent;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.homepage.TBLHomePage;
import com.cyratra.android.homepage.TBLHomePageConfig;
import com.cyratra.android.homepage.TBLHomePageDataProvider;
import com.cyratra.android.homepage.TBLHomePageSettings;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblweb.TBLWebPage;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common creates exactly one instance in its static initializer and routes every public call to
 * it, so the state held here is shared by the whole process.
 */
class TBLCommonImpl implements ITBLCommonImpl {

    private final static String TAG = "TBLCommonImpl";

    private Context mApplicationContext;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLGlobalUncaughtExceptionHandler mGlobalExceptionHandler;
    private TBLEventsManager mTBLEventsManager;
    private TBLConfigManager mTBLConfigManager;
    private TBLCommonFeatures mTBLCommonFeatures;
    private TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    private AppSession mAppSession;
    private TBLHomePageDataProvider mTBLHomePageDataProvider;
    private TBLHomePageConfig mTBLHomePageConfig;
    private TBLANRHandler mANRHandler;
    /**
     * Not assigned anywhere in this class; every use in setGlobalExtraProperties checks for null,
     * while classic and web pages receive it as it stands.
     */
    private ITBLDemand mITBLDemand;
    /**
     * Holds extra properties whose key matched no handled case. The same map object is handed to
     * each new classic, native and web page. Entries build up across calls, and a later value for
     * a key replaces the earlier one.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties = new HashMap<>();
    private DebugController mDebugController;
    /**
     * Created lazily by verifyNativeGlobalEPs, so it can exist and hold settings before
     * internalGlobalInit runs.
     */
    private TBLNativeGlobalEPs mTBLNativeGlobalEPs;
    private TBLMonitorHelper mTBLMonitorHelper;
    private TBLSessionHolder mTBLSessionHolder;

    /**
     * Set only by init and null until then; page getters and the session-less event report pass it
     * on as it stands.
     */
    private TBLPublisherInfo mTBLPublisherInfo;

    /**
     * Only the debug controller is built here, so enableDebug works before initialization. Every
     * other service waits for internalGlobalInit because it needs a Context.
     */
    TBLCommonImpl() {
        TBLLogger.d(TAG, "TaboolaImpl constructed.");
        mDebugController = new DebugController();
    }

    @Override
    public void internalGlobalInit(@NonNull Context context, @NonNull TBLCommonFeatures commonFeatures) {
        TBLLogger.d(TAG, "TaboolaImpl | init called..");
        // The order below matters: the session holder must exist before the network manager, the
        // network manager before the events manager and exception handler, and those before the
        // config manager, which the ANR handler and home page config need in turn. Reordering
        // would pass null into a constructor.
        mApplicationContext = context;
        mAppSession = new AppSession(context);
        mTBLCommonFeatures = commonFeatures;
        mTBLAdvertisingIdInfo = new TBLAdvertisingIdInfo(context);
        mTBLSessionHolder = new TBLSessionHolder();
        mTBLNetworkManager = new TBLNetworkManager(mApplicationContext, mTBLSessionHolder);
        mTBLEventsManager = new TBLEventsManager(context, mTBLNetworkManager);
        // getGuehImpl calls start(), so the uncaught-exception handler is running as soon as
        // initialization finishes.
        mGlobalExceptionHandler = getGuehImpl(mTBLNetworkManager, mApplicationContext);
        mTBLConfigManager = new TBLConfigManager(mTBLNetworkManager, mGlobalExceptionHandler, mTBLEventsManager);
        mANRHandler = new TBLANRHandler(mTBLConfigManager);
        mTBLHomePageConfig = new TBLHomePageConfig(mTBLConfigManager, TBLSdkDetailsHelper.getPackageInfo(context));
        mTBLHomePageDataProvider = new TBLHomePageDataProvider(mTBLHomePageConfig);
        mTBLMonitorHelper = new TBLMonitorHelper();
        // setLogLevel reads this helper, so it depends on this line having run.
        mTBLMonitorHelper.start(mApplicationContext, null);
    }

    @Override
    public TBLClassicPage getClassicPage(@NonNull String pageUrl, @NonNull String pageType) {
        // Each call builds a new page. loadAndGetConfigManager reloads the configuration every
        // time, so internalGlobalInit must come first or the config manager is still null.
        return new TBLClassicPage(mTBLNetworkManager, loadAndGetConfigManager(), mTBLPublisherInfo, mTBLAdvertisingIdInfo, mTBLMonitorHelper, mTBLSessionHolder, mITBLDemand)
                .setPageUrl(pageUrl)
                .setPageType(pageType)
                .setPageExtraProperties(mUnrecognizedExtraProperties);
    }

    @Override
    public TBLNativePage getNativePage(@NonNull String sourceType, @NonNull String pageUrl) {
        // Makes sure the native global extra-properties holder exists even if no global property
        // has created it yet.
        verifyNativeGlobalEPs();
        return new TBLNativePage(mTBLNetworkManager, loadAndGetConfigManager(), mTBLMonitorHelper, mTBLPublisherInfo, mTBLAdvertisingIdInfo, mTBLSessionHolder)
                .setSourceType(sourceType)
                .setPageUrl(pageUrl)
                .setPageExtraProperties(mUnrecognizedExtraProperties);
    }

    @Override
    public TBLWebPage getWebPage() {
        // Unlike the classic and native pages, the web page is built without publisher info.
        return new TBLWebPage(mTBLNetworkManager, loadAndGetConfigManager(), mTBLAdvertisingIdInfo,mTBLMonitorHelper,false, mTBLSessionHolder, mITBLDemand)
                .setPageExtraProperties(mUnrecognizedExtraProperties);
    }

    @Override
    public TBLHomePage getHomePage(TBLHomePageSettings tblHomePageSettings, TBLHomePageListener listener){
        // Uses the publisher stored by init. The overload below takes the caller's publisher for
        // this page only and leaves the stored one unchanged.
        return new TBLHomePage(mTBLHomePageDataProvider, mTBLHomePageConfig,
                mTBLNetworkManager, loadAndGetConfigManager(), mTBLMonitorHelper, mTBLAdvertisingIdInfo, mTBLPublisherInfo,
                tblHomePageSettings, listener, mTBLSessionHolder);
    }

    @Override
    public TBLHomePage getHomePage(TBLPublisherInfo tblPublisherInfo, TBLHomePageSettings tblHomePageSettings, TBLHomePageListener listener){
        return new TBLHomePage(mTBLHomePageDataProvider, mTBLHomePageConfig,
                mTBLNetworkManager, loadAndGetConfigManager(), mTBLMonitorHelper, mTBLAdvertisingIdInfo, tblPublisherInfo,
                tblHomePageSettings, listener, mTBLSessionHolder);
    }

    @Override
    public void reportTaboolaEvent(TBLSessionInfo sessionInfo, TBLEvent... taboolaEvents) {
        // Uses the stored publisher. Common's two-argument report reaches this method with a null
        // session.
        reportTaboolaEvent(mTBLPublisherInfo, sessionInfo, taboolaEvents);
    }

    @Override
    public void reportTaboolaEvent(TBLPublisherInfo tblPublisherInfo, TBLSessionInfo sessionInfo, TBLEvent... taboolaEvents) {
        // A null array reports nothing. For example, three events with two mobile ones log one
        // error, and the events manager receives an array of the two mobile events in their
        // original order. If none are mobile, the events manager is not called.
        if (taboolaEvents != null) {
            List<TBLMobileEvent> mobileEvents = new ArrayList<>();
            // Only mobile events are supported; they are reported together in one call.
            for(TBLEvent event : taboolaEvents) {
                if(event instanceof TBLMobileEvent) {
                    mobileEvents.add((TBLMobileEvent) event);
                } else {
                    TBLLogger.e(TAG, "Taboola event type is unrecognizable.");
                }
            }
            if(!mobileEvents.isEmpty()) {
                mTBLEventsManager.reportTaboolaMobileEvent(tblPublisherInfo, sessionInfo, mobileEvents.toArray(new TBLMobileEvent[0]));
            }
        }
    }

    @Override
    public TBLGlobalUncaughtExceptionHandler getGuehImpl(TBLNetworkManager networkManager, Context applicationContext) {
        // Returns whatever start() gives back, and that becomes mGlobalExceptionHandler.
        TBLProductionGuehImpl tblguehMaster = new TBLProductionGuehImpl(networkManager, applicationContext);
        return tblguehMaster.start();
    }

    @Override
    public void registerTaboolaExceptionHandler(TBLExceptionHandler tblExceptionHandler) {
        // Before initialization the handler is only logged and dropped. It is not kept for later
        // registration.
        if (mGlobalExceptionHandler != null) {
            mGlobalExceptionHandler.registerExceptionHandler(tblExceptionHandler);
        } else {
            TBLLogger.d(TAG, "registerTaboolaExceptionHandler | not registering handler, mGlobalExceptionHandler is null.");
        }
    }

    @Override
    public void setGlobalExtraProperties(Map<String, String> extraProperties) {
        // A null or empty map changes nothing. Otherwise each key is resolved to a
        // TBLExtraProperty and handled in the switch below.
        if(extraProperties == null || extraProperties.isEmpty()) {
            return;
        }
        for(String key : extraProperties.keySet()) {
            String valueString = extraProperties.get(key);
            TBLExtraProperty  extraProperty = TBLExtraProperty.getExtraProperty(key);
            switch (extraProperty) {
                case SET_GUEH: {
                    if(mGlobalExceptionHandler != null) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other string, including null, gives false. The parsed value is passed as
                        // the default argument to getConfigValue under the fixed name "setGUEH".
                        mGlobalExceptionHandler.toggle(mTBLConfigManager.getConfigValue("setGUEH", Boolean.parseBoolean(valueString)));
                    } else {
                        TBLLogger.e(TAG, "Trying to enable/disable GUEH before initialization. mGlobalExceptionHandler = null.");
                    }
                    break;
                }

                case EVENTS_MANAGER_ENABLE: {
                    if (mTBLEventsManager != null) {
                        mTBLEventsManager.toggleEventsManager(mTBLConfigManager.getConfigValue("eventsManagerEnable", Boolean.parseBoolean(valueString)));
                    }
                }
                break;

                case EVENTS_MANAGER_MAX_QUEUE_SIZE: {
                    if (mTBLEventsManager != null) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric or null
                        // value. That exception leaves this method, so keys not yet processed are
                        // skipped.
                        mTBLEventsManager.setsQueueMaxSize(mTBLConfigManager.getConfigValue("eventsManagerMaxQueue", Integer.parseInt(valueString)));
                    }
                }
                break;

                case DISABLE_ANR_HANDLER: {
                    // The value is never read: any value, even "false", stops the ANR handler.
                    // mANRHandler exists only after internalGlobalInit.
                    mANRHandler.stopHandler();
                }
                break;

                case AUDIENCE_NETWORK_APPLICATION_ID:
                    // Without a demand manager the ID is discarded, not stored for later.
                    if(mITBLDemand != null ) {
                        mITBLDemand.setAudienceNetworkApplicationId(valueString);
                    }
                    break;

                case ENABLE_META_DEMAND_DEBUG:
                    if(mITBLDemand == null) {
                        break;
                    }
                    // Only a true value has an effect. A false value makes no call, so it does not
                    // turn debug mode off.
                    if (Boolean.parseBoolean(valueString)) {
                        mITBLDemand.enableThirdPartyDemandDebugMode();
                    }
                    break;

                case ENABLE_RAW_PROP_FULL:
                    // The native cases below create the native global holder on demand, so they
                    // can be set before any native page exists. Most of them pass the parsed value
                    // through getConfigValue using the property key itself.
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setIsEnabledFullRawDataResponse(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;

                case ENABLE_RAW_DATA_PROP:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setIsEnabledRawDataResponse(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;

                case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setShouldAllowNonOrganicClickOverride(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;
                case USE_HTTP_PROP:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setUseHttpProp(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;
                case OVERRIDE_IMAGE_LOAD:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setOverrideImageLoad(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;
                case FEATURE_FORCE_CLICK_ON_APP:
                    verifyNativeGlobalEPs();
                    // The raw string is passed as the config default without parsing.
                    mTBLNativeGlobalEPs.setForceClickOnPackage(mTBLConfigManager.getConfigValue(key, valueString));
                    break;
                case DISABLE_LOCATION_COLLECTION:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setDisableLocationCollection(mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(valueString)));
                    break;
                case HOST_NAME:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setAndValidateBaseUrl(mTBLConfigManager.getConfigValue(key, valueString));
                    break;
                case API_PARAMS:
                    verifyNativeGlobalEPs();
                    // Both the config-derived string and the raw string are parsed into maps. The
                    // config map is then laid over the raw map, so for a shared key the config
                    // value wins. For example, a raw map {x:1, y:2} and a config map {x:3} store
                    // {x:3, y:2}.
                    String apiParams = mTBLConfigManager.getConfigValue(key, valueString);
                    Map<String, String> currentApiParams = mTBLNativeGlobalEPs.getApiParams(apiParams);
                    Map<String, String> migratedApiParams =   mTBLNativeGlobalEPs.getApiParams(valueString);
                    migratedApiParams.putAll(currentApiParams);
                    mTBLNativeGlobalEPs.setApiParamsMap(migratedApiParams);
                    break;
                case ALLOW_AUDIENCE_EXCHANGE_CLICK_OVERRIDE:
                    verifyNativeGlobalEPs();
                    // This case and the two after it skip the config manager, so the parsed raw
                    // value is applied directly.
                    mTBLNativeGlobalEPs.setShouldAllowAudienceExchangeClickOverride(Boolean.parseBoolean(valueString));
                    break;
                case SHOW_HOME_PAGE_DEBUG_UI:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setDebugMode(Boolean.parseBoolean(valueString));
                    break;
                case PASS_RAW_CLICK_URL:
                    verifyNativeGlobalEPs();
                    mTBLNativeGlobalEPs.setPassRawClickURL(Boolean.parseBoolean(valueString));
                    break;
                default:
                    // Unmatched keys end up here and reach only pages created after this call,
                    // because each page receives this map when it is built.
                    mUnrecognizedExtraProperties.put(key, valueString);
                    break;
            }
        }
    }

    /**
     * Creates the holder only once. Afterwards every caller shares that same instance, along with
     * any settings already applied to it.
     */
    private void verifyNativeGlobalEPs() {
        if(mTBLNativeGlobalEPs == null) {
            mTBLNativeGlobalEPs = new TBLNativeGlobalEPs();
        }
    }

    @Override
    public TBLNativeGlobalEPs getNativeGlobalEPs() {
        verifyNativeGlobalEPs();
        return mTBLNativeGlobalEPs;
    }

    @Override
    public int getImplementationId() {
        return 0;
    }

    @Override
    public String getAppSession(Context context) {
        // mAppSession is created in internalGlobalInit, so this depends on initialization having
        // run.
        return mAppSession.getAppSessionString(context);
    }

    @Override
    public TBLConfigManager loadAndGetConfigManager() {
        // Called by every page getter, so the configuration is reloaded once for each page
        // created.
        mTBLConfigManager.loadConfig();
        return mTBLConfigManager;
    }

    @Override
    public boolean isKillSwitchEnabled(String key) {
        if (mTBLConfigManager != null){
            // Before internalGlobalInit there is no config manager, and every kill switch reads as
            // false.
            return mTBLConfigManager.getConfigValue(key, "killSwitch", false);
        }
        return false;
    }

    /**
     * Reads the monitor helper built in internalGlobalInit, so it needs initialization first.
     */
    @Override
    public void setLogLevel(int logLevel) {
        // Monitor mode forces level 3.
        TBLLogger.setLogLevel(mTBLMonitorHelper.isSdkMonitorEnabled() ? 3 : logLevel);
    }

    @Override
    public void enableDebug(int... ids) {
        // Delegates to the controller created in the constructor, so debug modes can be set before
        // internalGlobalInit.
        mDebugController.setModes(ids);
    }

    @Override
    public TBLAdvertisingIdInfo getAdvertisingIdInfo() {
        return mTBLAdvertisingIdInfo;
    }

    @Override
    public TBLCommonFeatures getCommonFeatures() {
        return mTBLCommonFeatures;
    }

    @Override
    public DebugController getDebugController() {
        return mDebugController;
    }

    @Override
    public ITBLDemand getDemandViewManager() {
        return mITBLDemand;
    }

    @Override
    public TBLEventsManager getEventsManager() {
        return mTBLEventsManager;
    }

    @Override
    public TBLGlobalUncaughtExceptionHandler getGlobalExceptionHandler() {
        return mGlobalExceptionHandler;
    }

    @Override
    public TBLMonitorHelper getMonitorHelper() {
        return mTBLMonitorHelper;
    }

    @Override
    public TBLNetworkManager getNetworkManager() {
        return mTBLNetworkManager;
    }

    @Override
    public TBLPublisherInfo getPublisherInfo() {
        return mTBLPublisherInfo;
    }

    @Override
    public TBLSessionHolder getSessionHolder() {
        return mTBLSessionHolder;
    }

    @Override
    public void init(TBLPublisherInfo tblPublisherInfo) {
        // Replaces any earlier publisher. Pages already built keep the reference they were given,
        // so only later pages and session-less event reports see the new value.
        mTBLPublisherInfo = tblPublisherInfo;
    }
}
