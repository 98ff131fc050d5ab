// Stand-in for the Appnext SDK: an empty banner view whose load ends in onError (no ads).
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {

    private BannerListener mListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the Appnext SDK, this loadAd ignores the request and never fetches a banner, so the
     * view stays empty. It posts onError with NO_ADS on the main looper, unless destroy has
     * already cleared the listener.
     */
    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onError(new AppnextError(AppnextError.NO_ADS));
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
