/*
 * Registers attribution sources with the Android measurement service when the device supports it,
 * and passes each outcome as a message to a debug reporting hook. The constructor gets the
 * MeasurementManager, only on supported SDK levels, and then asks it for the measurement API
 * status; that query's callback stores the returned integer in mIsMeasurmentApiOptOut.
 * registerSourceARA checks support, a non-empty URI, a present manager and that stored status
 * before calling registerSource. Whether ARA calls count as Kusto-reportable comes from the global
 * config value or, if that is absent, from the value given to setIsTrackingAraEnabledAtEP.
 */
package com.cyratra.android;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.OutcomeReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSandboxApiRestrictionChecker;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class that handle Attribution Reporting API(ARA) calls.
 */
public class TBLARAHandler {
    /**
     * This is for the enableTrackingARA Global configuration api
     */
    public static final String ENABLE_TRACKING_ARA = "enableTrackingAra";

    private static final String TAG = TBLARAHandler.class.getSimpleName();
    private static final int MEASUREMENT_API_OPT_OUT = 0;
    private static final int MEASUREMENT_API_OPT_STATE_UNDEFINED = -1;

    /**
     * Volatile because the status callback writes it on a callbackExecutor thread while
     * registerSourceARA reads it on the caller's thread. It stays -1 until an Integer result
     * arrives, and only the value 0 blocks registration, so calls made before the callback runs
     * still go through.
     */
    volatile Integer mIsMeasurmentApiOptOut = MEASUREMENT_API_OPT_STATE_UNDEFINED;
    @Nullable
    private Boolean mIsTrackingAraEnabledAtEP;
    /**
     * One cached pool runs both the status callback and the registration callback, so neither runs
     * on the thread that issued the request.
     */
    Executor callbackExecutor = Executors.newCachedThreadPool();
    @Nullable
    MeasurementManager mMeasurementManager;
    @Nullable
    InputEvent mInputEvent;
    @Nullable
    OutcomeReceiver mApiStatusCallback;
    @Nullable
    OutcomeReceiver mRegistrationCallback;
    private final TBLNetworkManager mTBLNetworkManager;
    private final TBLConfigManager mTBLConfigManager;

    public TBLARAHandler(
            @NonNull TBLNetworkManager mTBLNetworkManager,
            @NonNull TBLConfigManager mTBLConfigManager,
            @NonNull Context context) {
        this.mTBLNetworkManager = mTBLNetworkManager;
        this.mTBLConfigManager = mTBLConfigManager;
        // On unsupported devices mMeasurementManager stays null, and fetchOptOutStatus and
        // registerSourceARA both check for that before using it.
        if (TBLSandboxApiRestrictionChecker.isAttributionSupported(Build.VERSION.SDK_INT)) {
            try {
                mMeasurementManager = context.getSystemService(MeasurementManager.class);
            } catch (Exception e) {
                TBLLogger.e(TAG, "Failed to get MeasurementManager: " + e.getMessage());
            }
        }
        // Runs last so that the manager field is already set when the status query checks it.
        fetchOptOutStatus(context);
    }

    @NonNull
    private InputEvent generateInputEvent() {
        // Builds a down event at coordinates 0,0 whose down time and event time are both the
        // current uptime, with no meta state.
        return MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                0.0f,
                0.0f,
                0
        );
    }

    /**
     * Kusto reporting of ARA calls; only active when the debug flag is on, and then for about 10% of the calls.
     */
    private void sendARACallReportToKusto(String message) {
        // for quick debug
        boolean debugKusto = false;
        int randomProbability = 10; // 10%
        // Both conditions must hold; with debugKusto false the random draw is short-circuited and
        // neither line below runs.
        if (debugKusto && Math.random() * randomProbability <= 1) {
            mTBLNetworkManager.getKustoHandler();
            new TBLGlobalMessageKustoReport(message);
        }
    }

    /**
     * This is for the enableTrackingAra Global configuration api
     *
     * @return true if ARA calls should be reported to kusto
     */
    private boolean shouldReportToKusto() {
        // A global config value wins whenever it is present. Boolean.parseBoolean is true only for
        // "true" in any letter case, so a value such as "yes" returns false and does not fall back
        // to the endpoint value.
        String reportToKusto = mTBLConfigManager.getGlobalValue(ENABLE_TRACKING_ARA, null);
        if (reportToKusto != null) {
            return Boolean.parseBoolean(reportToKusto);
        }

        // Fall back to the value set at the endpoint
        boolean isKustoLoggingEnable = false;
        // An endpoint value that was never set, or was set to null, counts as false.
        if (mIsTrackingAraEnabledAtEP != null) {
            isKustoLoggingEnable = mIsTrackingAraEnabledAtEP;
        }
        return isKustoLoggingEnable;
    }

    /**
     * Fetches the measurement API opt-out status; called from the constructor.
     */
    public void fetchOptOutStatus(Context context) {
        // Each call replaces mApiStatusCallback and issues a new status query.
        if (TBLSandboxApiRestrictionChecker.isAttributionSupported(Build.VERSION.SDK_INT) && mMeasurementManager != null) {
            mApiStatusCallback = new OutcomeReceiver<Object, Exception>() {
                @Override
                public void onError(@NonNull Exception error) {
                    String logMsg = "SDK ARA check if user is Opt Out callback Experienced an Error." + Log.getStackTraceString(error);
                    sendARACallReportToKusto(logMsg);
                }

                @Override
                public void onResult(Object result) {
                    // Results that are not Integers leave the previously stored status unchanged.
                    if (result instanceof Integer) {
                        mIsMeasurmentApiOptOut = (Integer) result;
                    }

                }
            };
            try {
                // If the service is unavailable, the error is only logged and the status stays as
                // it was, which at first is undefined, so registration is not blocked.
                mMeasurementManager.getMeasurementApiStatus(callbackExecutor, mApiStatusCallback);
            } catch (IllegalStateException e) {
                TBLLogger.e(TAG, "ARA service not available: " + e.getMessage());
            }

        }
    }

    /**
     * Registers an attribution source with the measurement manager.
     *
     * @param attributionSourceUri the attribution source uri.
     * @param context              the caller's context.
     */
    public void registerSourceARA(@NonNull String attributionSourceUri,
                                  @NonNull Context context,
                                  @Nullable InputEvent inputEvent) {
        // Unsupported devices report the SDK level and the AdServices extension version, then
        // return before any input event is built.
        if (!TBLSandboxApiRestrictionChecker.isAttributionSupported(Build.VERSION.SDK_INT)) {
            String message = String.format(
                    "failed to call ARA measurementManager.registerSource() with sdk build version %s extension version %d",
                    Build.VERSION.SDK_INT,
                    TBLSandboxApiRestrictionChecker.getAdServicesExtensionVersion()
            );
            sendARACallReportToKusto(message);
            return;
        }

        // A null or empty URI returns silently, with no report.
        if (TextUtils.isEmpty(attributionSourceUri)) {
            return;
        }

        //Generate input event if none was given, needed for ARA api
        mInputEvent = (inputEvent == null) ? generateInputEvent() : inputEvent;

        // Any exception thrown by parsing or by registerSource lands in the catch below and is
        // reported with its message.
        try {
            Uri attributionSrc = Uri.parse(attributionSourceUri);

            // The callback is built before the manager and opt-out checks, so it is replaced even
            // on calls that return early.
            mRegistrationCallback = new OutcomeReceiver<Object, Exception>() {
                @Override
                public void onError(@NonNull Exception error) {
                    String logMsg = "SDK ARA failed. respondSource callback Experienced an Error, and did not return successfully. stack trace: "
                            + Log.getStackTraceString(error);
                    sendARACallReportToKusto(logMsg);
                }

                @Override
                public void onResult(Object result) {
                    String logMsg = "SDK ARA successfully called ARA measurementManager.registerSource respondSource callback" + result.toString();
                    sendARACallReportToKusto(logMsg);
                }
            };
            if (mMeasurementManager == null) {
                return;
            }
            // Only an explicit 0 from the service stops registration; the undefined -1 and any
            // other value proceed.
            if (mIsMeasurmentApiOptOut == MEASUREMENT_API_OPT_OUT) {
                return;
            }

            // The service delivers the outcome to mRegistrationCallback on callbackExecutor, which
            // turns it into a report message.
            mMeasurementManager.registerSource(attributionSrc, mInputEvent, callbackExecutor, mRegistrationCallback);
            TBLLogger.d(TAG, "have called measurementManager.registerSource attributionSourceUri:" + attributionSrc);
        } catch (Exception e) {
            String message = "SDK ARA failed. exception message: " + e.getMessage();
            sendARACallReportToKusto(message);
        }
    }

    /**
     * Sets the fallback that shouldReportToKusto reads when the global config has no
     * enableTrackingAra value.
     */
    public void setIsTrackingAraEnabledAtEP(@Nullable Boolean isTrackingAraEnabledAtEP) {
        this.mIsTrackingAraEnabledAtEP = isTrackingAraEnabledAtEP;
    }

}
