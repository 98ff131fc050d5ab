/*
 * Wraps a plugin object found at runtime and calls three of its methods by reflection: one
 * configures a WebView with a dark-mode flag, one enables an uncaught-click behavior and one
 * reports whether it is enabled. Method handles are looked up once at construction and then
 * invoked on the wrapped object for each call. Invocation failures are logged and swallowed, and
 * the getter falls back to false. The instance also listens for configuration and stops listening
 * after its first ready or error callback.
 */
package com.cyratra.android.plugins

import android.webkit.WebView
import com.cyratra.android.TBLWebView
import com.cyratra.android.global_components.TBLOnReadyListener
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.utils.TBLLogger
import java.lang.reflect.Method

class TBLAdxPlugin(
    serviceLoadedPlugin: Any,
    tblConfigManager: TBLConfigManager
) : TBLOnReadyListener {

    companion object {
        @JvmStatic
        val TAG: String = Companion::class.java.simpleName
    }

    private val taboolaAdxPlugin: Any = serviceLoadedPlugin
    private val configManager: TBLConfigManager = tblConfigManager
    private var configureWebViewMethod: Method? = null
    private var enableOpeningUncaughtClicksMethod: Method? = null
    private var getEnableOpeningUncaughtClicksMethod: Method? = null

    /**
     * Subscribing comes after the getMethod lookups, so if a lookup throws NoSuchMethodException
     * the constructor fails before this listener is subscribed.
     */
    init {
        // getMethod matches public methods only, and the parameter types must match exactly;
        // Boolean::class.java is the primitive boolean type, so a method taking a boxed Boolean
        // would not be found.
        configureWebViewMethod =
            serviceLoadedPlugin::class.java.getMethod(
                "configureWebView",
                WebView::class.java,
                Boolean::class.java
            )
        enableOpeningUncaughtClicksMethod =
            serviceLoadedPlugin::class.java.getMethod("enableOpeningUncaughtMLClicksInCCTab")
        getEnableOpeningUncaughtClicksMethod =
            serviceLoadedPlugin::class.java.getMethod("getEnableOpeningUncaughtMLClicksInCCTab")
        configManager.subscribeToConfigurationChanges(this)
    }

    fun addAdXRelatedConfigurationsToWebView(tblWebView: TBLWebView, isDarkMode: Boolean) {
        try {
            configureWebViewMethod?.invoke(taboolaAdxPlugin, tblWebView, isDarkMode)
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
        }
    }

    fun enableOpeningUncaughtMLClicksInCCTab() {
        try {
            enableOpeningUncaughtClicksMethod?.invoke(taboolaAdxPlugin)
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
        }
    }

    fun isOpeningUncaughtMLClicksInCCTabEnabled(): Boolean {
        return try {
            // If the call throws or returns null, the cast or invocation fails and the catch
            // returns false.
            getEnableOpeningUncaughtClicksMethod?.invoke(taboolaAdxPlugin) as Boolean
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
            false
        }
    }

    override fun onError(error: String?) {
        TBLLogger.e(TAG, error ?: "There was an error getting the configuration")
        // Unsubscribes on failure just as onReady does on success.
        configManager.unsubscribeFromConfigurationChanges(this)
    }

    override fun onReady() {
        // The config value is read but no action is taken on it
        if (configManager.getConfigValue("openMLUncaughtClicksInCCTab", false)) {
        }
        configManager.unsubscribeFromConfigurationChanges(this)
    }
}
