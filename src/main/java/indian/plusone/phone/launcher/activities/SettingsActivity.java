/*
 * Hosts the launcher settings screen: it adds a SettingFragment on first creation and surrounds it
 * with a banner slot and interstitial ads. Banners start in initBanner with either the Facebook
 * AdView or the InMobiBanner, and failure callbacks hand off down a fixed chain (Facebook to
 * InMobi to IronSource to AppNext), with bannerCount limiting how often the Facebook and
 * IronSource handlers advance it. Interstitials are preloaded in initInterstitialAds and shown
 * through showOrLoad when the user returns to the root screen or a result for request 51 arrives.
 * showOrLoad tries IronSource, then Facebook, then showAd, and the static
 * InMobiManager.lastInterstitialTime keeps interstitials at least 30 seconds apart. Every
 * IronSource call is gated on KitKat or newer, and onDestroy releases each ad object that was
 * created.
 */
package indian.plusone.phone.launcher.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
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
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.fragmentui.SettingFragment;
import indian.plusone.phone.launcher.utils.InMobiManager;
import indian.plusone.phone.launcher.utils.InMobiSettingsManager;

public class SettingsActivity extends BaseActivity {
	
	/**
	 * Created only in initInterstitialAds when shouldShowAd is true, so it can be null; showOrLoad
	 * and onDestroy both check for that.
	 */
	private InterstitialAd mFanInterstitialAd;
	private AdView adView;
	
	private InMobiBanner mInMobiBannerAd;
	
	private BannerView appNextBanner;
	
    /**
     * Created only on KitKat or newer in loadIronBanner, and released through
     * IronSource.destroyBanner rather than a method on the view.
     */
    private IronSourceBannerLayout banner;
    
    private Interstitial appNextInterstitial;
	
	public static String EXTRA_ID = "_EXTRA_RESID";
	/**
	 * The Facebook and IronSource banner failure handlers share this count. Together they can
	 * advance the fallback chain while it is 0 to 3, so at most four times per activity instance.
	 */
	private int bannerCount = 0;
	/**
	 * Counts showOrLoad calls that pass the ads switch; only odd values go on to show an
	 * interstitial.
	 */
	private int counter = 0;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        // The up button goes through onBackPressed, so it gets the same ad and title handling
	        // as the hardware back key.
	        case android.R.id.home:
	        	onBackPressed();
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// On recreation the FragmentManager restores the fragment itself, so adding it again would
		// stack a duplicate; the forced consent screen is also limited to a fresh start. Ad views
		// are not restored, so initBanner runs in both cases.
		if (savedInstanceState == null) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
			final FragmentManager fragmentManager = getFragmentManager();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_content, new SettingFragment(), "tag_main");
			transaction.commit();
			LauncherApplication.showConsentScreenForce(this);
		}
		initBanner();
	}

	@Override
	public void onBackPressed() {
		final int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		// A count of 1 means the only pushed sub-screen is being popped back to the root settings
		// list, so the root title is restored, the up arrow is hidden and an interstitial is
		// attempted.
		if (backStackEntryCount == 1) {
			showOrLoad();
			setTitle(R.string.po_activity_title_la_setting);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			
		} else if (backStackEntryCount > 1) {
			// With deeper stacks, each of the three tagged fragments that exists gets onResume
			// called before super pops the top entry, so they can refresh their content.
			Fragment fragment = getFragmentManager().findFragmentByTag("tag_hideapps");
			if (fragment != null) {
				fragment.onResume();
			}
			
			fragment = getFragmentManager().findFragmentByTag("tag_hiddenapps");
			if (fragment != null) {
				fragment.onResume();
			}
			
			fragment = getFragmentManager().findFragmentByTag("tag_search");
			if (fragment != null) {
				fragment.onResume();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A result for request code 51 counts as a return to this screen and gets the same
		// interstitial attempt as a back press.
		case 51:
			showOrLoad();
			break;

		default:
			break;
		}
	}

	private void initBanner() {
		if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
			return;
		}
   		// IronSource is initialised for both the interstitial and the banner unit before any
   		// loadInterstitial or createBanner call made later in this activity.
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
   			IronSource.init(this, "118c534e5", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
   		}
   		// shouldShowAdBanner picks the Facebook banner as the first link of the chain; otherwise
   		// the chain starts at InMobi.
   		if(ThemeStoreActivity.shouldShowAdBanner(getApplicationContext())) {
			addFanBanner();
   		} else {
   			loadInMobiBanner();
   		}
		initInterstitialAds();
	}

	private void showOrLoad() {
		if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
			return;
		}
		// Example: calls 1, 3 and 5 continue, while calls 2 and 4 return here. The counter is
		// never reset while the activity lives.
		++counter;
		if((counter%2) == 0) {
			return;
		}
		// The 30 000 ms gap is measured from a static timestamp, so an interstitial shown on
		// another screen that writes it also holds this one back.
		if (System.currentTimeMillis() - InMobiManager.lastInterstitialTime < 30000) {
			return;
		}
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
   			// A ready IronSource interstitial wins over Facebook; this path does not update
   			// lastInterstitialTime.
   			if(IronSource.isInterstitialReady()) {
   				IronSource.showInterstitial("SettingScreen_interstitial");
   				return;
   			}
   		}
   		if(ThemeStoreActivity.shouldShowAd(getApplicationContext())) {
			// A Facebook ad is shown only if it is loaded and not invalidated; otherwise control
			// falls through to showAd.
			if (mFanInterstitialAd != null && mFanInterstitialAd.isAdLoaded() && !mFanInterstitialAd.isAdInvalidated()) {
				InMobiManager.lastInterstitialTime = System.currentTimeMillis();
				mFanInterstitialAd.show();
				return;
			}
   		}
		showAd();
	}
	
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        if(mFanInterstitialAd != null) {
        	mFanInterstitialAd.destroy();
        }
        if(appNextInterstitial != null) {
        	appNextInterstitial.destroy();
        }
        super.onDestroy();
    }

	private void loadAppNextBanner() {
		final FrameLayout adParent = (FrameLayout) findViewById(R.id.banner_container);
		// Clears whatever the previous failed provider left in the shared container.
		adParent.removeAllViews();
		appNextBanner = new BannerView(this);
		appNextBanner.setPlacementId("78830256-52d5-4413-9b95-561b71901718");
		appNextBanner.setBannerSize(BannerSize.BANNER);
		appNextBanner.setBannerListener(new BannerListener(){
			@Override
			public void onError(AppnextError error) {
				// An AppNext banner error ends the banner chain: the view is destroyed and the
				// slot is left empty.
				super.onError(error);
				Log.e("AppNext", "error:" + error.getErrorMessage());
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
		adParent.setPadding(0, 0, 0, 0);
		adParent.setBackgroundColor(Color.TRANSPARENT);
		adParent.addView(appNextBanner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		BannerAdRequest bannerAdRequest = new BannerAdRequest();
		appNextBanner.loadAd(bannerAdRequest);
	}

	private void addFanBanner() {
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        // The green background shows while the banner loads and is made transparent again on
        // error.
        adContainer.setBackgroundColor(0xFF03C103);
        adView = new AdView(this, "281929665831023_314327765924546", AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				runOnUiThread(() -> {
		        	adContainer.setBackgroundColor(Color.TRANSPARENT);
		        	// Example: with bannerCount at 4 the handler stops after clearing the
		        	// background, leaving the failed AdView in place.
		        	if(bannerCount > 3) {
		        		return;
		        	}
		        	++bannerCount;
		        	adContainer.setBackgroundColor(Color.TRANSPARENT);
		        	adContainer.removeAllViews();
		        	loadInMobiBanner();
				});
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
        };
        adContainer.addView(adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        // The banner display is recorded when the load is requested, not when an ad actually
        // loads.
        ThemeStoreActivity.adShowedBanner(getApplicationContext());
    }
    
	private void loadIronBanner() {
   		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
   			return;
   		}
		final FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        adContainer.setBackgroundColor(0xFF03C103);
        // SMART size with a MATCH_PARENT width lets IronSource fit the banner to the screen; index
        // 0 inserts it as the first child.
        banner = IronSource.createBanner(this, ISBannerSize.SMART);
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
        		FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.addView(banner, 0, layoutParams);
        
        banner.setLevelPlayBannerListener(new LevelPlayBannerListener() {

			@Override
			public void onAdClicked(AdInfo adInfo) {
			}

			@Override
			public void onAdLeftApplication(AdInfo adInfo) {
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError) {
				runOnUiThread(() -> {
					Log.e("IronSource", ironSourceError.getErrorCode() +" - error:" + ironSourceError.getErrorMessage());
	        		adContainer.setBackgroundColor(Color.TRANSPARENT);
		        	if(bannerCount > 3) {
		        		return;
		        	} 
		        	++bannerCount;
		        	adContainer.setBackgroundColor(Color.TRANSPARENT);
		        	adContainer.removeAllViews();
		        	// AppNext is tried only above Lollipop; on older versions the container stays
		        	// empty after this failure.
		        	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
		        		loadAppNextBanner();
		        	}
				});
			}

			@Override
			public void onAdLoaded(AdInfo adInfo) {
			}

			@Override
			public void onAdScreenDismissed(AdInfo adInfo) {
			}

			@Override
			public void onAdScreenPresented(AdInfo adInfo) {
			}
        });
        IronSource.loadBanner(banner, "bannerSettings");
	}
    
	@Override
	protected void onResume() {
		super.onResume();
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
   	        IronSource.onResume(this);
   		}
	}

	@Override
	protected void onPause() {
		super.onPause();
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
   	        IronSource.onPause(this);
   		}
	}

    private void initInterstitialAds() {
		if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
			return;
		}
		// The InMobi settings manager is initialised before any showAd call reaches
		// InMobiSettingsManager.show.
		InMobiSettingsManager.instance().init(this);
   		// When shouldShowAd is false, IronSource and Facebook interstitials are not loaded and
   		// only the AppNext interstitial is prepared.
   		if(!ThemeStoreActivity.shouldShowAd(getApplicationContext())) {
   			loadAppNextInterstitial();
   			return;
   		}
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
   			IronSource.loadInterstitial();
   		}
		mFanInterstitialAd = new InterstitialAd(this, "281929665831023_314328619257794");
		InterstitialAdListener adListener = new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				ThemeStoreActivity.adShowed(getApplicationContext());
			}
			
			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// A Facebook interstitial failure falls back to preloading the AppNext
				// interstitial.
				loadAppNextInterstitial();
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
        };
		mFanInterstitialAd.loadAd(mFanInterstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
	}

	private void loadAppNextInterstitial() {
        // This is also reached from ad callbacks, which can fire after the activity has begun
        // finishing; the check keeps an ad from being created against a dead activity.
        if ( !isFinishing() && !isDestroyed()) {
            appNextInterstitial = new Interstitial(this, "78830256-52d5-4413-9b95-561b71901718");
            // Reloading after each close keeps an ad ready for the next showAd call.
            appNextInterstitial.setOnAdClosedCallback(() -> appNextInterstitial.loadAd());
            appNextInterstitial.setOnAdErrorCallback((String error) -> {
                //error during ad lifecycle
            });
            appNextInterstitial.setOrientation("portrait"); 
            appNextInterstitial.setBackButtonCanClose(true);     
            appNextInterstitial.setMute(true);
            appNextInterstitial.loadAd();
        }
	}

	private void showAd() {
		if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
			return;
		}
		if (System.currentTimeMillis() - InMobiManager.lastInterstitialTime < 30000) {
			return;
		}
		// A true result from the InMobi settings manager means it handled the slot, so AppNext is
		// not also shown.
		if(InMobiSettingsManager.instance().show(this)) {
			return;
		}
		if(appNextInterstitial != null && appNextInterstitial.isAdLoaded()) {
			appNextInterstitial.showAd();
			// Only a shown AppNext ad updates the timestamp here; the InMobi path leaves that to
			// the manager.
			InMobiManager.lastInterstitialTime = System.currentTimeMillis();
		}
	}

    private void loadInMobiBanner() {
    	if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
    		return;
    	}

    	// If the InMobi SDK is not initialised this returns without any fallback, so the banner
    	// slot stays empty.
    	if(!InMobiSdk.isSDKInitialized()) {
    		return;
    	}
		final FrameLayout adParent = (FrameLayout) findViewById(R.id.banner_container);
		adParent.removeAllViews();
        mInMobiBannerAd = new InMobiBanner(this, BuildConfig._SettingBanner.longValue());
        mInMobiBannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);
                Log.e("BANNER", status.getStatusCode() + " onAdLoadFailed " + status.getMessage());
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                adParent.removeAllViews();
		                if (mInMobiBannerAd != null) {
		                	mInMobiBannerAd.destroy();
		                }
		                // The field is cleared so onDestroy does not destroy the failed banner a
		                // second time.
		                mInMobiBannerAd = null;
		                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		                	loadIronBanner();
		                }
					}
				});
            }
        });
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        final float GNexusInWidth = 320f;
        final float GNexusInHeight = 50f;
        // Scales a 320 by 50 banner to the full screen width. Example: widthPixels 1080 gives a
        // scale of 3.375, so the banner is 1080 by 168 pixels after truncation.
        final float density  = outMetrics.widthPixels / GNexusInWidth;
        final int width = (int)(GNexusInWidth * density);
        final int height = (int)(GNexusInHeight * density);
        mInMobiBannerAd.setBannerSize(width, height);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        adParent.addView(mInMobiBannerAd, params);
        mInMobiBannerAd.load();
    }
}
