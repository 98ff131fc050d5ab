/*
 * Declares one static method taking an Activity; calling it has no effect.
 */
package indian.plusone.phone.launcher.wallutils;

import android.app.Activity;

public class LoadWallpaper{

	public static void loadNewRandomWallpaper(Activity c){
    }

}
