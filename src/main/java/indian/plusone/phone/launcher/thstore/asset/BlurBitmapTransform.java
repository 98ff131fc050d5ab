/*
 * Turns a loaded image into the blurred backdrop by scaling it down with
 * WallpaperUtils.buildScaleBitmap and then blurring it with BlurHelper at
 * WallpaperUtils.BLUR_RADIUS. Every instance is equal to every other and writes the same fixed
 * cache key, so Glide treats all of them as one transformation.
 */
package indian.plusone.phone.launcher.thstore.asset;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import indian.plusone.phone.launcher.wallutils.BlurHelper;
import indian.plusone.phone.launcher.wallutils.WallpaperUtils;

import java.security.MessageDigest;

/**
 * Glide transformation to the blurred backdrop: the image scaled down and blurred as the blurred
 * wallpaper is.
 */
public class BlurBitmapTransform extends BitmapTransformation {
    private static final String ID = "indian.plusone.phone.launcher.thstore.asset.BlurBitmapTransform";
    private final Context context;

    public BlurBitmapTransform(Context context) {
        // Only the application context is kept, so an object that holds this transform does not
        // also hold the activity that created it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap scaled = WallpaperUtils.buildScaleBitmap(toTransform, WallpaperUtils.SCALE);
        // If scaling gives null, the source bitmap comes back unblurred and the load goes on
        // rather than failing.
        if (scaled == null) return toTransform;
        return BlurHelper.blur(context, scaled, WallpaperUtils.BLUR_RADIUS);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the fixed ID alone because the transform takes no parameters. Scale and
        // radius are constants, so changing them leaves the disk cache key unchanged.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurBitmapTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
