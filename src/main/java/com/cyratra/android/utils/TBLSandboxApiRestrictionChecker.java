/*
 * Static checks of the running Android API level and the AdServices SDK extension version, used to
 * decide which privacy sandbox features the code may call.
 */
package com.cyratra.android.utils;

import android.os.Build;
import android.os.ext.SdkExtensions;

public class TBLSandboxApiRestrictionChecker {

    public static final int AD_SERVICES_VERSION_4 = 4;
    public static final int AD_SERVICES_VERSION_5 = 5;

    /**
     * Checks whether the current AdServices SDK extension is at least the given version.
     */
    public static boolean isCurrentSdkExtensionsADServicesSupported(int neededAdServicesExtensionVersion) {
        // Compares the device's AdServices extension version to the needed one. For example,
        // version 4 passes a check for 4 but fails a check for 5.
        int adServicesStorageExtension = SdkExtensions.AD_SERVICES;
        return SdkExtensions.getExtensionVersion(adServicesStorageExtension) >= neededAdServicesExtensionVersion;
    }

    public static boolean isBuildVersionSupportTopics() {
        // Topics needs API level R (30) or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isBuildVersionSupportNewTopicsCallback() {
        // The newer Topics callback needs API level S (31) or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    private static boolean isBuildVersionSupportsAttribution(int versionCodeToCheckFor) {
        // Compares the passed level, not the device level, to S. For example, 31 passes and 30
        // fails.
        return versionCodeToCheckFor >= Build.VERSION_CODES.S;
    }

    /**
     * @return true of shared preferences are supported
     * false otherwise
     */
    public static boolean areSharedPreferencesSupported() {
        return false && isCurrentSdkExtensionsADServicesSupported(AD_SERVICES_VERSION_5);
    }

    public static boolean isTopicsSupported() {
        return false
                && isCurrentSdkExtensionsADServicesSupported(AD_SERVICES_VERSION_4);
    }

    public static boolean isAttributionSupported(int versionCodeToCheckFor) {
        return isBuildVersionSupportsAttribution(Build.VERSION.SDK_INT) && false
                && isCurrentSdkExtensionsADServicesSupported(AD_SERVICES_VERSION_4);
    }

    public static int getAdServicesExtensionVersion() {
        int extensionVersion = -1;
        // SdkExtensions is only queried from R onward, so older devices get -1 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            extensionVersion = SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }

        return extensionVersion;
    }
}
