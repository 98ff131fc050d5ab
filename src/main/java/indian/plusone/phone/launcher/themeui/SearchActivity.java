/*
 * Shows a searchable three-column grid of themes with a back button, a clear button and, when ads
 * are enabled, a banner at the bottom. Each edit to the search field swaps the clear icon and
 * passes the keyword to the adapter's filter, which narrows what the grid shows. The adapter is
 * filled by mAdapter.load after the watcher is attached. The banner is built in loadInMobiBanner
 * and destroyed either when its load fails or in onDestroy.
 */
package indian.plusone.phone.launcher.themeui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import indian.plusone.phone.launcher.BuildConfig;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.SearchThemeAdapter;

public class SearchActivity extends BaseActivity {

    private EditText mEditTextSearch;
    private SearchThemeAdapter mAdapter;

    /**
     * Null until loadInMobiBanner creates it and again after a failed load; both the failure
     * callback and onDestroy check it before calling destroy.
     */
    private InMobiBanner mInMobiBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_themes);
        mEditTextSearch = findViewById(R.id.edit_search);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final ImageView clear = findViewById(R.id.search_clear_btn);
        clear.setColorFilter(0xff787878, PorterDuff.Mode.SRC_ATOP);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which restores the search icon and
                // filters with the empty keyword.
                mEditTextSearch.setText("");
            }
        });
        mAdapter = new SearchThemeAdapter(this);
        // Three columns per row; the span lookup below lets rows of other view types take all
        // three.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);
                // An item takes one column, everything else spans the full row.
                return viewType != BaseAdapter.TYPE_ITEM ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // With no text the button shows the search icon from the android package's R,
                // otherwise the clear icon.
                clear.setImageResource(keyword.isEmpty() ?
                        indian.plusone.phone.launcher.android.R.drawable.home_search_bar_icon_search : R.drawable.search_clear_btn);
                // Runs on every change, so each keystroke starts a new filter pass.
                mAdapter.getFilter().filter(keyword);
            }
        });
        mAdapter.load(this);

        //inmobi banner ad
        loadInMobiBanner();
    }

    private void loadInMobiBanner() {
        if (LauncherApplication.LAUNCHER_SHOW_ADS() && InMobiSdk.isSDKInitialized()) {
            final FrameLayout adParent = findViewById(R.id.banner_container);
            // Clears any earlier banner before a new one is added.
            adParent.removeAllViews();

            mInMobiBannerAd = new InMobiBanner(this, BuildConfig._SettingBanner);
            mInMobiBannerAd.setListener(new BannerAdEventListener() {

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(inMobiBanner, status);
                    // The view work is posted with runOnUiThread, since views must only be touched
                    // from the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adParent.removeAllViews();
                            if (mInMobiBannerAd != null) {
                                mInMobiBannerAd.destroy();
                            }
                            mInMobiBannerAd = null;
                        }
                    });
                }
            });

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Scales the 320 by 50 base banner to the screen width: on a 1080 pixel wide display
            // density is 3.375, width is 1080 and height is (int) 168.75, which is 168.
            float density = outMetrics.widthPixels / 320f;
            int width = (int) (320 * density);
            int height = (int) (50 * density);
            mInMobiBannerAd.setBannerSize(width, height);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            adParent.addView(mInMobiBannerAd, layoutParams);

            mInMobiBannerAd.load();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; the field is null if ads were off
        // or the load had failed.
        if (mInMobiBannerAd != null) {
            mInMobiBannerAd.destroy();
        }
        super.onDestroy();
    }
}
