// Stand-in for the InMobi SDK: init completes (posted) with no error; ads from it never fill.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {

    private static boolean sInitialized;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sInitialized = true;
            if (listener != null) {
                listener.onInitializationComplete(null);
            }
        });
    }

    public static boolean isSDKInitialized() {
        return sInitialized;
    }
}
