/*
 * Previews the wallpaper of the theme package named in the "package" extra, drawn sharp over a
 * blurred copy of the same image. The wallpaper resource name comes from ThemeFactory and falls
 * back to "home_wallpaper". Pressing the button stores the choice, sets the wallpaper through
 * ThemeManager, relaunches this app's home screen and closes the preview.
 */
package indian.plusone.phone.launcher.themeui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.ThemeFactory;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.asset.BlurBitmapTransform;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

public class WallpaperPreviewActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previe_wallpaper);
        final ImageView image_wallpaper = findViewById(R.id.image_wallpaper);
        ImageView image_blur = findViewById(R.id.image_blur);
        final String packName = getIntent().getStringExtra("package");
        // This default is kept when the lookup returns null or throws.
        String resName = "home_wallpaper";
        try {
            String wallpaperName = ThemeFactory.getWallpaperName(getApplicationContext(), packName);
            if (wallpaperName != null) resName = wallpaperName;
        } catch (Exception ignore) {

        }
        Glide.with(this).asBitmap()
                .load(new ThemeImage.ThemeResUri(packName, resName))
                .dontAnimate()
                .into(image_wallpaper);

        // The blurred copy loads the same resource, with a thumbnail at 40% of full size shown
        // first.
        Glide.with(this).asBitmap()
                .load(new ThemeImage.ThemeResUri(packName, resName))
                .transform(new BlurBitmapTransform(this))
                .thumbnail(0.4f)
                .dontAnimate()
                .into(image_blur);
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from setting the wallpaper again before
                // the screen closes.
                v.setEnabled(false);
                // The LWP pack is reset to an empty name before the theme wallpaper is set.
                AppPref.get().setLWPPack("", 1);
                ThemeManager.setWallpaper(WallpaperPreviewActivity.this, packName);
                openApp();
                finish();
            }
        });
    }

    /**
     * Starts the HOME activity inside this app, on a new and cleared task. If that launch throws,
     * it retries with an explicit LauncherActivity component. The finally block closes this screen
     * whether or not either launch succeeds.
     */
    private void openApp() {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_HOME);
        try {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            LauncherActivity.mShouldRestart = false;
            launchIntent.setPackage(getPackageName());
            startActivity(launchIntent);
        } catch (Exception ignored) {
            try {
                launchIntent.setComponent(new ComponentName(getApplicationContext(), LauncherActivity.class));
                startActivity(launchIntent);
            } catch (Exception ignored1) {
            }
        } finally {
            finish();
        }
    }
}
