// Stand-in for the InMobi SDK: an empty banner view whose load ends in onAdLoadFailed (no fill).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {

    private BannerAdEventListener mListener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    public void setBannerSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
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
        removeAllViews();
    }
}
