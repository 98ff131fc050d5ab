/*
 * Keeps one InMobi interstitial for the theme placement loaded and shows it under rate limits.
 * Both init and show lead to loadAd, which needs the InMobi SDK initialised, replaces the ad
 * object when it is missing or its last load is over ten minutes old, and starts a load. Listener
 * callbacks keep isInMobiLoaded and lastLoadTime current. show displays only a loaded, fresh and
 * ready ad, and only 30 seconds after the last interstitial; InMobiSettingsManager shares that
 * time through lastInterstitialTime.
 */
package indian.plusone.phone.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import indian.plusone.phone.launcher.BuildConfig;

public class InMobiManager {

    static final InMobiManager _inmobi = new InMobiManager();

    /**
     * Time of the last interstitial shown by either manager; its starting 0 lets the first show
     * pass the 30-second gap.
     */
    public static long lastInterstitialTime = 0;

    private InMobiInterstitial inMobiInterstitial;

    private boolean isInMobiLoaded = false;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set on each successful load and compared by the ten-minute freshness checks; its starting 0
     * makes the ad count as stale.
     */
    private long lastLoadTime = 0;

    private InMobiManager() {
    }

    public void init(Activity activity) {
        // 1000 * 60 * 10 ms is ten minutes; a loaded ad younger than that is kept and no new load
        // starts.
        if (inMobiInterstitial != null && isInMobiLoaded && (System.currentTimeMillis() - lastLoadTime) < (1000 * 60 * 10))
            return;

        loadAd(activity.getApplicationContext());
    }

    /**
     * Posts to the main looper, so the reload after a dismiss runs on the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        main.post(runnable);
    }

    private void loadAd(Context context) {
        if (!InMobiSdk.isSDKInitialized())
            return;

        // A new interstitial and listener replace the old object only when none exists or the last
        // success is over ten minutes old; otherwise the existing object loads again.
        if (inMobiInterstitial == null || (System.currentTimeMillis() - lastLoadTime) > (1000 * 60 * 10)) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig._ThemeIntrestial, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                    isInMobiLoaded = false;
                }

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                    super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    isInMobiLoaded = true;
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                    super.onAdDismissed(inMobiInterstitial);

                    runOnUiThread(() -> {
                        isInMobiLoaded = false;
                        inMobiInterstitial.load();
                    });
                }

                @Override
                public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                    super.onAdDisplayFailed(inMobiInterstitial);
                    // The next show() starts a new load instead of waiting for the ad to go stale.
                    isInMobiLoaded = false;
                }
            });
        }

        inMobiInterstitial.load();
    }

    public boolean show(Activity activity) {
        if (!InMobiSdk.isSDKInitialized())
            return false;

        // A missing, unloaded or stale ad starts loadAd and this call returns false, so the caller
        // has to try show again later.
        if (inMobiInterstitial == null || !isInMobiLoaded || (System.currentTimeMillis() - lastLoadTime) > (1000 * 60 * 10)) {
            loadAd(activity.getApplicationContext());
            return false;
        }

        // Shows only once 30000 ms have passed since any interstitial and the SDK reports the ad
        // ready; the time is recorded so the settings manager also waits.
        if ((System.currentTimeMillis() - lastInterstitialTime) > (1000 * 30) && isInMobiLoaded && inMobiInterstitial != null && inMobiInterstitial.isReady()) {
            inMobiInterstitial.show();

            lastInterstitialTime = System.currentTimeMillis();

            return true;
        }

        return false;
    }

    public static InMobiManager instance() {
        return _inmobi;
    }
}
