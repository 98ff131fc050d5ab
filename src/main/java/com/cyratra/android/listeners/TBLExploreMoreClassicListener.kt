package com.cyratra.android.listeners

/**
 * Listener for Taboola ExploreMore Classic unit callbacks.
 */
abstract class TBLExploreMoreClassicListener : TBLClassicListener() {

    /**
     * Called when Explore More is opened.
     */
    open fun exploreMoreDidOpen() {}

    /**
     * Called when Explore More is closed.
     */
    open fun exploreMoreDidClose() {}

    /**
     * Called when Explore More receives an error.
     */
    open fun exploreMoreDidReceiveError(error: String) {}
}
