/*
 * Persists the system wallpaper id and builds a downscaled, Gaussian-blurred copy of a bitmap
 * saved as PNG. It also finds, loads and deletes the cached files under the app's files/blur
 * directory. setWallpaperId records the id and starts BlurWallpaperTask. getBlurBitmap later
 * returns the cached blur; on TIRAMISU and later it does so only while the stored id still matches
 * the current wallpaper.
 */
package indian.plusone.phone.launcher.wallutils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperUtils {

    /**
     * Downscale factor: a 1080x2400 bitmap becomes 324x720 before blurring.
     */
    public static final float SCALE = 0.3f;
    public static final int BLUR_RADIUS = 18;

    public static final String WALLPAPER_PATH = "/wall";
    /**
     * On TIRAMISU and later the id is written with commit, synchronously, before the task starts,
     * so isMyWallpaperId can see it. On older versions only the task runs.
     */
    public static void setWallpaperId(Context context,Bitmap bm){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int id = WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
            Log.e("TAG","saving=>"+id);
            context.getSharedPreferences("_welcome",Context.MODE_PRIVATE).edit().putInt("wallpaper_id",id).commit();
        }
        new BlurWallpaperTask(context,bm).execute(true);
    }
    /**
     * True only on TIRAMISU and later, when an id was stored (-1 means none) and it equals the
     * current system wallpaper id. Older versions always get false.
     */
    public static boolean isMyWallpaperId(Context context){
        int current = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int id = context.getSharedPreferences("_welcome",Context.MODE_PRIVATE).getInt("wallpaper_id",-1);
            if(id != -1){
                current = WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                return id == current;
            }
        }
        return false;
    }

    public static boolean hasLwp(Context context) {
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();

        //说明是一个LWP壁纸
        if (wallpaperInfo != null && wallpaperInfo.getPackageName() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null or recycled input, a failed scale, fromCurrentWallpaper false, an
     * immutable scaled copy or a recycled blur result. Otherwise it returns the result of the
     * save.
     */
    public static boolean blurBitmap(Context context, Bitmap bitmap, String filePath, boolean fromCurrentWallpaper) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Bitmap bm = buildScaleBitmap(bitmap,SCALE);
        if(bm == null) return false;
        if (fromCurrentWallpaper && bm.isMutable()) {
            //高斯模糊
            bm = BlurHelper.blur(context, bm, BLUR_RADIUS);
            if (bm.isRecycled()) {
                return false;
            }
            boolean isSuccess = saveBitmap(bm, new File(filePath));
            // The blurred copy is recycled once written, leaving the file as its only copy.
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            return isSuccess;
        }
        return false;
    }


    /**
     * Sizes are truncated, so a 3x3 bitmap at 0.3 gives 0x0 and returns null. Scaling is
     * unfiltered, and any exception also yields null.
     */
    public static Bitmap buildScaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            int nWidth = (int) (bitmap.getWidth() * scale);
            int nHeight = (int) (bitmap.getHeight() * scale);
            if (nHeight > 0 && nWidth > 0) {
                return Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null when the id check fails, when the file is absent, or when decodeFile cannot
     * decode it.
     */
    public static Bitmap getBlurBitmap(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!isMyWallpaperId(context)) return null;
        }
        File file = new File(getBlurFilePath(context));
        if (!file.exists()) {
            return null;
        }
        try {
            Log.e("Loaded bitmap", "" + System.currentTimeMillis());
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        File file = new File(getWallpaperFilePath(context));
        if (!file.exists()) return null;
        try{
            return BitmapFactory.decodeFile(getWallpaperFilePath(context));
        }catch (Exception e){
            return null;
        }
    }

    /**
     * All four path getters point into files/blur and create that directory first, so a returned
     * path may name a file not yet written.
     */
    public static String getBlurFilePath(Context c) {
        File dir = new File(c.getFilesDir(), "blur");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, "blur.jpg");
        return f.getAbsolutePath();
    }

    public static String getTempBlurFilepath(Context c) {
        File dir = new File(c.getFilesDir(), "blur");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, "temp_blur.jpg");
        return f.getAbsolutePath();
    }

    public static String getTempWallpaperFilePath(Context c) {
        File dir = new File(c.getFilesDir(), "blur");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, "temp_current_wallpaper.jpg");
        return f.getAbsolutePath();
    }
    public static String getWallpaperFilePath(Context c) {
        File dir = new File(c.getFilesDir(), "blur");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, "current_wallpaper.jpg");
        return f.getAbsolutePath();
    }


    /**
     * Deletes only an existing regular file; a missing file is left as a no-op.
     */
    public static void removeBlurFilePath(Context c) {
        String path = getBlurFilePath(c);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File oldFile = new File(path);
        if (oldFile.exists() && oldFile.isFile()) {
            oldFile.delete();
        }
    }
    public static void removeWallpaperFilePath(Context c) {
        String path = getWallpaperFilePath(c);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File oldFile = new File(path);
        if (oldFile.exists() && oldFile.isFile()) {
            oldFile.delete();
        }
    }

    /**
     * Writes lossless PNG to f, overwriting it; the quality value 100 has no effect for PNG.
     * Returns true only if compress succeeds and false on any exception. The stream is closed in
     * every case.
     */
    public static boolean saveBitmap(Bitmap bitmap, File f) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
