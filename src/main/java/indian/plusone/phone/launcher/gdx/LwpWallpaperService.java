package indian.plusone.phone.launcher.gdx;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper: LibGdxParticleRenderer draws the applied pack (files/lwp/data) on the libGDX
 * Android backend.
 */
public class LwpWallpaperService extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		initialize(new LibGdxParticleRenderer(this), new AndroidApplicationConfiguration());
	}
}
