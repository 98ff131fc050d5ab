package indian.plusone.phone.launcher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;

/**
 * About screen whose buttons are wired by View handler methods named onFeedback, onRateApp and so
 * on.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }

    public void onFeedback(View v) {
        // Feedback and rating both open the store page for the same package name.
        ThemeUtilities.openMarketPackage(this, "indian.plusone.phone.launcher");
    }

    public void onRateApp(View v) {
        ThemeUtilities.openMarketPackage(this, "indian.plusone.phone.launcher");
    }

    public void onShareApp(View v) {
        ThemeUtilities.shareLauncher(this);
    }

    public void onFbLike(View v) {
        // Uses the installed Facebook app when present; otherwise falls back to the browser.
        if (Utilities.isPackageInstalled(this, "com.facebook.katana")) {
            Utilities.openFacebookApp(this);
        } else {
            Utilities.openFbInBrowser(this);
        }
    }

    public void onLicence(View v) {
        // The value 2 makes BrowserActivity title the page as the licence.
        startActivity(new Intent(this, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_TYPE, 2));
    }

    /**
     * Opens a chooser for a mailto: intent. Any exception, such as no activity to handle it, is
     * swallowed, so nothing is shown to the user.
     */
    private void sendEmail(String subject) {
        try {
            Intent send = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:";
            Uri uri = Uri.parse(uriText);
            send.setData(uri);
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            // Concatenating with "" turns a null subject into the text "null" rather than passing
            // a null extra.
            send.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
            startActivity(Intent.createChooser(send, getString(R.string.po_email_via)));
        } catch (Exception e) {
        }
    }

    public void onContactus(View v) {
        sendEmail(getString(R.string.po_subject_contact));
    }

    public void onPrivacy(View v) {
        // This is the feed package's BrowserActivity, not the one in this package.
        indian.plusone.phone.launcher.feed.BrowserActivity.openUrl(this, "http://www.vendor.example/privacy-policy/");
    }

    public void onTerms(View v) {
        indian.plusone.phone.launcher.feed.BrowserActivity.openUrl(this, "http://www.vendor.example/terms-of-service/");
    }

}
