/*
 * A banner form of the classic unit view: it fetches content unless a config kill switch is on,
 * re-fetches on a main-thread timer after each load, and sizes its first child to a fixed 320x50
 * CSS-pixel box. fetchContent re-reads config and sets isFetching. The load callbacks clear that
 * flag and may post refreshRunnable, which calls fetchContent again, so the loop runs while the
 * interval is positive. Hiding or detaching the view cancels the pending refresh. Most inherited
 * setup methods are overridden with error-level deprecation and only delegate to super, so calls
 * made through this type fail to compile.
 */
package com.cyratra.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.global_components.network.requests.kusto.TBLBannerKustoReport
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.tblweb.TBLWebUnit
import com.cyratra.android.utils.TBLLogger
import com.cyratra.android.utils.TBLVisibilityUtil

import java.util.concurrent.TimeUnit

import kotlin.math.abs

@OptIn(ExperimentalTaboolaApi::class)
class TBLClassicBannerUnit : TBLClassicUnit, TBLOnWebViewClickListener {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private val TAG = this.javaClass.simpleName
    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread whichever thread posts
     * it.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * One stored instance, so every removeCallbacks call can find and cancel the runnable posted
     * by scheduleAutoRefresh.
     */
    private val refreshRunnable = Runnable {
        TBLLogger.d(TAG, "Auto-refreshing banner content.")
        fetchContent()
    }

    /**
     * Set in every constructor, either from the shared Taboola implementation or injected.
     */
    private val networkManager: TBLNetworkManager
    private var configManager: TBLConfigManager
    /**
     * Refresh period in seconds; zero or less means no refresh is scheduled. The current value is
     * passed as the default to the config lookup on each fetch.
     */
    private var bannerAutoRefreshIntervalSeconds: Int = 0
    /**
     * Refreshed from config on every fetchContent; when true, the fetch is skipped.
     */
    private var isBannerKillSwitchEnabled: Boolean = false
    /**
     * True from a fetchContent that goes ahead until the next load callback.
     * dispatchLoadSuccessful uses it to decide whether to schedule a refresh.
     */
    private var isFetching: Boolean = false
    /**
     * Position of the last ACTION_DOWN, in the event's pixel coordinates; used as the origin for
     * drag deltas.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * Claims a MOVE once the drag since DOWN is more than 5 px vertically and more vertical than
     * horizontal. Example: down at (10,10), move to (12,20) gives deltaY 10 > 5 and > 2, so it
     * intercepts. A move to (30,14) gives deltaY 4, so the child keeps it. Once it returns true,
     * later events go to this view's onTouchEvent and the child gets ACTION_CANCEL.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.x
            touchDownY = event.y
            // DOWN is never intercepted, so the child WebView still sees the start of every
            // gesture, which taps depend on.
            return false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val deltaY = abs(event.y - touchDownY)
            val deltaX = abs(event.x - touchDownX)

            // Take over mostly vertical drags instead of passing them to the WebView
            if (deltaY > 5 && deltaY > deltaX) {
                return true
            }
        }
        return false
    }

    override fun onWebViewClick() {
    }

    /**
     * Inflation constructor; the managers come from the shared Taboola implementation.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Registers this unit for WebView click callbacks, which arrive in onWebViewClick.
        subscribeToOnWebViewClickListener(this)
        val tblImpl = Taboola.getTBLImpl()
        networkManager = tblImpl.getNetworkManager()
        configManager = tblImpl.loadAndGetConfigManager()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        subscribeToOnWebViewClickListener(this)
        val tblImpl = Taboola.getTBLImpl()
        networkManager = tblImpl.getNetworkManager()
        configManager = tblImpl.loadAndGetConfigManager()
    }

    /**
     * Takes the managers directly rather than from the shared Taboola implementation.
     */
    constructor(
        context: Context,
        tblNetworkManager: TBLNetworkManager,
        tblConfigManager: TBLConfigManager,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        subscribeToOnWebViewClickListener(this)
        networkManager = tblNetworkManager
        configManager = tblConfigManager
    }

    /**
     * Config is read again on every call, including each timed refresh, so kill-switch and
     * interval changes apply from the next fetch. When the switch is on, the method returns this
     * without setting isFetching and schedules nothing, so the refresh loop stops there.
     */
    override fun fetchContent(): TBLClassicUnit {
        getBannerParamsFromConfig()
        if (!isBannerKillSwitchEnabled) {
            isFetching = true
            return super.fetchContent()
        } else {
            TBLLogger.d(TAG, "Banner kill switch is ON. Skipping content fetch.")
            return this
        }
    }

    /**
     * Hiding cancels the pending refresh. Making the view visible again does not reschedule; only
     * a later load callback does.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == INVISIBLE || visibility == GONE) {
            refreshHandler.removeCallbacks(refreshRunnable)
        }
    }

    /**
     * A failure schedules a retry after the same interval whatever the visibility or isFetching
     * state, so failed loads keep retrying while the interval is positive.
     */
    override fun dispatchLoadFailed(description: String?) {
        super.dispatchLoadFailed(description)
        isFetching = false
        scheduleAutoRefresh()
    }

    /**
     * Checks the declared height, converted to CSS pixels, against 50. It always resizes the
     * child, and schedules the next refresh only for a load that followed fetchContent.
     */
    override fun dispatchLoadSuccessful() {
        super.dispatchLoadSuccessful()
        val adUnitHeight = TBLVisibilityUtil.convertToCssPixel(layoutParams.height)
        // Only logs; a mismatched height is not corrected here.
        if (isHeightOutOfTolerance(adUnitHeight)) {
            TBLLogger.d(TAG, "The height of the banner content $adUnitHeight does not match the declared banner height (50).")
        }
        // Runs after every successful load, so content that replaced or re-laid out the child is
        // forced back to 320x50.
        updateWebViewLayoutParams()

        // Both conditions are needed. A load not started by fetchContent, or one finishing while
        // hidden, ends the refresh loop until fetchContent is called again.
        if (isFetching) {
            if (visibility == VISIBLE) {
                scheduleAutoRefresh()
            }
        }
        // Cleared on every success, so a later load not started by fetchContent cannot schedule a
        // refresh.
        isFetching = false
    }

    /**
     * Example: an interval of 30 gives 30000 ms.
     */
    private fun getAutoRefreshIntervalInMillis(): Long {
        return TimeUnit.SECONDS.toMillis(bannerAutoRefreshIntervalSeconds.toLong())
    }

    /**
     * Passing the current fields as defaults keeps the last known values when the config lookup
     * falls back to its default.
     */
    private fun getBannerParamsFromConfig() {
        isBannerKillSwitchEnabled =
            configManager.getConfigValue("bannerKillSwitch", isBannerKillSwitchEnabled)
        bannerAutoRefreshIntervalSeconds =
            configManager.getConfigIntValueWithDoubleFallback("bannerAutoRefreshInterval", bannerAutoRefreshIntervalSeconds)
    }

    /**
     * Accepts 48 to 52 inclusive. Example: 53 gives |3| > 2, so it is out of tolerance; 52 gives
     * 2, so it is within.
     */
    private fun isHeightOutOfTolerance(adUnitHeightDp: Int): Boolean {
        return abs(adUnitHeightDp - 50) > 2
    }

    /**
     * The removal always happens first, so at most one refresh is pending. A success followed by a
     * failure replaces the timer rather than queuing two. With an interval of 0, any earlier
     * pending refresh is still cancelled.
     */
    private fun scheduleAutoRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable)

        if (bannerAutoRefreshIntervalSeconds > 0) {
            val intervalMs = getAutoRefreshIntervalInMillis()
            TBLLogger.d(TAG, "Scheduling banner auto-refresh in $intervalMs ms.")
            refreshHandler.postDelayed(refreshRunnable, intervalMs)
        }
    }

    /**
     * Cancelled on detach so no fetch fires after the view leaves the window, and the main-thread
     * queue stops holding the runnable, which captures this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    private fun sendKustoEventForBanner(bannerStatus: TBLBannerStatus, failReason: String? = null) {
        val report = TBLBannerKustoReport(bannerStatus.eventName, failReason)
        networkManager.getKustoHandler()
    }

    /**
     * The colour resource is resolved against this view's context, so the light or dark value
     * follows that context's resources.
     */
    private fun setBannerBackgroundColor() {
        val color = if (isDarkModeEnabled()) R.color.tbl_color_background_banner_dark
        else R.color.tbl_color_background_banner_light
        setBackgroundColor(ContextCompat.getColor(context, color))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The params are changed in place and then assigned back, because setLayoutParams is what
     * requests a new layout.
     */
    private fun updateBannerView() {
        layoutParams.let {
            it.width = LayoutParams.MATCH_PARENT
            it.height = LayoutParams.WRAP_CONTENT
            layoutParams = it
        }
    }

    /**
     * Treats child 0 as the WebView. It converts 320x50 CSS pixels to device pixels, centres the
     * child, hides its vertical scroll bar, and only logs a warning when there is no child.
     */
    private fun updateWebViewLayoutParams() {
        getChildAt(0)?.let {
            val width = TBLVisibilityUtil.convertCssPixelToPixel(320)
            val height = TBLVisibilityUtil.convertCssPixelToPixel(50)
            with(it) {
                // Inside with(it), layoutParams and isVerticalScrollBarEnabled refer to the child,
                // not to this unit.
                val params = layoutParams
                params.width = width
                params.height = height
                (params as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
                layoutParams = params
                isVerticalScrollBarEnabled = false
            }
        } ?: run {
            TBLLogger.w(TAG, "updateWebView failed: WebView child not found at index 0.")
        }
    }

    /**
     * Unlike the overrides below, this one does not delegate, so the progress bar is never shown
     * from this type.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun showProgressBar() = Unit

    /**
     * Error-level deprecation blocks only source calls on this type. Calls through a
     * TBLClassicUnit reference still compile and reach super.clear().
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun clear() {
        super.clear()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun clearTBLWebInstance() {
        super.clearTBLWebInstance()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun invalidateWebView(webView: WebView?) {
        super.invalidateWebView(webView)
    }

    /**
     * The framework calls this through View references, so it still runs at runtime and returns
     * the inherited answer.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun canScrollVertically(direction: Int): Boolean {
        return super.canScrollVertically(direction)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun overrideViewId(viewId: String?) {
        super.overrideViewId(viewId)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun overrideOrganicContentClick() {
        super.overrideOrganicContentClick()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun updateContent() {
        super.updateContent()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getTextZoom(): Int {
        return super.getTextZoom()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getTemplateJS(): TemplateJS? {
        return super.getTemplateJS()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getTBLWebView(): TBLWebView? {
        return super.getTBLWebView()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getTBLWebUnit(): TBLWebUnit? {
        return super.getTBLWebUnit()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getShouldKeepViewId(): Boolean {
        return super.getShouldKeepViewId()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getProgressBarEnabled(): Boolean? {
        return super.getProgressBarEnabled()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getAutoResizeHeight(): Boolean? {
        return super.getAutoResizeHeight()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getPublisherName(): String? {
        return super.getPublisherName()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getPlacement(): String? {
        return super.getPlacement()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getPageUrl(): String? {
        return super.getPageUrl()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getPageType(): String? {
        return super.getPageType()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getPageId(): String? {
        return super.getPageId()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getOptionalWidgetStyle(): String? {
        return super.getOptionalWidgetStyle()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getMode(): String? {
        return super.getMode()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getInterceptScroll(): Boolean {
        return super.getInterceptScroll()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getFramework(): String? {
        return super.getFramework()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    @TBLScrollEnabledApi
    override fun getScrollEnabled(): Boolean {
        return super.getScrollEnabled()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun getTargetType(): String? {
        return super.getTargetType()
    }

    /**
     * Calls through the base type still reach the inherited refresh, which runs alongside this
     * unit's own timer.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun refresh(pageRefresh: Boolean) {
        super.refresh(pageRefresh)
    }

    /**
     * Delegates to super and returns its result unchanged, so chained calls continue on whatever
     * the base returns.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun reset(): TBLClassicUnit {
        return super.reset()
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun resizeWidget(serialHeightNumber: Int, heightPx: Int) {
        super.resizeWidget(serialHeightNumber, heightPx)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun suppressAd(itemId: String?, reason: String?) {
        super.suppressAd(itemId, reason)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setAction(actionType: Int, data: String?): TBLClassicUnit {
        return super.setAction(actionType, data)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setMediatedVia(mediatedVia: String?): TBLClassicUnit {
        return super.setMediatedVia(mediatedVia)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setPublisherName(publisherName: String?): TBLClassicUnit {
        return super.setPublisherName(publisherName)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setPlacement(newPlacement: String?): TBLClassicUnit {
        return super.setPlacement(newPlacement)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setPlacementType(placementType: Int) {
        super.setPlacementType(placementType)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setPageUrl(newPageUrl: String?): TBLClassicUnit {
        return super.setPageUrl(newPageUrl)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setUserId(userId: String?): TBLClassicUnit {
        return super.setUserId(userId)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarEnabled(isEnabled: Boolean?): TBLClassicUnit {
        return super.setProgressBarEnabled(isEnabled)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setAutoResizeHeight(shouldAutoResizeHeight: Boolean?): TBLClassicUnit {
        return super.setAutoResizeHeight(shouldAutoResizeHeight)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarDuration(duration: Float): TBLClassicUnit {
        return super.setProgressBarDuration(duration)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarColor(progressColor: Int): TBLClassicUnit {
        return super.setProgressBarColor(progressColor)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setTextZoom(textZoom: Int): TBLClassicUnit {
        return super.setTextZoom(textZoom)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setTemplateJS(templateJS: TemplateJS?) {
        super.setTemplateJS(templateJS)
    }

    /**
     * Carries both the scroll opt-in annotation and error deprecation, so direct use on this type
     * fails compilation even with the opt-in.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    @TBLScrollEnabledApi
    override fun setScrollEnabled(isScrollEnabled: Boolean): TBLClassicUnit {
        return super.setScrollEnabled(isScrollEnabled)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setTargetType(newTargetType: String?): TBLClassicUnit {
        return super.setTargetType(newTargetType)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun mlRequestsUnitTypeChange(
        placementType: Int,
        placementName: String?,
        height: Int
    ) {
        super.mlRequestsUnitTypeChange(placementType, placementName, height)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun updateAction(actionType: Int, actionString: String?) {
        super.updateAction(actionType, actionString)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setOptionalWidgetStyle(newCSSStyle: String?): TBLClassicUnit {
        return super.setOptionalWidgetStyle(newCSSStyle)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setPageType(newPageType: String?): TBLClassicUnit {
        return super.setPageType(newPageType)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setMode(newMode: String?): TBLClassicUnit {
        return super.setMode(newMode)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setFramework(framework: String?) {
        super.setFramework(framework)
    }

    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setInterceptScroll(interceptScroll: Boolean) {
        super.setInterceptScroll(interceptScroll)
    }

    /**
     * Blocks setting a classic listener through this type; the base still receives one when called
     * through TBLClassicUnit.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setTBLClassicListener(tblClassicListener: TBLClassicListener?): TBLClassicUnit {
        return super.setTBLClassicListener(tblClassicListener)
    }

    /**
     * A String argument on this type resolves to this overload and fails to compile;
     * View.setTag(Object) with other argument types is not covered by this deprecation.
     */
    @Deprecated("Not available for Banner unit", level = DeprecationLevel.ERROR)
    override fun setTag(tag: String): TBLClassicUnit {
        return super.setTag(tag)
    }
}
