package com.cyratra.android.plugins

import android.content.Context
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import com.cyratra.android.TBLClassicUnit
import com.cyratra.android.TBLWebView
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.monitor.TBLMonitorHelper
import com.cyratra.android.plugins.meta.TBLDemandViewCallback
import com.cyratra.android.plugins.meta.TBLMetaPlugin
import com.cyratra.android.tblweb.TBLWebViewManager
import com.cyratra.android.utils.TBLLogger
import java.util.HashMap
import java.util.ServiceLoader

/**
 * Holds at most one wrapper per plugin type; every accessor falls back to an empty string, empty
 * map, false or a no-op while that plugin is not loaded.
 */
open class TBLExternalPluginLoader(tblConfigManager: TBLConfigManager) {

    companion object {
        @JvmStatic
        val TAG: String = Companion::class.java.simpleName
    }

    private var taboolaMetaPlugin: TBLMetaPlugin? = null
    private var taboolaAdxPlugin: TBLAdxPlugin? = null
    private val configManager: TBLConfigManager = tblConfigManager
    private var serviceLoader: ServiceLoader<*>? = null

    fun getAudienceNetworkApplicationId(): String =
        taboolaMetaPlugin?.getAudienceNetworkApplicationId() ?: ""

    fun setAudienceNetworkApplicationId(audienceNetworkAppId: String) {
        taboolaMetaPlugin?.setAudienceNetworkApplicationId(audienceNetworkAppId)
    }

    fun enableOpeningUncaughtMLClicksInCCTab() {
        // No action is taken even when the AdX plugin is loaded
        if (taboolaAdxPlugin != null) {
        }
    }

    fun isOpeningUncaughtMLClicksInCCTabEnabled(): Boolean {
        // Reports false whether or not the AdX plugin is loaded
        if (taboolaAdxPlugin != null) {
            return false
        }
        return false
    }

    fun getAudienceNetworkBiddingToken(context: Context): String =
        taboolaMetaPlugin?.getAudienceNetworkBiddingToken(context) ?: ""

    /**
     * Without the Meta plugin the params are full parent width and content height, whatever the
     * parent is.
     */
    fun createWrapContentLayoutParamsBasedOnParentView(parentView: ViewParent?): ViewGroup.LayoutParams =
        taboolaMetaPlugin?.createWrapContentLayoutParamsBasedOnParentView(parentView)
            ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

    fun addAdXRelatedConfigurationsToWebView(webView: TBLWebView, isDarkMode: Boolean) {
        taboolaAdxPlugin?.addAdXRelatedConfigurationsToWebView(webView, isDarkMode)
    }

    /**
     * For a placement id of "abc" this returns "IMG_16_9_LINK#abc".
     */
    fun getDebugModePlacementId(placementId: String) = "IMG_16_9_LINK#${placementId}"

    fun removeMetaLayout(tblClassicUnit: TBLClassicUnit) {
        taboolaMetaPlugin?.removeMetaLayout(tblClassicUnit)
    }

    fun loadBannerAd(
        tblWebView: WebView?,
        thirdPartyDemandResponseParameters: String?,
        placementId: String?
    ) {

    }

    fun addUnitFetchRequest(tblClassicUnit: TBLClassicUnit) {
        // No action is taken even when the Meta plugin is loaded
        if (taboolaMetaPlugin != null) {
        }
    }

    fun removeUnitDemandAdLoadedListener(webViewHashCode: Int) {

    }

    fun setTBLDemandAdLoadedListener(
        webViewHashCode: Int,
        tblDemandViewCallback: TBLDemandViewCallback?,
        tblWebViewManager: TBLWebViewManager?
    ) {

    }

    /**
     * Indicates if Third Party Demand is initialized
     * @return - always false
     */
    fun isThirdPartyDemandInitialized(): Boolean {
        if (taboolaMetaPlugin != null) {
            return false
        }
        return false
    }

    /**
     * Indicates if Third Party Demand is enabled for the current placement
     * Returns false if the Meta plugin is not loaded
     * @return - true if Third Party Demand is enabled for the current placement
     */
    fun isThirdPartyDemandEnabledForPlacement(): Boolean {
       // Passes a fixed version string to the plugin rather than a value read at runtime.
       return taboolaMetaPlugin?.isThirdPartyDemandEnabledForPlacement("4.0.23") ?: false
    }

    /**
     * Enables Third Party Demand debug mode
     */
    fun enableThirdPartyDemandDebugMode() {
        taboolaMetaPlugin?.enableThirdPartyDemandDebugMode()
    }

    /**
     * Indicates if Third Party Demand debug mode is enabled
     * @return - true if Third Party Demand debug mode is enabled
     */
    fun isThirdPartyDemandDebugModeEnabled(): Boolean =
        taboolaMetaPlugin?.isThirdPartyDemandDebugModeEnabled() ?: false

    /**
     * Provides debug params for Third Party Demand if Third Party Demand debug mode is enabled
     *
     * @param publisherName - the publisher name
     * @return a map with debug parameters if debug is enabled, otherwise an empty map
     */

    fun getThirdPartyDemandDebugParameters(publisherName: String): HashMap<String, String> {
        // Both checks must pass, so debug parameters are sent only when demand is enabled for the
        // placement and debug mode is on.
        if (isThirdPartyDemandEnabledForPlacement() && isThirdPartyDemandDebugModeEnabled()) {
            return taboolaMetaPlugin?.getThirdPartyDemandDebugParameters(publisherName) ?: hashMapOf()
        }
        return hashMapOf()
    }

    /**
     * Returns the Third Party Demand RTB tag key parameters
     *
     * @return a map with the parameters
     */
    fun getThirdPartyDemandRtbTagKey(publisherName: String): HashMap<String, String> =
        taboolaMetaPlugin?.getThirdPartyDemandRtbTagKey(publisherName) ?: hashMapOf()

    /**
     * Returns the Third Party Demand RTB match key parameters
     *
     * @return a map with the parameters
     */
    fun getThirdPartyDemandRtbMatchKey(): HashMap<String, String> =
        taboolaMetaPlugin?.getThirdPartyDemandRtbMatchKey() ?: hashMapOf()

    fun shouldAddMetaTrcDebugParametersToFetchRequest(tblMonitorHelper: TBLMonitorHelper): Boolean {
        return false
    }

    /**
     * Unlike the Meta debug check above, this depends only on the monitor helper, not on whether
     * the Meta plugin is loaded.
     */
    fun shouldAddRtbTagKeyToFetchRequest(tblMonitorHelper: TBLMonitorHelper): Boolean = tblMonitorHelper.shouldAddTrcRtcMatchMetaNetwork()

    /**
     * Loading the same plugin type again replaces the earlier wrapper; the serviceLoader field
     * keeps only the most recent lookup.
     */
    fun loadPlugin(moduleName: TBLExternalPlugin, context: Context) {
        try {
            // Class.forName throws ClassNotFoundException when the plugin module is absent; the
            // catch below logs it at debug level and leaves the plugin fields unchanged.
            serviceLoader = ServiceLoader.load(
                Class.forName(moduleName.className)
            )
            // Only the first provider found is used; any further ones are ignored.
            val plugin = serviceLoader?.firstOrNull() ?: run {
                TBLLogger.d(TAG, "Plugin interface not found ${moduleName.className}")
                return
            }

            // The sealed class makes this when exhaustive, so adding a plugin type forces a new
            // branch here.
            when (moduleName) {
                is TBLExternalPlugin.TaboolaAdxPlugin -> {
                    // A constructor failure, such as a missing reflected method, is caught below
                    // and leaves the previous wrapper in place.
                    taboolaAdxPlugin = TBLAdxPlugin(plugin, configManager)
                }
                is TBLExternalPlugin.TaboolaMetaPlugin -> {
                    taboolaMetaPlugin = TBLMetaPlugin(plugin, context, configManager)
                }
            }
        } catch (e: Exception) {
            TBLLogger.d(TAG, e.localizedMessage)
        }
    }
}
