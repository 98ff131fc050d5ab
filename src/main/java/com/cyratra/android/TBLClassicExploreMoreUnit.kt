/*
 * Specializes TBLClassicUnit for Explore More. Each constructor dependency is forwarded to the
 * base class, along with a fixed false argument and the custom segment lowercased with
 * Locale.ROOT, which keeps the lowercasing independent of the device locale. The unit tags itself
 * with an isExploreMore extra property. It also keeps two flags, didLoad and didShow, which
 * callers read and reset through plain getters and setters.
 */
package com.cyratra.android

import android.content.Context
import android.util.Log
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.monitor.TBLMonitorHelper
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.global_components.session.TBLSessionHolder
import com.cyratra.android.listeners.TBLExploreMoreClassicListener
import com.cyratra.android.plugins.TBLExternalPluginLoader
import com.cyratra.android.tblweb.TBLWebViewPreloader
import java.util.Locale

/**
 * Used for internal purposes.
 * Explore More specific classic unit.
 */
internal class TBLClassicExploreMoreUnit(
    context: Context,
    tblClassicFetchManager: TBLClassicFetchManager,
    tblExploreMoreClassicListener: TBLExploreMoreClassicListener?,
    tblNetworkManager: TBLNetworkManager,
    tblConfigManager: TBLConfigManager,
    tblPublisherInfo: TBLPublisherInfo,
    tblAdvertisingIdInfo: TBLAdvertisingIdInfo,
    tblMonitorHelper: TBLMonitorHelper,
    sessionHolder: TBLSessionHolder,
    tblARAHandler: TBLARAHandler,
    tblABTestAllocator: TBLABTestAllocator,
    tblWebViewPreloader: TBLWebViewPreloader,
    tblExternalPluginLoader: TBLExternalPluginLoader,
    customSegment: String? = null
) : TBLClassicUnit(
    context,
    tblClassicFetchManager,
    tblExploreMoreClassicListener,
    tblNetworkManager,
    tblConfigManager,
    tblPublisherInfo,
    tblAdvertisingIdInfo,
    tblMonitorHelper,
    sessionHolder,
    tblARAHandler,
    tblABTestAllocator,
    tblWebViewPreloader,
    false,
    tblExternalPluginLoader,
    customSegment?.lowercase(Locale.ROOT)
) {

    private val TAG = "TBLClassicExploreMoreUnit"

    /**
     * Set to true by dispatchLoadSuccessful; only setDidLoad can clear it again.
     */
    private var didLoad:Boolean =false

    /**
     * Changes only through setDidShow; nothing else in this class writes it.
     */
    private var didShow: Boolean =false

    init {
        // The anonymous HashMap subclass fills itself in its own init block, so the map passed on
        // holds the single entry isExploreMore=true.
        setUnitExtraProperties(object : HashMap<String, String>() {
            init {
                put("isExploreMore", "true")
            }
        })

        // Checks the raw parameter, not the lowercased copy, so a null, empty or whitespace-only
        // segment only logs a warning and the unit is still built.
        if (customSegment.isNullOrBlank()) {
            Log.w(TAG, "A custom segment was not provided for the Explore More unit")
        }
    }

    private fun sendLoadAdSuccessEventToKusto() {
    }

    override fun dispatchLoadSuccessful() {
        if(!mHasDispatchedLoadEvent) {
        }
        // Set on every call, whatever the value of mHasDispatchedLoadEvent.
        this.didLoad = true
    }

    fun getDidLoad(): Boolean {
        return this.didLoad
    }

    fun setDidLoad(didLoad: Boolean) {
        this.didLoad = didLoad
    }

    fun getDidShow(): Boolean {
        return this.didShow
    }

    fun setDidShow(didShow: Boolean): Unit {
        this.didShow = didShow
    }

    override fun sendLoadAdFailEventToKusto(loadAdFailReason: String?) {
    }

    fun getTblExploreMoreClassicListener(): TBLExploreMoreClassicListener? {
        // The safe cast yields null both when no listener was supplied and when the stored
        // listener is not a TBLExploreMoreClassicListener.
        return getTBLClassicListener() as? TBLExploreMoreClassicListener
    }
}
