/*
 * Application entry point that, once per process, sets up WorkManager, crash handling, analytics,
 * consent and theme state, then decides whether the ad SDKs may start. Ads depend on two static
 * flags. LAUNCHER_SHOW_ADS is true unless a companion pro package is installed and its content
 * provider reports it verified. isConsentGranted is set by the first consent callback that reaches
 * initializeMobileAdsSdk. The consent callback also records whether GDPR or US rules apply and
 * replays a consent screen that was asked for before the platform loaded, while a content observer
 * and a broadcast receiver re-check pro status later.
 */
package indian.plusone.phone.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.appnext.base.Appnext;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.cmp.ChoiceCmp;
import com.inmobi.cmp.ChoiceCmpCallback;
import com.inmobi.cmp.core.model.ACData;
import com.inmobi.cmp.core.model.GDPRData;
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents;
import com.inmobi.cmp.core.model.mspa.USRegulationData;
import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue;
import com.inmobi.cmp.data.model.ChoiceStyle;
import com.inmobi.cmp.model.ChoiceError;
import com.inmobi.cmp.model.DisplayInfo;
import com.inmobi.cmp.model.NonIABData;
import com.inmobi.cmp.model.PingReturn;
import com.inmobi.cmp.model.Regulations;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;

import indian.plusone.phone.launcher.feed.NewFeedLayout;
import indian.plusone.phone.launcher.permission.CustomExceptionHandler;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainApplication for the Launcher.
 */
public class LauncherApplication extends MultiDexApplication implements Configuration.Provider {

    /**
     * onCreate overwrites the first two flags from stored preferences, so their initial true holds
     * only until then.
     */
    public static boolean LAUNCHER_SEND_STATS = true;
    public static boolean LAUNCHER_SEND_CRASH = true;
    /**
     * Cleared when the pro package is verified. It is read through LAUNCHER_FEED() and
     * LAUNCHER_SHOW_ADS() below and rewritten by mResolver and mReceiver.
     */
    private static boolean LAUNCHER_SHOW_ADS = true; //show ads yes/no.


    static final boolean LAUNCHER_SHOW_UNREAD_NUMBER = true;


    /**
     * True only while mResolver is registered, so onTerminate unregisters it only when onCreate
     * did.
     */
    private boolean registered = false;

    /**
     * Returns the same INFO-level configuration that onCreate passes to WorkManager.initialize, so
     * both setup paths log alike.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // WorkManager.initialize throws if WorkManager is already set up in this process; the
            // exception is swallowed so startup continues.
            WorkManager.initialize(this, new Configuration.Builder()
                    .setMinimumLoggingLevel(android.util.Log.INFO)
                    .build());
        } catch (Exception ignored) {
        }
        String processName = readProcessName();
        // Any process other than the main one gets its own WebView data directory suffix,
        // including one whose name could not be read and came back empty, because on Android P and
        // later processes cannot share a WebView data directory.
        if (!processName.equals("indian.plusone.phone.launcher")) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Set WebView Data Directory
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception ignored) {
            }
        }
        // Computed before consent starts, so the first call to initializeMobileAdsSdk already sees
        // the current pro status.
        LAUNCHER_SHOW_ADS = !hasProInstalled();
        AppPref appPref = AppPref.initInstance(getApplicationContext());
        // The usage flag is read from preferences first, so no Firebase instance is created for a
        // user who turned usage statistics off.
        LAUNCHER_SEND_STATS = appPref.canSendUsage();
        // mFirebaseAnalytics stays null when stats are off, on pre-Lollipop devices or if
        // getInstance throws; the consent callback checks for that null.
        if (LAUNCHER_SEND_STATS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            } catch (Exception ignored) {
            }
        }
        // Consent setup runs before the crash flag is read from preferences.
        initChoice(this);
        LAUNCHER_SEND_CRASH = appPref.canSendCrash();
        // The instanceof check keeps an existing CustomExceptionHandler from being replaced by a
        // new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext()));
        }
        NewFeedLayout.initTaboola();
        // The context is handed over before getInstance() creates the static instance.
        LauncherAppState.setApplicationContext(this);
        LauncherAppState.getInstance(); // Initialize static instance
        ThemeManager.init(getApplicationContext());
        registered = false;
        // The observer is registered only if the pro package is present at startup; otherwise
        // later status changes reach this process only through mReceiver.
        if (ThemeUtilities.isInstalled(getApplicationContext(), "indian.plusone.phone.launcher.pro")) {
            getContentResolver().registerContentObserver(singleUri, true, mResolver);
            registered = true;
        }
        // Registered unconditionally, so onTerminate always unregisters it.
        IntentFilter filter = new IntentFilter("indian.plusone.phone.launcher.PREMIUM_STATUS_UPDATE");
        ThemeUtilities.registerExported(getApplicationContext(), mReceiver, filter);
    }

    /**
     * On Lollipop and later this starts the consent platform, and ads start here only if
     * isConsentGranted is already true in this process; otherwise they wait for a callback. Older
     * devices skip consent and initialize ads at once. Exceptions are logged, and startup
     * continues.
     */
    private static void initChoice(Application app) {
        try {
            if (!(app instanceof LauncherApplication))
                return;
            LauncherApplication launcherApplication = (LauncherApplication) app;
            Log.d("TAG", "initChoice=> isConsentGranted:" + isConsentGranted + " isGDPR:" + isGDPR + " isUSMSPA:" + isUSMSPA + " " + isConsentLoaded);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ChoiceCmp.startChoice(launcherApplication, "indian.plusone.phone.launcher", "YOUR_CHOICE_CMP_ID", launcherApplication.callback, new ChoiceStyle());
                if (isConsentGranted)
                    launcherApplication.initializeMobileAdsSdk();
            } else {
                launcherApplication.initializeMobileAdsSdk();
            }
        } catch (Exception error) {
            error.printStackTrace();
            Log.e("TAG", "initChoice=> ", error);
        }
    }

    /**
     * Holds an activity that asked for the consent screen before the platform loaded, so
     * onCmpLoaded can replay the request. The reference is weak so a pending request does not keep
     * a destroyed activity alive.
     */
    private static WeakReference<Activity> showActivity;

    /**
     * Shows a screen only once the platform has loaded, a regulation applies and consent is not
     * yet granted. The US regulation screen wins when both US rules and GDPR apply. Before
     * loading, the call only stores the activity, and nothing is shown below Lollipop.
     */
    public static void showConsentScreen(Activity _activity) {

        if (!isConsentLoaded) {
            Log.d("TAG", "showConsentScreen=> isConsentLoaded not loaded Returning");
            showActivity = new WeakReference<>(_activity);
            return;
        }
        try {
            if (!(isUSMSPA || isGDPR) || isConsentGranted)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isUSMSPA)
                    ChoiceCmp.showUSRegulationScreen(_activity);
                else if (isGDPR)
                    ChoiceCmp.showGBCScreen(_activity);
            }
        } catch (Exception ignored) {
        }
        showActivity = null;
    }

    /**
     * Unlike showConsentScreen, a call made before the platform loads is dropped, not kept for
     * replay.
     */
    public static void showConsentScreenForce(Activity _activity) {

        Log.d("TAG", "showConsentScreenForce=> isConsentGranted:" + isConsentGranted + " isGDPR:" + isGDPR);
        if (!isConsentLoaded)
            return;
        if (!isConsentGranted && (isGDPR || isUSMSPA)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ChoiceCmp.forceDisplayUI(_activity);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Receives consent platform events. Each consent-given callback ends in
     * initializeMobileAdsSdk, which also marks consent as granted; load, error and UI-status
     * events only do so in the cases checked below.
     */
    private final ChoiceCmpCallback callback = new ChoiceCmpCallback() {
        @Override
        public void onGoogleBasicConsentChange(GoogleBasicConsents _consent) {

            Log.d("TAG", "onGoogleBasicConsentChange " + _consent);
            if (mFirebaseAnalytics != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each of the four consent types maps to GRANTED only when the platform reports
                // GRANTED; any other value becomes DENIED.
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> parameters = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                parameters.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, _consent.getAnalyticsStorage() == GBCConsentValue.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                parameters.put(FirebaseAnalytics.ConsentType.AD_STORAGE, _consent.getAdStorage() == GBCConsentValue.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                parameters.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, _consent.getAdUserData() == GBCConsentValue.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                parameters.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, _consent.getAdPersonalization() == GBCConsentValue.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);

                mFirebaseAnalytics.setConsent(parameters);
                // Unlike the mapping above, which tests for GRANTED, this tests for DENIED:
                // do_not_sell is "true" only when ad user data is DENIED.
                IronSource.setMetaData("do_not_sell", _consent.getAdUserData() == GBCConsentValue.DENIED ? "true" : "false");
            }
            // Runs even when the Firebase branch is skipped, and whatever the values were, so any
            // basic-consent change marks consent granted and may start the ad SDKs.
            initializeMobileAdsSdk();
        }

        @Override
        public void onCCPAConsentGiven(String _ccpaData) {

            Log.d("TAG", "onCCPAConsentGiven " + _ccpaData);
            initializeMobileAdsSdk();
        }


        @Override
        public void onUserMovedToOtherState() {
            Log.d("TAG", "onUserMovedToOtherState");
        }

        @Override
        public void onCmpError(ChoiceError _error) {

            Log.d("TAG", "onCmpError " + _error);
            // Only the not-applicable error is treated as a go-ahead; any other error leaves ads
            // uninitialized.
            if (_error == ChoiceError.GBC_NOT_APPLICABLE) {
                initializeMobileAdsSdk();
            }
        }

        @Override
        public void onCmpLoaded(PingReturn _pingReturn) {

            Log.d("TAG", "onCmpLoaded " + _pingReturn);
            // Null regulation flags count as not applying. The replay below goes through
            // showConsentScreen, which now passes its loaded check.
            isConsentLoaded = _pingReturn.getCmpLoaded();
            isGDPR = _pingReturn.getGdprApplies() != null && _pingReturn.getGdprApplies();
            isUSMSPA = _pingReturn.getUsRegulationApplies() != null && _pingReturn.getUsRegulationApplies();
            if (showActivity != null && showActivity.get() != null) showConsentScreen(showActivity.get());
        }


        @Override
        public void onGoogleVendorConsentGiven(ACData _acData) {

            Log.d("TAG", "onGoogleVendorConsentGiven " + _acData);
            initializeMobileAdsSdk();
        }

        @Override
        public void onIABVendorConsentGiven(GDPRData _gdprData) {

            Log.d("TAG", "onIABVendorConsentGiven " + _gdprData);
            initializeMobileAdsSdk();
        }

        @Override
        public void onCMPUIStatusChanged(DisplayInfo _displayInfo) {

            Log.d("TAG", "onCMPUIStatusChanged " + _displayInfo);
            // When no regulation screen is shown, the platform is treated as loaded even if
            // onCmpLoaded has not set the flag, and ads may start.
            if (_displayInfo.getRegulationShown() == Regulations.NA) {
                isConsentLoaded = true;
                initializeMobileAdsSdk();
            }
        }

        @Override
        public void onReceiveUSRegulationsConsent(USRegulationData _usRegulationData) {

            Log.d("TAG", "onReceiveUSRegulationsConsent " + _usRegulationData);
            initializeMobileAdsSdk();
        }

        @Override
        public void onNonIABVendorConsentGiven(NonIABData _nonIABData) {

            Log.d("TAG", "onNonIABVendorConsentGiven " + _nonIABData);
            initializeMobileAdsSdk();
        }
    };
    /**
     * Main-looper handler, so mResolver's onChange runs on the UI thread.
     */
    @NonNull
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lets SDK setup run at most once, until mResolver or mReceiver resets it after ads become
     * allowed again.
     */
    @NonNull
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Runs when the pro provider's data changes; has is the new ads-allowed value, and only a
     * change acts. Example: pro becomes verified, so hasProInstalled returns true and has is false
     * while LAUNCHER_SHOW_ADS is true. Ads are then turned off and the launcher activity is marked
     * to restart.
     */
    private final ContentObserver mResolver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            boolean has = !hasProInstalled();
            Log.d("PRO", "onChange :" + has);
            if (has != LAUNCHER_SHOW_ADS) {
                LAUNCHER_SHOW_ADS = has;
                if (LAUNCHER_SHOW_ADS && isConsentGranted) {
                    // The reset is needed because initializeMobileAdsSdk sets the guard even when
                    // it returns early with ads off.
                    isMobileAdsInitializeCalled.set(false);
                    initializeMobileAdsSdk();
                }
                LauncherActivity.mShouldRestart = true;
            }
        }

    };
    /**
     * Acts only on intents that carry a status extra, and ignores that extra's value because pro
     * status is queried again. Here has means pro is verified, so has == LAUNCHER_SHOW_ADS means
     * the two disagree. For example, pro is verified (true) while ads are still shown (true).
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PRO", "onReceive :" + intent.getAction() + " " + intent.hasExtra("status"));
            if (intent.hasExtra("status")) {
                boolean has = hasProInstalled();
                Log.d("PRO", "onReceive :" + has);
                if (has == LAUNCHER_SHOW_ADS) {
                    LAUNCHER_SHOW_ADS = !has;
                    if (LAUNCHER_SHOW_ADS && isConsentGranted) {
                        isMobileAdsInitializeCalled.set(false);
                        initializeMobileAdsSdk();
                    }
                    LauncherActivity.mShouldRestart = true;
                }
            }
        }
    };

    public static final String _PLACEMENT_BANNER = "YOUR_FB_PLACEMENT_ID_BANNER";
    public static final String _PLACEMENT_INTERSTIAL = "YOUR_FB_PLACEMENT_ID_INTERSTITIAL";
    public static final String _PLACEMENT_MEDIUM_RECT = "YOUR_FB_PLACEMENT_ID_MEDIUM_RECT";

    public static final String _PLACEMENT_BANNER2 = "YOUR_FB_PLACEMENT_ID_BANNER2";
    public static final String _PLACEMENT_INTERSTIAL2 = "YOUR_FB_PLACEMENT_ID_INTERSTITIAL2";
    /**
     * Null unless onCreate created it; read by the consent callback.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These three flags are set from the platform's ping in onCmpLoaded and stay false until then;
     * isConsentLoaded can also be set by onCMPUIStatusChanged.
     */
    public static boolean isGDPR;
    public static boolean isUSMSPA;
    public static boolean isConsentLoaded;
    /**
     * Set to true by every call to initializeMobileAdsSdk and never cleared in this class.
     */
    private static boolean isConsentGranted = false;


    /**
     * Passes InMobi a consent object built from isGDPR as it stands at this call. The listener
     * only logs whether initialization succeeded.
     */
    private void initInMobi() {
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            // Provide 0 if GDPR is not applicable and 1 if applicable
            consentObject.put("gdpr", isGDPR ? "1" : "0");

            InMobiSdk.init(LauncherApplication.this, "YOUR_INMOBI_ACCOUNT_ID", consentObject, new SdkInitializationListener() {
                @Override
                public void onInitializationComplete(@Nullable Error error) {
                    if (null != error) {
                        // Unable to initialize SDK due to some reasons
                        Log.d("TAG", "InMobi Init failed -" + error.getMessage());
                    } else {
                        Log.d("TAG", "InMobi Init Successful");
                        // InMobi SDK initialized successfully.You can now make an ad request.
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds this process's name by matching its pid among running app processes. It returns an
     * empty string when no entry matches or the lookup throws, including on a null process list.
     */
    private String readProcessName() {
        String currentProcName = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    currentProcName = processInfo.processName;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return currentProcName;
    }

    /**
     * Marks consent granted before the guard, so every call counts, repeats included. getAndSet
     * lets only the first call since the last reset go on. With ads off, the guard is still set
     * and nothing starts until mResolver or mReceiver clears it. IronSource starts only on KitKat
     * and later, and Audience Network only if not already initialized.
     */
    private void initializeMobileAdsSdk() {
        isConsentGranted = true;
        Log.d("TAG", "initializeMobileAdsSdk=> " + isMobileAdsInitializeCalled.get());
        if (isMobileAdsInitializeCalled.getAndSet(true))
            return;

        try {
            if (!LAUNCHER_SHOW_ADS)
                return;
            Appnext.init(getApplicationContext());
            initInMobi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                IronSourceAdQuality ironSourceAdQuality = IronSourceAdQuality.getInstance();
                ironSourceAdQuality.initialize(this, "YOUR_IRONSOURCE_APP_KEY");
                IronSource.setConsent(true);
            }
            if (!AudienceNetworkAds.isInitialized(this))
                AudienceNetworkAds.initialize(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes onCreate's registrations: the observer only if it was registered, the receiver
     * always.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (registered)
            getContentResolver().unregisterContentObserver(mResolver);
        unregisterReceiver(mReceiver);
        LauncherAppState.getInstance().onTerminate();
    }

    /**
     * Row URI with id 1 appended. hasProInstalled queries it, and mResolver watches it together
     * with its descendants.
     */
    private static final Uri singleUri = ContentUris.withAppendedId(Uri.parse("content://indian.plusone.phone.launcher.pro.propriracycheck.provider/propriracycheck"), 1);

    /**
     * True only when the pro package is installed and the provider returns a row whose first
     * column, is_Verified, equals 1. A missing package, null cursor, empty result, any other value
     * or any exception gives false.
     */
    private boolean hasProInstalled() {
        try {
            if (!ThemeUtilities.isInstalled(getApplicationContext(), "indian.plusone.phone.launcher.pro"))
                return false;
            String[] projection = new String[]{"is_Verified"};
            Cursor cursor = getContentResolver().query(singleUri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                boolean result = cursor.getInt(0) == 1;
                cursor.close();
                return result;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Depends only on pro status, not on consent, unlike LAUNCHER_SHOW_ADS().
     */
    public static boolean LAUNCHER_FEED() {
        return LAUNCHER_SHOW_ADS;
    }

    /**
     * True only when pro is not verified and consent was granted.
     */
    public static boolean LAUNCHER_SHOW_ADS() {
        return LAUNCHER_SHOW_ADS && isConsentGranted;
    }

}
