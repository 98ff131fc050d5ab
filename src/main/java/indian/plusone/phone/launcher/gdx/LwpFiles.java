package indian.plusone.phone.launcher.gdx;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Files of the applied live wallpaper pack, which LwpManager copies under files/lwp/.
 */
public class LwpFiles {

	/**
	 * @param path a path inside files/lwp/, e.g. "data/wallpaper.jpg"
	 */
	public static FileHandle getFileHandle(Context context, String path) {
		return new FileHandle(new File(new File(context.getFilesDir(), "lwp"), path));
	}
}
