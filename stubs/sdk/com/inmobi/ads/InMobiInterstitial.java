// Stand-in for the InMobi SDK: an interstitial whose load ends in onAdLoadFailed (no fill).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {

    private final InterstitialAdEventListener mListener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> mListener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill()));
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        mListener.onAdDisplayFailed(this);
    }
}
