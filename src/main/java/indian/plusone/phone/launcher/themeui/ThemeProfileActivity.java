/*
 * Shows the details of one theme, which arrives as JSON in the "_theme" extra. The screen has a
 * blurred backdrop made from the theme's first screen, the theme name, and a three-column grid of
 * previews supplied by PreviewThemeAdapter. The action button either applies an installed,
 * up-to-date theme by sending a THEME_CHANGE intent to this app, or opens the market listing to
 * download or update it. onResume sets the button label from the same install, update and applied
 * checks. A banner ad is added only when ads are enabled and the SDK is initialized, and it is
 * destroyed if it fails to load or when the screen is destroyed.
 */
package indian.plusone.phone.launcher.themeui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import indian.plusone.phone.launcher.BuildConfig;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.PreviewThemeAdapter;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.thstore.asset.BlurBitmapTransform;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import org.json.JSONObject;

public class ThemeProfileActivity extends BaseActivity {


    /**
     * theme-mode ,this value if is <code>null</code> ,call finish() method
     * to close this Activity.
     **/
    private ThemeModel themeModel;
    /**
     * Stays null if onCreate finishes early, which is why onBackPressed checks it before use.
     */
    private PreviewThemeAdapter mAdapter;
    /**
     * Net vertical scroll of the grid in pixels, built from every onScrolled delta; scrolling down
     * 120 and then up 40 leaves 80.
     */
    private int scrollPos = 0;
    /**
     * Null when ads are off, when the SDK is not initialized, or after a failed load has destroyed
     * it.
     */
    private InMobiBanner mInMobiBannerAd;


    /**
     * Opens this Activity for result to show the details of a theme.
     *
     * @param activity    the Activity needed to open this Activity for result.
     * @param themeModel  the theme model that will be viewed in this Activity.
     **/
    public static void openThemeDetail(Activity activity, ThemeModel themeModel) {
        // The model is sent as a JSON string, which onCreate parses back into a ThemeModel; 68 is
        // the request code the caller receives the result under.
        activity.startActivityForResult(new Intent(activity, ThemeProfileActivity.class)
                .putExtra("_theme", themeModel.asJSON()), 68);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 110 that reports success closes this screen too.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_profile);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        findViewById(R.id.back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A missing extra or a parse failure both leave themeModel null, and the check below
        // handles that.
        try {
            String modelString = getIntent().getStringExtra("_theme");
            if (modelString != null) {
                themeModel = new ThemeModel(this, new JSONObject(modelString));
            }
        } catch (Exception ignore) {

        }
        // With no model or no screens there is no image for the backdrop and nothing to preview,
        // so the screen closes before any view is set up.
        if (themeModel == null || themeModel.getScreens().size() == 0) {
            finish();
            return;
        }
        RequestBuilder<Bitmap> rb = Glide.with(this).asBitmap();
        // The first screen is either a remote URL, which Glide loads directly, or a name inside
        // the theme package, which is loaded through ThemeAssetUri.
        boolean isUrl = themeModel.getScreens().get(0).startsWith("http");
        rb.load(isUrl ? themeModel.getScreens().get(0) :
                new ThemeImage.ThemeAssetUri(themeModel.getPackageName(), themeModel.getScreens().get(0)))
                .transform(new BlurBitmapTransform(this))
                .into(((ImageView) findViewById(R.id.blr)));
        ((TextView) findViewById(R.id.title_profile)).setText(themeModel.getName());
        mAdapter = new PreviewThemeAdapter(themeModel, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item takes one of the three columns, giving three thumbnails per row. Any
                // other type spans the full row.
                return mAdapter.getItemViewType(position) == BaseAdapter.TYPE_ITEM ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the
                // running sum follows the current offset.
                scrollPos = scrollPos + dy;
            }
        });
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply only when the theme is installed and needs no update, and only if it is
                // not already the current theme.
                if (ThemeUtilities.isInstalledOnly(ThemeProfileActivity.this, themeModel.getPackageName())
                        && !LoadTask.needUpdate(ThemeProfileActivity.this, themeModel.getPackageName())) {
                    // A null preference means no theme is applied, so the theme can be applied;
                    // tapping the theme that is already applied does nothing.
                    String pack = AppPref.get().getAppThemePackage();
                    if (pack == null || !pack.equals(themeModel.getPackageName())) {
                        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                        try {
                            // setPackage keeps the intent inside this app, and the loading view
                            // stays up until this screen finishes.
                            startActivity(new Intent("indian.plusone.phone.launcher.intent.action.THEME_CHANGE")
                                    .putExtra("package", themeModel.getPackageName()).setPackage(getPackageName()));
                            finish();
                        } catch (Exception ignored) {
                        }
                    }
                } else if (!ThemeUtilities.isInstalledOnly(ThemeProfileActivity.this, themeModel.getPackageName())
                        || LoadTask.needUpdate(ThemeProfileActivity.this, themeModel.getPackageName())) {
                    // Not installed, or an update is out: the market listing downloads it.
                    ThemeUtilities.openMarketPackage(ThemeProfileActivity.this, themeModel.getPackageName());
                }
            }
        });
        findViewById(R.id.back_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreItem(view);
            }
        });
        loadInMobiBanner();
    }

    /**
     * Only the rate item is checked by id; any other item in the menu shares the theme.
     */
    private void onMoreItem(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_option, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.rate) {
                    ThemeUtilities.openMarketPackage(ThemeProfileActivity.this, themeModel.getPackageName());
                } else {
                    LoadTask.sharePackageTheme(ThemeProfileActivity.this, themeModel);
                }
                return true;
            }
        });
        popupMenu.show();
    }


    private void loadInMobiBanner() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (!InMobiSdk.isSDKInitialized())
            return;
        FrameLayout adParent = findViewById(R.id.banner_container);
        adParent.removeAllViews();
        mInMobiBannerAd = new InMobiBanner(this, BuildConfig._SettingBanner);
        mInMobiBannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);
                // The view is removed and the banner destroyed on the UI thread, and the field is
                // cleared so onDestroy does not destroy it a second time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adParent.removeAllViews();
                        if (mInMobiBannerAd != null)
                            mInMobiBannerAd.destroy();
                        mInMobiBannerAd = null;
                    }
                });
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The banner is scaled from a 320x50 base to the screen width. For example, a screen 1080
        // pixels wide gives a factor of 3.375, so the banner is 1080 wide and 168 high (168.75
        // truncated).
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320f * density);
        int height = (int) (density * 50f);

        mInMobiBannerAd.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width,
                height);
        adParent.addView(mInMobiBannerAd, params);
        mInMobiBannerAd.load();
    }

    @Override
    protected void onDestroy() {
        if (mInMobiBannerAd != null) {
            mInMobiBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The adapter gets the first chance to consume the back press; the activity closes only if
        // the adapter does not.
        if (mAdapter != null && mAdapter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The label is recomputed on every resume, so it is current again after returning from the
        // market. An installed theme with an update shows "update", an applied one shows
        // "applied", any other installed theme shows "apply", and a theme that is not installed
        // shows "download".
        boolean isInstalled = ThemeUtilities.isInstalledOnly(this, themeModel.getPackageName());
        String pack = AppPref.get().getAppThemePackage();
        boolean isApplied = isInstalled && pack != null && pack.equals(themeModel.getPackageName());
        Button button = findViewById(R.id.btn_action);
        if (isInstalled) {
            button.setText(
                    LoadTask.needUpdate(this, themeModel.getPackageName())
                            ?
                            R.string.update :
                            (isApplied ? R.string.applied : R.string.apply));
        } else {
            button.setText(R.string.download);
        }
    }

    /**
     * Exposes the accumulated scrollPos to callers.
     */
    public int getScrollY() {
        return scrollPos;
    }
}
