// Stand-in for Facebook Audience Network: initialisation only marks the SDK as initialised.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private static boolean sInitialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
