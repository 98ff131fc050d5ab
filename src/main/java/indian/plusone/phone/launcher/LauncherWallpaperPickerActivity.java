package indian.plusone.phone.launcher;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Wallpaper sizes for the home screen.
 */
public class LauncherWallpaperPickerActivity {
    /** How many screens wide a scrolling wallpaper is on a phone. */
    private static final float WALLPAPER_SCREENS_SPAN = 2f;

    /**
     * The wallpaper size the launcher asks for: as tall as the screen's longer side; on phones it
     * is wider than the screen so that it scrolls with the pages, on large screens it is square.
     */
    public static Point getDefaultWallpaperSize(Resources res, WindowManager windowManager) {
        Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
        int maxDim = Math.max(realSize.x, realSize.y);
        int minDim = Math.min(realSize.x, realSize.y);
        int width;
        if (res.getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            width = maxDim;
        } else {
            width = Math.max((int) (minDim * WALLPAPER_SCREENS_SPAN), maxDim);
        }
        return new Point(width, maxDim);
    }
}
