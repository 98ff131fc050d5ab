/*
 * Kusto report for a banner event: the event type is the fixed "Banner", and the JSON body adds
 * the banner status, plus a reason when there is one, to the common fields built by
 * TBLKustoRequest.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLBannerKustoReport extends TBLKustoRequest {
    private static final String TAG = TBLBannerKustoReport.class.getSimpleName();
    private static final String BANNER_EVENT = "Banner";
    private static final String BANNER_STATUS_KEY = "bannerStatus";
    private static final String BANNER_REASON_KEY = "reason";
    @NonNull
    private final String mBannerStatus;

    @Nullable
    private final String mFailReason;

    public TBLBannerKustoReport(@NonNull String  bannerStatus) {
        this(bannerStatus, null);
    }

    public TBLBannerKustoReport(@NonNull String  bannerStatus, @Nullable String failReason) {
        this.mBannerStatus = bannerStatus;
        this.mFailReason = failReason;
    }

    @NonNull
    @Override
    public String getEventType() {
        return BANNER_EVENT;
    }

    @NonNull
    @Override
    public JSONObject getJsonBody() {
        try {
            // Any exception, including one from the parent's body builder, is logged, and the
            // method then returns an empty object without the common fields instead of null.
            JSONObject jsonBody = super.getJsonBody();
            jsonBody.put(BANNER_STATUS_KEY, mBannerStatus);
            // TextUtils.isEmpty skips both a null reason and an empty one, so the reason key
            // appears only with real text.
            if (!TextUtils.isEmpty(mFailReason)) {
                jsonBody.put(BANNER_REASON_KEY, mFailReason);
            }
            return jsonBody;
        } catch (Exception e) {
            TBLLogger.e(TAG, "TBLBannerKustoReport | getJsonBody | Failed to extract Json from object", e);
        }
        return new JSONObject();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
