// Stand-in for the Appnext SDK: an interstitial whose load ends in the error callback (no ads).
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

    private OnAdError mOnAdError;
    private boolean mDestroyed;

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        mOnAdError = callback;
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void setMute(boolean mute) {
    }

    /**
     * Unlike the Appnext SDK, which requests an ad from its servers, loadAd here never fetches
     * one. It posts AppnextError.NO_ADS to the error callback on the main looper, and drops it if
     * destroy ran first or no callback is set.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && mOnAdError != null) {
                mOnAdError.adError(AppnextError.NO_ADS);
            }
        });
    }

    /**
     * Always false here, whereas the SDK reports true once an ad has loaded; showAd below shows
     * nothing.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
        mDestroyed = true;
    }
}
