/*
 * Maps a supply-feature event type to a JSON event string: "error" puts the given value into the
 * "em" field, "meta_sdk_request" uses a fixed request-ad string, and any other type is logged and
 * ends the call. A null web view manager is logged and ends the call before the type is looked at.
 */
package com.cyratra.android.plugins.meta.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.tblweb.TBLWebViewManager;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLDemandSupplyFeatureHandler {

    private static final String TAG = TBLDemandSupplyFeatureHandler.class.getSimpleName();

    private static final String SUPPLY_FEATURE_EVENT_MOBILE_META_SDK_REQUEST_AD_VALUE = "{\"t\":\"Mobile sdk request ad\"}";
    /**
     * The %s is filled with a value that is already a quoted JSON string, so for example oops"x
     * becomes {"t":"Mobile err", "em":"oops\"x"}.
     */
    private static final String DEMAND_SUPPLY_FEATURE_EVENT_VALUE = "{\"t\":\"Mobile err\", \"em\":%s}";

    public void sendSupplyFeatureEvent(
            @Nullable TBLWebViewManager tblWebViewManager,
            @NonNull String supplyFeatureEventType,
            @Nullable String eventValue,
            @Nullable String supplyFeatureEventDetails) {

        // Because this check comes first, an unknown type passed with a null manager logs only the
        // null-manager message.
        if (tblWebViewManager == null) {
            TBLLogger.e(TAG, "sendSupplyFeature: tblWebViewManager is null");
            return;
        }

        String supplyFeatureJson;
        // Matching is exact and case-sensitive, so "Error" falls to the default branch.
        switch (supplyFeatureEventType) {
            case "error":
                // eventValue goes into the JSON as an escaped string, and a null value as "null".
                supplyFeatureJson = String.format(DEMAND_SUPPLY_FEATURE_EVENT_VALUE, JSONObject.quote(String.valueOf(eventValue)));
                break;

            case "meta_sdk_request":
                supplyFeatureJson = SUPPLY_FEATURE_EVENT_MOBILE_META_SDK_REQUEST_AD_VALUE;
                break;

            default:
                TBLLogger.e(TAG, "sendSupplyFeatureEvent: unknown supplyFeatureEventType: " + supplyFeatureEventType);
                return;
        }
    }

}
