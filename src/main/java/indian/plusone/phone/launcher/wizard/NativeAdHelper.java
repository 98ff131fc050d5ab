/*
 * Loads a native ad into a caller's FrameLayout, trying InMobi when its SDK is already initialized
 * and falling back to Appnext when InMobi reports a load failure. Two private instances each hold
 * at most one InMobi ad and one Appnext ad. loadNativeAd and destroyNative drive the first
 * instance, and loadNativeAd2 and destroyNative2 drive the second, so two containers can show ads
 * independently. After a successful load, a buildup method inflates a layout, replaces the
 * container's content and keeps the ad in a field until destroy releases it.
 */
package indian.plusone.phone.launcher.wizard;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.bumptech.glide.Glide;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import indian.plusone.phone.launcher.BuildConfig;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;

public class NativeAdHelper {

    /**
     * Two separate instances, so the ads held for the first slot and the second slot never replace
     * or destroy each other.
     */
    private static final NativeAdHelper _instance = new NativeAdHelper();
    private static final NativeAdHelper _instance2 = new NativeAdHelper();

    private NativeAdHelper() {
    }

    /**
     * Returns without doing anything on a null container or when ads are switched off. Otherwise
     * the network is chosen only by whether the InMobi SDK is initialized at call time, not by any
     * earlier result.
     */
    public static void loadNativeAd(final Activity activity, final FrameLayout frameLayout) {
        if (frameLayout == null) {
            return;
        }
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (InMobiSdk.isSDKInitialized()) {
            _instance.initInMobiNative(activity, frameLayout);
        } else {
            _instance.initAppnextNative(activity, frameLayout);
        }
    }

    public static void destroyNative(final FrameLayout frameLayout) {
        _instance.destroy(frameLayout);
    }

    public static void loadNativeAd2(final Activity activity, final FrameLayout frameLayout) {
        if (frameLayout == null) {
            return;
        }
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (InMobiSdk.isSDKInitialized()) {
            _instance2.initInMobiNative(activity, frameLayout);
        }
        else {
            _instance2.initAppnextNative(activity, frameLayout);
        }
    }

    public static void destroyNative2(final FrameLayout frameLayout) {
        _instance2.destroy(frameLayout);
    }

    /**
     * Empties the container, then destroys and clears both held ads. A null container is skipped,
     * but the ads are still released. A repeated call finds both fields null and only removes
     * views.
     */
    public void destroy(FrameLayout frameLayout) {
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        if (inMobiNativeAd != null) {
            inMobiNativeAd.destroy();
            inMobiNativeAd = null;
        }
        if (appNextNativeAd != null) {
            appNextNativeAd.destroy();
            appNextNativeAd = null;
        }
    }

    /**
     * Set only inside the buildup methods once a load has succeeded. An ad that is still loading
     * is not held here, so destroy does not reach it.
     */
    private NativeAd appNextNativeAd;
    private InMobiNative inMobiNativeAd;

    private void initInMobiNative(final Activity activity, final FrameLayout frameLayout) {
        // Both callbacks stop when the activity is finishing or destroyed, and they post to the UI
        // thread before touching any views.
        InMobiNative native_ad = new InMobiNative(activity, BuildConfig._SearchNativeAd, new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(() -> buildupInMobiAd(activity, frameLayout, inMobiNative));
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                // A failed InMobi load leads to a single Appnext attempt on the same container.
                // Appnext errors are only logged, so the fallback never cycles back to InMobi.
                activity.runOnUiThread(() -> initAppnextNative(activity, frameLayout));
            }
        });
        native_ad.load();
    }

    private void buildupInMobiAd(final Activity activity, final FrameLayout frameLayout, final InMobiNative native_ad) {
        // Clears the old view and destroys the previously held InMobi ad before storing the new
        // one. Otherwise the replaced ad would stay alive with no field referencing it.
        frameLayout.removeAllViews();
        if (inMobiNativeAd != null) {
            inMobiNativeAd.destroy();
            inMobiNativeAd = null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.layout_native_ad2, frameLayout, false);
        frameLayout.addView(view);
        this.inMobiNativeAd = native_ad;

        ImageView iconView = view.findViewById(R.id.na_icon);
        TextView titleView = view.findViewById(R.id.na_title);
        Button install = view.findViewById(R.id.install);
        TextView review = view.findViewById(R.id.rating);
        TextView description = view.findViewById(R.id.description);
        FrameLayout media = view.findViewById(R.id.fm_media);


        // Before the first layout pass the container width is 0, so the full screen width is used
        // instead, e.g. 1080 on a screen 1080 pixels wide.
        int width = frameLayout.getWidth();
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        View mediaView = native_ad.getPrimaryViewOfWidth(activity, media, frameLayout, width);
        if (mediaView != null) {
            media.addView(mediaView);
        }

        Glide.with(activity).load(native_ad.getAdIconUrl()).into(iconView);

        titleView.setText(native_ad.getAdTitle());
        install.setText(native_ad.getAdCtaText());
        // A rating of 0 or less is treated as no rating. The view becomes INVISIBLE rather than
        // GONE, so the layout keeps its space.
        if (native_ad.getAdRating() > 0) {
            review.setText("" + native_ad.getAdRating());
        } else {
            review.setVisibility(View.INVISIBLE);
        }
        description.setText(native_ad.getAdDescription());
    }

    /**
     * Requests static creatives only, with every asset cached. On error only a log entry is
     * written, and the container keeps whatever it already showed.
     */
    private void initAppnextNative(final Activity activity, final FrameLayout frameLayout) {
        String placementId = "APPNEXT_PLACEMENT_ID";

        NativeAd native_ad = new NativeAd(activity, placementId);
        native_ad.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType appnextAdCreativeType) {
                super.onAdLoaded(nativeAd, appnextAdCreativeType);
                buildupAppNextAd(activity, frameLayout, nativeAd);
            }

            @Override
            public void onError(NativeAd nativeAd, AppnextError appnextError) {
                super.onError(nativeAd, appnextError);
                Log.e("AppNext", "" + appnextError.getErrorMessage());
            }
        });
        NativeAdRequest request = new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);
        native_ad.loadAd(request);
    }

    private void buildupAppNextAd(final Activity activity, final FrameLayout frameLayout, final NativeAd native_ad) {
        // Same replacement order as the InMobi path: clear the views, then release the previous
        // Appnext ad before holding the new one.
        frameLayout.removeAllViews();
        if (appNextNativeAd != null) {
            appNextNativeAd.destroy();
            appNextNativeAd = null;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.layout_native_ad, frameLayout, false);
        frameLayout.addView(view);
        this.appNextNativeAd = native_ad;

        NativeAdView nativeAdView = view.findViewById(R.id.na_view);
        ImageView iconView = view.findViewById(R.id.na_icon);
        TextView titleView = view.findViewById(R.id.na_title);
        MediaView mediaView = view.findViewById(R.id.na_media);
        Button install = view.findViewById(R.id.install);

        TextView review = view.findViewById(R.id.rating);
        TextView description = view.findViewById(R.id.description);

        install.setText(native_ad.getCTAText());
        native_ad.downloadAndDisplayImage(activity, iconView, native_ad.getIconURL());
        titleView.setText(native_ad.getAdTitle());
        native_ad.setMediaView(mediaView);
        review.setText(native_ad.getStoreRating());
        description.setText(native_ad.getAdDescription());

        // Binds the NativeAdView to the ad only after every field has been filled in.
        native_ad.registerClickableViews(nativeAdView);
        native_ad.setNativeAdView(nativeAdView);

    }
}
