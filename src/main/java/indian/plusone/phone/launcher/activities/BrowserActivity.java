package indian.plusone.phone.launcher.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.android.BaseActivity;

/**
 * Shows a bundled HTML asset in a WebView, titled according to the int extra EXTRA_TYPE.
 */
public class BrowserActivity extends BaseActivity {

    /**
     * Despite the key name "link", the extra carries an int selector, not a URL: 0 means privacy
     * policy, 2 means licence, any other value means terms.
     */
    public static final String EXTRA_TYPE = "link";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        WebView webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // A missing extra defaults to 0, so the title falls back to the privacy policy. Only the
        // title depends on the type; the loaded page is the same asset every time.
        int res = type == 0 ? R.string.ab_btn_privacy_policy : type == 2 ? R.string.ab_btn_licence : R.string.ab_btn_terms_of_sevices;
        getActionBar().setTitle(res);
        webView.loadUrl("file:///android_asset/liecense.html");
    }
}
