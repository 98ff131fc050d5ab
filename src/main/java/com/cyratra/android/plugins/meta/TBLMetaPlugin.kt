/*
 * Wraps a plugin object that is loaded at runtime and reached only through reflection, and exposes
 * its third-party demand features as typed Kotlin methods. Construction subscribes to
 * configuration changes, starts the plugin's initialization with a dynamic-proxy callback, then
 * looks up and caches the Method handles; a method missing during caching aborts construction.
 * Each wrapper invokes a cached handle, and on any exception, including a cast of a null result,
 * it logs and returns a fallback such as an empty string, false, an empty map or default layout
 * params. Classic units queued while initialization is pending are replayed once
 * onThirdPartyInitialization reports, and the configuration is handed to the plugin in onReady.
 */
package com.cyratra.android.plugins.meta

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import com.cyratra.android.TBLClassicUnit
import com.cyratra.android.Taboola
import com.cyratra.android.global_components.TBLOnReadyListener
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport
import com.cyratra.android.global_components.network.requests.kusto.TBLKustoRequest
import com.cyratra.android.plugins.meta.events.TBLDemandSupplyFeatureHandler
import com.cyratra.android.tblweb.TBLWebViewManager
import com.cyratra.android.utils.TBLExceptionUtils
import com.cyratra.android.utils.TBLLogger
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * The init block runs three steps in a fixed order: subscribe, start initialization, then cache
 * the Method handles. Only the caching step lets NoSuchMethodException escape, which is why the
 * constructor declares it.
 */
class TBLMetaPlugin @Throws(NoSuchMethodException::class) constructor(
    serviceLoadedPlugin: Any,
    context: Context,
    tblConfigManager: TBLConfigManager
) : TBLDemandInitCallback, TBLOnReadyListener {

    companion object {
        /**
         * Shared log tag for every message in this class, taken from the simple name of the
         * companion object's class.
         */
        @JvmStatic
        val TAG: String = Companion::class.java.simpleName
    }

    /**
     * Every reflective call targets this instance. Its runtime class is where getMethod looks up
     * the public methods by name and exact parameter types.
     */
    private val taboolaMetaPlugin: Any = serviceLoadedPlugin

    private val configManager = tblConfigManager

    /**
     * Holds units whose fetch waits for initialization. A lock-free concurrent queue lets
     * addUnitFetchRequest and the drain in onThirdPartyInitialization run without extra locking.
     */
    private val blockedClassicUnitFetchCalls = ConcurrentLinkedQueue<TBLClassicUnit>()

    /**
     * Keyed by WebView hash code. sendSupplyFeatureEvent reads entries and removeUnit deletes
     * them.
     */
    private val webViewManagers = ConcurrentHashMap<Int, TBLWebViewManager>()

    private val supplyFeatureHandler = TBLDemandSupplyFeatureHandler()

    /**
     * Three states: null means initialization has not reported yet, then true or false. Volatile
     * makes a write from the callback thread visible to later readers.
     */
    @Volatile
    private var didMetaInitializeSuccessfully: Boolean? = null

    // Cached reflection methods
    private var didAudienceNetworkInitializeMethod: Method? = null
    private var setAudienceNetworkApplicationIdMethod: Method? = null
    private var getAudienceNetworkBiddingTokenMethod: Method? = null
    private var getAudienceNetworkApplicationIdMethod: Method? = null
    private var enableThirdPartyDemandDebugModeMethod: Method? = null
    private var isThirdPartyDemandDebugModeEnabledMethod: Method? = null
    private var getThirdPartyDemandDebugParametersMethod: Method? = null
    private var getThirdPartyDemandRtbMatchMethod: Method? = null
    private var getThirdPartyDemandRtbTagMethod: Method? = null
    private var removeUnitMethod: Method? = null
    private var loadAudienceNetworkAdMethod: Method? = null
    private var onConfigReceivedMethod: Method? = null
    private var isThirdPartyEnabledForPlacementMethod: Method? = null
    private var createWrapContentLayoutParamsBasedOnParentViewMethod: Method? = null
    /**
     * Unlike the other handles, this one is filled in by setupEventsAndLogCallbacks, not by
     * cacheReflectionMethods.
     */
    private var setTBLMetaPluginCallbackMethod: Method? = null

    init {
        configManager.subscribeToConfigurationChanges(this)
        // Any failure here, such as the callback interface class not being found, is logged and
        // swallowed, so construction goes on to the caching step.
        initAudienceNetwork(context)
        // The caching runs after initialization has started, and any lookup that fails throws
        // NoSuchMethodException out of the constructor.
        cacheReflectionMethods()
    }

    @Throws(NoSuchMethodException::class)
    private fun cacheReflectionMethods() {
        didAudienceNetworkInitializeMethod = taboolaMetaPlugin.javaClass.getMethod("didAudienceNetworkInitialize")
        setAudienceNetworkApplicationIdMethod = taboolaMetaPlugin.javaClass.getMethod("setAudienceNetworkApplicationId", String::class.java)
        getAudienceNetworkBiddingTokenMethod = taboolaMetaPlugin.javaClass.getMethod("getAudienceNetworkBiddingToken", Context::class.java)
        getAudienceNetworkApplicationIdMethod = taboolaMetaPlugin.javaClass.getMethod("getAudienceNetworkApplicationId")
        enableThirdPartyDemandDebugModeMethod = taboolaMetaPlugin.javaClass.getMethod("enableThirdPartyDemandDebugMode")
        isThirdPartyDemandDebugModeEnabledMethod = taboolaMetaPlugin.javaClass.getMethod("isThirdPartyDemandDebugModeEnabled")
        getThirdPartyDemandDebugParametersMethod = taboolaMetaPlugin.javaClass.getMethod("getThirdPartyDemandDebugParameters", String::class.java)
        getThirdPartyDemandRtbMatchMethod = taboolaMetaPlugin.javaClass.getMethod("getThirdPartyDemandRtbMatchKey")
        getThirdPartyDemandRtbTagMethod = taboolaMetaPlugin.javaClass.getMethod("getThirdPartyDemandRtbTagKey", String::class.java)
        // Int::class.java is the primitive int type, so this lookup matches only a plugin method
        // declared with an int parameter, not an Integer one.
        removeUnitMethod = taboolaMetaPlugin.javaClass.getMethod("removeUnitFromDemandManager", Int::class.java)
        loadAudienceNetworkAdMethod = taboolaMetaPlugin.javaClass.getMethod("loadBannerAd", WebView::class.java, String::class.java, String::class.java)
        onConfigReceivedMethod = taboolaMetaPlugin.javaClass.getMethod("onConfigReceived", JSONObject::class.java)
        isThirdPartyEnabledForPlacementMethod = taboolaMetaPlugin.javaClass.getMethod("isThirdPartyEnabledForPlacement", String::class.java)
        createWrapContentLayoutParamsBasedOnParentViewMethod = taboolaMetaPlugin.javaClass.getMethod("createWrapContentLayoutParamsBasedOnParentView", ViewParent::class.java)
    }

    fun setTBLDemandAdLoadedListener(webViewHashCode: Int, tblDemandViewCallback: TBLDemandViewCallback, tblWebViewManager: TBLWebViewManager? = null) {
    }

    /**
     * Searches direct children only and returns the first one whose id matches. Nested views are
     * not visited, and it returns null when none matches.
     */
    private fun getMetaContainerInLayout(tblClassicUnit: TBLClassicUnit): View? {
        val count = tblClassicUnit.childCount
        for (i in 0 until count) {
            val view = tblClassicUnit.getChildAt(i)
            if (view.id == R.id.taboola_demand_meta) {
                return view
            }
        }
        return null
    }

    /**
     * There is no check for duplicates, so a unit added twice is fetched twice when the queue is
     * replayed.
     */
    fun addUnitFetchRequest(tblClassicUnit: TBLClassicUnit) {
        this.blockedClassicUnitFetchCalls.add(tblClassicUnit)
    }

    fun getAudienceNetworkApplicationId(): String {
        return try {
            // If the handle were null or the plugin returned null, the cast to String would throw.
            // The catch then logs the error and returns an empty string.
            getAudienceNetworkApplicationIdMethod?.invoke(taboolaMetaPlugin) as String
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            ""
        }
    }

    fun setAudienceNetworkApplicationId(audienceNetworkApplicationId: String) {
        try {
            setAudienceNetworkApplicationIdMethod?.invoke(taboolaMetaPlugin, audienceNetworkApplicationId)
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        }
    }

    fun getAudienceNetworkBiddingToken(context: Context): String {
        return try {
            getAudienceNetworkBiddingTokenMethod?.invoke(taboolaMetaPlugin, context) as String
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            return ""
        }
    }

    fun isThirdPartyDemandInitialized(): Boolean {
        // Both null (no report yet) and false give false, so only a successful report counts.
        return didMetaInitializeSuccessfully == true
    }

    fun isThirdPartyDemandEnabledForPlacement(majorSdkVersion: String): Boolean {
        return try {
            // A null result fails the non-null Boolean cast, and the catch turns that into false.
            isThirdPartyEnabledForPlacementMethod?.invoke(taboolaMetaPlugin, majorSdkVersion) as Boolean
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            false
        }
    }

    fun loadAudienceNetworkAd(tblWebView: WebView, thirdPartyDemandResponseParameters: String, placementId: String) {
        try {
            // The safe call skips the invocation silently when the handle is null. Only exceptions
            // thrown by the invoke itself are logged.
            loadAudienceNetworkAdMethod?.invoke(taboolaMetaPlugin, tblWebView, thirdPartyDemandResponseParameters, placementId)
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        }
    }

    fun removeUnit(webViewHashCode: Int) {
        try {
            removeUnitMethod?.invoke(taboolaMetaPlugin, webViewHashCode)
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        } finally {
            // Runs in finally, so the manager entry is dropped even when the plugin call throws.
            webViewManagers.remove(webViewHashCode)
        }
    }

    /**
     * Removes at most one view, the first direct child that getMetaContainerInLayout finds. A unit
     * without such a child is left untouched.
     */
    fun removeMetaLayout(tblClassicUnit: TBLClassicUnit) {
        val container = getMetaContainerInLayout(tblClassicUnit)
        container?.let {
            tblClassicUnit.removeView(it)
        }
    }

    fun getThirdPartyDemandRtbMatchKey(): HashMap<String, String> {
        return try {
            // The safe cast yields null for any result that is not a HashMap, for example another
            // Map implementation, and the elvis operator then returns an empty map instead of
            // throwing.
            getThirdPartyDemandRtbMatchMethod?.invoke(taboolaMetaPlugin) as? HashMap<String, String>
                ?: hashMapOf()
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            hashMapOf()
        }
    }

    fun getThirdPartyDemandRtbTagKey(publisherName: String): HashMap<String, String> {
        return try {
            getThirdPartyDemandRtbTagMethod?.invoke(taboolaMetaPlugin, publisherName) as? HashMap<String, String>
                ?: hashMapOf()
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            hashMapOf()
        }
    }

    fun enableThirdPartyDemandDebugMode() {
        try {
            enableThirdPartyDemandDebugModeMethod?.invoke(taboolaMetaPlugin)
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        }
    }

    fun isThirdPartyDemandDebugModeEnabled(): Boolean {
        return try {
            isThirdPartyDemandDebugModeEnabledMethod?.invoke(taboolaMetaPlugin) as Boolean
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            false
        }
    }

    fun getThirdPartyDemandDebugParameters(publisherName: String): HashMap<String, String> {
        return try {
            getThirdPartyDemandDebugParametersMethod?.invoke(taboolaMetaPlugin, publisherName) as? HashMap<String, String>
                ?: hashMapOf()
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            hashMapOf()
        }
    }

    fun createWrapContentLayoutParamsBasedOnParentView(parentView: ViewParent?): ViewGroup.LayoutParams {
        return try {
            // parentView may be null and is passed through unchanged. A null result fails the cast
            // and falls into the catch.
            createWrapContentLayoutParamsBasedOnParentViewMethod?.invoke(taboolaMetaPlugin, parentView) as ViewGroup.LayoutParams
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
            // Fallback layout params are full width and wrap-content height.
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun initAudienceNetwork(context: Context) {
        try {
            // Create dynamic proxy for the callback interface
            val callbackInterfaceClass = Class.forName("com.cyratra.taboola_meta.TaboolaMetaDemandInitCallback")
            // The proxy implements the interface loaded by name above. Calls to
            // onThirdPartyInitialization get Unit back, and any other method, including Object
            // methods such as toString, gets null.
            val proxyCallback = Proxy.newProxyInstance(
                callbackInterfaceClass.classLoader,
                arrayOf(callbackInterfaceClass)
            ) { _, method, args ->
                when (method.name) {
                    "onThirdPartyInitialization" -> {
                        val value = args?.getOrNull(0) as? Boolean
                        Unit
                    }
                    else -> null
                }
            }

            // This lookup uses the reflected interface as the parameter type, so it matches only
            // if the plugin declares exactly that interface for the callback.
            val initAudienceNetworkMethod = taboolaMetaPlugin.javaClass.getMethod(
                "initAudienceNetwork",
                Context::class.java,
                callbackInterfaceClass,
                String::class.java
            )
            // Passes the context, the proxy callback and a fixed string literal, in the order of
            // the parameter types used in the lookup above.
            initAudienceNetworkMethod.invoke(
                taboolaMetaPlugin,
                context,
                proxyCallback,
                "4.0.23"
            )
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        }
    }

    private fun sendKustoEvent(message: String) {
        try {
            // Both networkManager and kustoHandler are nullable here. When either is missing, no
            // report is built.
            val kustoHandler = Taboola.getTBLImpl().networkManager?.kustoHandler
            if (kustoHandler != null) {
                val kustoInfo: TBLKustoRequest = TBLGlobalMessageKustoReport(message)
            }
        } catch (e: Exception) {
            TBLLogger.e(TAG, "Failed to send Kusto event: ${TBLExceptionUtils.getErrorMessage(e)}")
        }
    }


    private fun sendSupplyFeatureEvent(webViewHashCode: Int, eventType: String, value: String, message: String) {
        try {
            // Looks up the manager by WebView hash code. A missing entry logs at debug level
            // instead of failing.
            val webViewManager = webViewManagers[webViewHashCode]
            webViewManager?.let {
            } ?: run {
                TBLLogger.d(TAG, "TBLWebViewManager not found for webViewHashCode: $webViewHashCode")
            }
        } catch (e: Exception) {
            TBLLogger.e(TAG, "Failed to send supply feature event: ${TBLExceptionUtils.getErrorMessage(e)}")
        }
    }

    /**
     * Dispatches on the name of the invoked method, in the shape of a proxy invocation handler
     * with the view callback bound as its first argument. Handled names return Unit and unknown
     * names return null.
     */
    private fun demandAdLoadedHandler(
        tblDemandViewCallback: TBLDemandViewCallback,
        proxy: Any?,
        method: Method,
        args: Array<out Any?>?
    ): Any? {
        return when (method.name) {
            "onAdLoadedFailure" -> {
                val failureMessage = args?.getOrNull(0) as? String
                // A missing or non-String first argument is passed on as an empty string, so the
                // callback never receives null.
                tblDemandViewCallback.onAdLoadedFailure(failureMessage ?: "")
                Unit
            }
            "onAdLoadedSuccessfully" -> {
                val adView = args?.getOrNull(0) as? View
                Unit
            }
            "onThirdPartyDemandLostAuction" -> {
                tblDemandViewCallback.onThirdPartyDemandLostAuction()
                Unit
            }
            "onAdClicked" -> {
                val clickValue = args?.getOrNull(0) as? String
                Unit
            }
            "onAdVisible" -> {
                Unit
            }
            else -> null
        }
    }

    /**
     * Registers a second proxy through which the plugin can send events and log lines. The handle
     * found here is stored in setTBLMetaPluginCallbackMethod before it is invoked.
     */
    private fun setupEventsAndLogCallbacks() {
        try {
            // Create dynamic proxy for the plugin callback interface
            val callbackInterfaceClass = Class.forName("com.cyratra.taboola_meta.TaboolaMetaPluginCallback")
            val proxyCallback = Proxy.newProxyInstance(
                callbackInterfaceClass.classLoader,
                arrayOf(callbackInterfaceClass)
            ) { _, method, args ->
                when (method.name) {
                    "sendKustoEvent" -> {
                        val message = args?.getOrNull(0) as? String
                        null
                    }
                    "sendSupplyFeatureEvent" -> {
                        val webViewHashCode = args?.getOrNull(0) as? Int
                        val eventType = args?.getOrNull(1) as? String
                        val value = args?.getOrNull(2) as? String
                        val message = args?.getOrNull(3) as? String
                        null
                    }
                    "sendLog" -> {
                        // Missing or non-String arguments fall back to this class's tag and to
                        // VERBOSE level.
                        val tag = args?.getOrNull(0) as? String ?: TAG
                        val logLevel = args?.getOrNull(1) as? String ?: "VERBOSE"
                        val message = args?.getOrNull(2) as? String

                        // Null or blank messages are dropped, and the handler returns null without
                        // logging anything.
                        if (message.isNullOrBlank()) {
                            null
                        } else {
                            // Unrecognized levels fall through to verbose. For example, ("X",
                            // "TRACE", "hi") ends up as TBLLogger.v("X", "hi").
                            when (logLevel) {
                                "VERBOSE" -> TBLLogger.v(tag, message)
                                "DEBUG" -> TBLLogger.d(tag, message)
                                "INFO" -> TBLLogger.i(tag, message)
                                "WARN" -> TBLLogger.w(tag, message)
                                "ERROR" -> TBLLogger.e(tag, message)
                                else -> TBLLogger.v(tag, message)
                            }
                            Unit
                        }
                    }
                    else -> null
                }
            }

            setTBLMetaPluginCallbackMethod = taboolaMetaPlugin.javaClass.getMethod(
                "setTBLMetaPluginCallback",
                callbackInterfaceClass
            )
            setTBLMetaPluginCallbackMethod?.invoke(taboolaMetaPlugin, proxyCallback)
        } catch (e: Exception) {
            TBLLogger.e(TAG, "Failed to setup plugin callback: ${TBLExceptionUtils.getErrorMessage(e)}")
        }
    }

    /**
     * The queued units are drained one by one into a list, and each is fetched once. A fetch
     * that re-queues a unit therefore lands in the emptied queue and is not replayed in this pass.
     * Each call only replays whatever is queued at that moment, so a queue that is already empty
     * is a no-op.
     */
    override fun onThirdPartyInitialization(didInitialize: Boolean) {
        // The flag is written before the replay, so a replayed fetch that reads
        // isThirdPartyDemandInitialized already sees the reported outcome.
        didMetaInitializeSuccessfully = didInitialize
        // poll returns null once the queue is empty, and that null ends the generated sequence.
        val blocked = generateSequence { blockedClassicUnitFetchCalls.poll() }.toList()
        blocked.forEach {
            it.fetchContent()
        }
    }

    override fun onReady() {
        // Unsubscribing first makes this a one-shot handoff, so later configuration changes are
        // not forwarded to the plugin.
        configManager.unsubscribeFromConfigurationChanges(this)
        try {
            // The current configuration goes to the plugin's onConfigReceived, which was looked up
            // with a JSONObject parameter. Failures are only logged.
            onConfigReceivedMethod?.invoke(taboolaMetaPlugin, configManager.getConfiguration())
        } catch (e: Exception) {
            TBLLogger.e(TAG, TBLExceptionUtils.getErrorMessage(e))
        }
    }

    /**
     * On error the subscription is dropped as well, but the plugin never receives a configuration.
     */
    override fun onError(error: String?) {
        configManager.unsubscribeFromConfigurationChanges(this)
    }
}
