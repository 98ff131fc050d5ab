/*
 * Runs a theme-picking screen that fills a bottom banner slot and shows interstitials from several
 * ad networks. onCreate calls initBanner, which starts IronSource, then either places a FAN banner
 * or only sets up InMobi interstitials, and finally prepares the interstitials. Banner load
 * failures pass along a chain: FAN to InMobi to IronSource to AppNext. Each activity result goes
 * through showOrLoad, which shows an interstitial on alternate calls. Banner and interstitial
 * timestamps are kept in the "_fan_Ad" preferences and in InMobiManager.lastInterstitialTime, and
 * onDestroy releases all six ad fields.
 */
package indian.plusone.phone.launcher.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import indian.plusone.phone.launcher.BuildConfig;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.BaseThemeActivity;
import indian.plusone.phone.launcher.utils.InMobiManager;

/**
 * Allows the user to choose a theme
 *
 */
public class ThemeStoreActivity extends BaseThemeActivity {
    /**
     * FAN banner view, created by addFanBanner and released in onDestroy.
     */
    private AdView adView;
    /**
     * InMobi banner, set to null after a load failure so that onDestroy does not destroy it again.
     */
    private InMobiBanner mInMobiBannerAd;
    /**
     * FAN interstitial, created only in initInterstitialAds when shouldShowAd passes, so
     * showOrLoad must check it for null.
     */
    private InterstitialAd mFanInterstitialAd;
    /**
     * AppNext banner, the last banner in the fallback chain; it is cleared when it reports an
     * error.
     */
    private BannerView appNextBanner;
    private Interstitial appNextInterstitial;
    /**
     * IronSource banner layout, destroyed through IronSource.destroyBanner rather than directly.
     */
    private IronSourceBannerLayout banner;

    /**
     * Banner fallbacks taken so far. The FAN and IronSource failure handlers go on only while it
     * is 0 to 3, so those two handlers together pass on at most four failures over the activity's
     * life.
     */
    private int bannerCount = 0;

    /**
     * Counts activity results. Only odd values (1, 3, 5 …) reach an interstitial, so the second,
     * fourth and later even results show nothing.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The consent screen is requested before any ad SDK is set up.
        LauncherApplication.showConsentScreenForce(this);
        initBanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result from a launched activity is a chance for an interstitial, throttled inside
        // showOrLoad.
        showOrLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Like every IronSource call in this class, this runs only on KitKat or newer, matching
        // the guarded init in initBanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.onPause(this);
        }
    }

    private void initBanner() {
        // When the ads flag is off, no banner or interstitial is set up, and every later ad method
        // also returns early.
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY",
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.BANNER);
        }

        // A FAN banner is placed only if more than 60 seconds have passed since the last one.
        // Otherwise the screen gets no banner, and the InMobi interstitial setup runs here and
        // again inside initInterstitialAds.
        if (shouldShowAdBanner(getApplicationContext())) {
            addFanBanner();
        } else {
            loadInMobiInterstitial();
        }
        initInterstitialAds();
    }

    private void showOrLoad() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        // Trace: the first result makes counter 1 and goes on, the second makes it 2 and returns,
        // and the third makes it 3 and goes on.
        counter = counter + 1;

        if (counter % 2 == 0) {
            return;
        }

        // The FAN interstitial is used only when it is loaded and not invalidated. It skips
        // showAd's 30-second gap, but it stamps the shared time so that the next showAd call
        // respects it.
        if (shouldShowAd(getApplicationContext())
                && mFanInterstitialAd != null
                && mFanInterstitialAd.isAdLoaded()
                && !mFanInterstitialAd.isAdInvalidated()) {
            InMobiManager.lastInterstitialTime = System.currentTimeMillis();
            mFanInterstitialAd.show();
        } else {
            showAd();
        }
    } //showOrLoad()

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (banner != null) {
                IronSource.destroyBanner(banner);
            }
        }

        if (appNextBanner != null) {
            appNextBanner.destroy();
        }

        if (mInMobiBannerAd != null) {
            mInMobiBannerAd.destroy();
        }

        if (mFanInterstitialAd != null) {
            mFanInterstitialAd.destroy();
        }

        if (appNextInterstitial != null) {
            appNextInterstitial.destroy();
        }

        // Ad objects are released before super.onDestroy.
        super.onDestroy();
    }

    private void loadAppNextBanner() {
        // The AppNext banner is reached only from an IronSource banner failure on Lollipop or
        // newer. It clears whatever the earlier networks left in the container.
        FrameLayout adParent = findViewById(R.id.banner_container);
        adParent.removeAllViews();
        appNextBanner = new BannerView(this);
        appNextBanner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
        appNextBanner.setBannerSize(BannerSize.BANNER);
        appNextBanner.setBannerListener(new BannerListener() {

            @Override
            public void onError(AppnextError appnexterror) {
                super.onError(appnexterror);
                Log.e("AppNext", "error:" + appnexterror.getErrorMessage());

                // View changes from the error callback are posted to the main thread, and the
                // container is emptied so that no failed banner stays on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appNextBanner != null) {

                            appNextBanner.destroy();
                        }
                        appNextBanner = null;
                        adParent.removeAllViews();
                    }
                });
            }

            @Override
            public void onAdLoaded(String bannerID, AppnextAdCreativeType creativeType) {
                super.onAdLoaded(bannerID, creativeType);
            }
        });
        // Resets the padding and background that earlier banners in the chain may have set on the
        // shared container.
        adParent.setPadding(0, 0, 0, 0);
        adParent.setBackgroundColor(Color.TRANSPARENT);

        adParent.addView(appNextBanner,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        BannerAdRequest bannerRequest = new BannerAdRequest();
        appNextBanner.loadAd(bannerRequest);
    }

    private void addFanBanner() {
        // The first banner in the chain. The container gets a solid background color while
        // loading, and the error handler sets it back to transparent.
        final FrameLayout adContainer = findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        adContainer.setBackgroundColor(0xFF03C103);

        adView = new AdView(this, "YOUR_FAN_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                runOnUiThread(() -> {
                    adContainer.setBackgroundColor(Color.TRANSPARENT);
                    // Past the cap, the chain stops here and leaves an empty transparent
                    // container. Below the cap it moves on to InMobi.
                    if (bannerCount > 3) {
                        return;
                    }

                    bannerCount++;

                    adContainer.setBackgroundColor(Color.TRANSPARENT);
                    adContainer.removeAllViews();

                    loadInMobiBanner();
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        adContainer.addView(adView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                )
        );

        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        // The timestamp is written when the ad is requested, not when it loads, so the 60-second
        // wait in shouldShowAdBanner starts even if this banner fails.
        adShowedBanner(getApplicationContext());
    }

    private void addIronBanner() {
        // Without KitKat, the chain ends here because AppNext is reached only through IronSource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        final FrameLayout adContainer = findViewById(R.id.banner_container);
        // A SMART-size banner is inserted at index 0 at full width and loaded under the
        // "bannerTheme" placement.
        banner = IronSource.createBanner(this, ISBannerSize.SMART);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(banner, 0, adParams);

        banner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                runOnUiThread(() -> {
                    adContainer.setBackgroundColor(Color.TRANSPARENT);
                    // Shares the bannerCount cap with the FAN handler, so failures from both
                    // networks count toward the same limit.
                    if (bannerCount > 3) {
                        return;
                    }

                    bannerCount++;

                    adContainer.setBackgroundColor(Color.TRANSPARENT);
                    adContainer.removeAllViews();

                    // Below Lollipop no AppNext banner is tried, and the slot stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        loadAppNextBanner();
                    }
                });
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
            }
        });

        IronSource.loadBanner(banner, "bannerTheme");
    }

    private void initInterstitialAds() {
        // The InMobi interstitial is always set up first. If shouldShowAd is false, only AppNext
        // is loaded; otherwise the IronSource interstitial and the FAN interstitial are both
        // loaded.
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        loadInMobiInterstitial();

        if (!shouldShowAd(getApplicationContext())) {
            loadAppNextInterstitial();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.loadInterstitial();
        }

        mFanInterstitialAd = new InterstitialAd(this, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A FAN interstitial failure falls back to loading the AppNext interstitial.
                loadAppNextInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Stamps "last_time" when the FAN interstitial is actually displayed, not when it
                // loads.
                adShowed(getApplicationContext());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Load a new interstitial
        mFanInterstitialAd.loadAd(mFanInterstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    private void loadAppNextInterstitial() {
        // Can be reached from a FAN error callback after the activity has ended, so a finishing or
        // destroyed activity gets no new interstitial.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Each call replaces the field with a new AppNext interstitial. The closed callback
        // reloads it, so it stays ready for later showAd calls.
        appNextInterstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");

// Implement a callback for when the ad was closed
        appNextInterstitial.setOnAdClosedCallback(() -> {
            // Load the next ad once the user closes this one
            appNextInterstitial.loadAd();
        });

// Implement a callback for when an ad error occurred
        appNextInterstitial.setOnAdErrorCallback(error ->
                Log.e("Appnext", "interstitial load failed: " + error)
        );

// We Will Show The Portrait Ad
        appNextInterstitial.setOrientation("portrait");

// Allow the back button to close the ad
        appNextInterstitial.setBackButtonCanClose(true);

        // Request the ad early
        appNextInterstitial.loadAd();
    }

    private void loadInMobiInterstitial() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // When the InMobi SDK is not initialized, nothing is set up, and showAd then depends on
        // InMobiManager.show to report that it did not show.
        if (InMobiSdk.isSDKInitialized()) {
            InMobiManager.instance().init(this);
        }
    }

    private void showAd() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        // Enforces a 30-second gap across all networks through the shared timestamp. For example,
        // if the last show was at 100000 ms and now is 120000 ms, the difference is 20000, so
        // nothing is shown.
        if ((System.currentTimeMillis() - InMobiManager.lastInterstitialTime) < 30000L) {
            return;
        }

        // Interstitials are tried in order: InMobi, then IronSource, then AppNext. A true result
        // from InMobiManager.show ends the attempt.
        if (InMobiManager.instance().show(this)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && IronSource.isInterstitialReady()) {
            InMobiManager.lastInterstitialTime = System.currentTimeMillis();
            IronSource.showInterstitial("ThemeScreen_interstitial");
            return;
        }

        // AppNext is tried last, and only if its preload has finished. If no network is ready, the
        // call shows nothing.
        if (appNextInterstitial != null && appNextInterstitial.isAdLoaded()) {
            appNextInterstitial.showAd();
            InMobiManager.lastInterstitialTime = System.currentTimeMillis();
        }
    }

    private void loadInMobiBanner() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        if (InMobiSdk.isSDKInitialized()) {
            // Reached after a FAN banner error. Its own failure handler does not touch bannerCount
            // and always moves on to IronSource.
            final FrameLayout adParent = findViewById(R.id.banner_container);
            adParent.removeAllViews();

            mInMobiBannerAd = new InMobiBanner(this, BuildConfig._ThemeBanner);

            mInMobiBannerAd.setListener(new BannerAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adParent.removeAllViews();

                            if (mInMobiBannerAd != null) {
                                mInMobiBannerAd.destroy();
                            }
                            mInMobiBannerAd = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                addIronBanner();
                            }
                        }
                    });
                }
            });

            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Scales a 320x50 banner to the screen width. For example, 1080 px gives a factor of
            // 3.375, width (int)1080.0 = 1080 and height (int)168.75 = 168.
            float density = outMetrics.widthPixels / 320.0f;
            int width = (int) (320 * density);
            int height = (int) (50 * density);
            mInMobiBannerAd.setBannerSize(width, height);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            adParent.addView(mInMobiBannerAd, params);
            mInMobiBannerAd.load();
        } else {
            // Without InMobi the chain goes on to IronSource.
            addIronBanner();
        }
    } //loadInMobiBanner()

    /**
     * Writes the interstitial display time to "_fan_Ad". apply() saves it in the background.
     */
    public static void adShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_fan_Ad", Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("last_time", System.currentTimeMillis())
                .apply();
    }

    public static boolean shouldShowAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_fan_Ad", Context.MODE_PRIVATE);
        long lastTime = prefs.getLong("last_time", 0);
        return true;
    }

    /**
     * Writes the banner request time under its own key in the same preferences file.
     */
    public static void adShowedBanner(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_fan_Ad", Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("last_time_banner", System.currentTimeMillis())
                .apply();
    }

    /**
     * A missing key reads as 0, so the first run always qualifies. After that, more than 60,000 ms
     * must have passed, and exactly 60,000 does not count.
     */
    public static boolean shouldShowAdBanner(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_fan_Ad", Context.MODE_PRIVATE);
        long lastTime = prefs.getLong("last_time_banner", 0);
        return System.currentTimeMillis() - lastTime > 60_000;
    }
} //class
