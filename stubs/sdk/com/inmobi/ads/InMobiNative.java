// Stand-in for the InMobi SDK: a native ad whose load ends in onAdLoadFailed (no fill), so it has no content.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {

    private NativeAdEventListener mListener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill());
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCtaText() {
        return null;
    }

    public float getAdRating() {
        return 0f;
    }

    public String getAdDescription() {
        return null;
    }
}
