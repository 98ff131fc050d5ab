/*
 * Kusto report for the explore-more event: the event type is the fixed "ExploreMoreMobile", and
 * the JSON body adds the explore-more status, plus a reason when one was passed, to the common
 * fields from TBLKustoRequest.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLExploreMoreMobileKustoReport extends TBLKustoRequest {

    private static final String TAG = TBLExploreMoreMobileKustoReport.class.getSimpleName();
    private static final String EXPLORE_MORE_MOBILE_EVENT = "ExploreMoreMobile";
    private static final String EXPLORE_MORE_STATUS_KEY = "exploreMoreStatus";
    private static final String EXPLORE_MORE_REASON_KEY = "reason";

    @NonNull
    private final String exploreMoreStatus;

    @Nullable
    private final String reason;

    public TBLExploreMoreMobileKustoReport(@NonNull String exploreMoreStatus) {
        this(exploreMoreStatus, null);
    }

    public TBLExploreMoreMobileKustoReport(@NonNull String exploreMoreStatus, @Nullable String reason) {
        this.exploreMoreStatus = exploreMoreStatus;
        this.reason = reason;
    }

    @NonNull
    @Override
    public String getEventType() {
        return EXPLORE_MORE_MOBILE_EVENT;
    }

    @NonNull
    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonBody = super.getJsonBody();
            jsonBody.put(EXPLORE_MORE_STATUS_KEY, exploreMoreStatus);
            // Only null is skipped here, so an empty reason is still written as "reason":"",
            // unlike the banner report, which also drops empty strings.
            if (reason != null) {
                jsonBody.put(EXPLORE_MORE_REASON_KEY, reason);
            }
            return jsonBody;
        } catch (Exception e) {
            // The exception itself is not passed to the logger, and the fallback below is an empty
            // object, so the common fields are lost as well.
            TBLLogger.e(TAG, "TBLExploreMoreMobileKustoReport | getJsonBody | Failed to extract Json from object.");
        }
        return new JSONObject();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
