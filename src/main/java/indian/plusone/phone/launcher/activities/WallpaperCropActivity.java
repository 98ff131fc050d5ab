/*
 * Provides the cropper library's image-crop screen, and onCreate also asks LauncherApplication to
 * show its consent screen.
 */
package indian.plusone.phone.launcher.activities;

import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import indian.plusone.phone.launcher.LauncherApplication;

public class WallpaperCropActivity extends CropImageActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LauncherApplication.showConsentScreen(this);
    }
}
