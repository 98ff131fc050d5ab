/*
 * Opens feed links outside the app and also hosts an in-app WebView page. The static helpers take
 * a url from a news Document, a Trending item or a search keyword. When CustomTabsHelper reports
 * that a Custom Tab can open the url, they launch it in a tab using the package that helper picks;
 * otherwise they fall back to openUrl's plain ACTION_VIEW intent. The activity itself reads a url
 * and a title from its EXTRA_URL and EXTRA_TITLE extras in onCreate and loads the url in a
 * WebView. It forwards pause, resume, destroy and back presses to that WebView.
 */
package indian.plusone.phone.launcher.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.feed.keywords.KeywordHelper;
import indian.plusone.phone.launcher.feed.model.Document;
import indian.plusone.phone.launcher.feed.model.Trending;

public class BrowserActivity extends BaseActivity {

    /**
     * Intent extra keys read by onCreate: a caller starting this activity puts the page url and
     * the action bar title under them.
     */
    public static String EXTRA_URL = "news_url";
    public static String EXTRA_TITLE = "news_title";

    private WebView mView;
    private ProgressBar mProgress;

    public static void openNews(Activity activity, Document doc){
        String url = doc.getClickUrl();

        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        if (CustomTabsHelper.canChromeTabOpen(activity, intent, url)) {
            Uri uri = Uri.parse(url);
            intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            intent.launchUrl(activity, uri);
        } else {
            openUrl(activity, url);
        }
    }
    
    public static void openKeyword(Activity activity, Trending item){
        // A null item, or a null or empty click url, does nothing, unlike openNews, which passes
        // the Document's url on without a check.
        if(item == null) return;

        String url = item.getClickUrl();
        if(url != null && !url.isEmpty()) {
            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
            if (CustomTabsHelper.canChromeTabOpen(activity, intent, url)) {
                Uri uri = Uri.parse(url);
                intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
                intent.launchUrl(activity, uri);
            } else {
                openUrl(activity, url);
            }
        }
    }

    public static void openKeywordSearch(Activity activity, String item){
        if(item == null || item.isEmpty()) return;

        // The keyword is appended as the last query value of a fixed search url.
        String url = "http://yssads.ddc.com/yhs.php?c=YOUR_CLIENT_ID&surl=https://launcher.example&kw="+item;

        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        if (CustomTabsHelper.canChromeTabOpen(activity, intent, url)) {
            Uri uri = Uri.parse(url);
            intent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            intent.launchUrl(activity, uri);
        } else {
            openUrl(activity, url);
        }

        // The beacon fires after the launch attempt, whichever of the two paths was taken.
        KeywordHelper.launchBeacon(activity);
    }

    public static void openUrl(Activity activity, String url){
        // Any exception from parsing or starting the view intent, such as when no app handles the
        // url, is caught and dropped, so the call then does nothing visible.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }catch (Exception e){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        mProgress = findViewById(R.id.progress_news);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The up arrow and title are set only when the platform action bar exists.
        if(getActionBar() != null){
           getActionBar().setDisplayHomeAsUpEnabled(true);
           getActionBar().setTitle(title);
        }

        // initView has to run before loadUrl, because initView is what assigns mView.
        initView();
        mView.loadUrl(url);
    }

    private void initView() {
        mView = findViewById(R.id.newswebview);
        mView.getSettings().setJavaScriptEnabled(true);

        // The chrome client reports load progress from 0 to 100, which is copied straight into the
        // progress bar.
        mView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                mProgress.setProgress(newProgress);
            }
        });

        // Setting a WebViewClient, even an empty one, keeps link clicks loading inside this
        // WebView instead of handing them to another app.
        mView.setWebViewClient(new WebViewClient(){

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Respond to the action bar's Up/Home button
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause and resumed after its resume, so
        // it runs only while the activity is active.
        if (mView != null){
            mView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null){
            mView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mView != null){
            // WebView.destroy frees its internal state, so the view must not be used after this.
            mView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history and closes the activity only from
        // the first page.
        if(mView.canGoBack()){
            mView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
