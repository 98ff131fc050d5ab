// Stand-in for Facebook Audience Network: an empty banner view whose load ends in onError (no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && config.mListener != null) {
                config.mListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener mListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(mListener);
        }
    }

    public static final class AdViewLoadConfig {
        final AdListener mListener;

        AdViewLoadConfig(AdListener listener) {
            mListener = listener;
        }
    }
}
