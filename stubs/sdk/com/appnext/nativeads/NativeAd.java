// Stand-in for the Appnext SDK: a native ad whose load ends in onError (no ads), so it has no content.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

public class NativeAd {

    private NativeAdListener mListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onError(this, new AppnextError(AppnextError.NO_ADS));
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public String getCTAText() {
        return null;
    }

    public String getIconURL() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getStoreRating() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public void downloadAndDisplayImage(Context context, ImageView imageView, String url) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void registerClickableViews(View view) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
    }
}
