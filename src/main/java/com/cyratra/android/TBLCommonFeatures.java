/*
 * Stores one version string, set through a chainable setter and returned unchanged.
 */
package com.cyratra.android;

public class TBLCommonFeatures {
    private String mMajorSdkVersion;

    public String getMajorSdkVersion() {
        // Null until setVersionName is called.
        return mMajorSdkVersion;
    }

    public TBLCommonFeatures setVersionName(String versionName) {
        mMajorSdkVersion = versionName;
        return this;
    }
}
