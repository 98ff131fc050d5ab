// Stand-in for the feed SDK: device details the launcher sizes units by.
package com.cyratra.android.utils;

import android.content.Context;

public final class TBLSdkDetailsHelper {

    private TBLSdkDetailsHelper() {
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
