// Stand-in for Facebook Audience Network: an interstitial whose load ends in onError (no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && config.mListener != null) {
                config.mListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static final class InterstitialLoadAdConfigBuilder {
        private InterstitialAdListener mListener;

        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            mListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(mListener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        final InterstitialAdListener mListener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            mListener = listener;
        }
    }
}
