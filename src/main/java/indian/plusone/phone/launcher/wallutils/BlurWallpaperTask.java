/*
 * Builds the blurred wallpaper files off the main thread and announces the result. The bitmap is
 * either supplied by the caller or read from WallpaperManager and cropped to the screen size.
 * onPreExecute deletes the old files and notifies the listener. doInBackground saves the wallpaper
 * to a temp file, renames it into place, then blurs it to a temp path and renames that too.
 * onPostExecute reports the result code to the listener, sets the activity's wallpaper-changed
 * flag and sends a package-local broadcast. The result is -1 when no bitmap could be obtained,
 * otherwise a success or blur-failure code.
 */
package indian.plusone.phone.launcher.wallutils;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.cleaner.BetterAsyncTask;
import indian.plusone.phone.launcher.utils.Logger;

import java.io.File;

public class BlurWallpaperTask extends BetterAsyncTask<Boolean, Void, Integer> {

	public static final int BLUR_BITMAP_RESULT_SUCCESS = 0x00;
	public static final int BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY = 0x01;
	public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_IS_NOT_EXIST = 0x02;
	public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_DECODE_FAIL = 0x03;
	public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL = 0x04;
	public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_SAVE_FAIL = 0x05;
	public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT = 0x0a;
	private String mDstPath;
	private boolean mIsAutoCleanListener;
	private BlurListener mListener;
	private final Context context;
	private Bitmap mBitmap;

	public BlurWallpaperTask(Context context) {
		// The application context is kept, so the task holds no reference to an activity.
		this.context = context.getApplicationContext();
		// The blur is written to a temp path first and renamed to the final path only after it
		// succeeds.
		mDstPath = WallpaperUtils.getTempBlurFilepath(context);
	}

	public BlurWallpaperTask(Context context, Bitmap bitmap) {
		this.context = context.getApplicationContext();
		mDstPath = WallpaperUtils.getTempBlurFilepath(context);
		mBitmap = bitmap;
	}

	/**
	 * Returns null on Android 13 and later, and without storage read permission. Real metrics
	 * include the system bars, and extractThumbnail scales and center-crops the wallpaper to
	 * exactly that screen size.
	 */
	public Bitmap loadWallpaper() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return null;
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
		}
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		Drawable fastDrawable = wallpaperManager.getDrawable();
		Bitmap wallpaperBitmap = BlurWallpaperLayout.drawableToBitmap(fastDrawable);
		return ThumbnailUtils.extractThumbnail(wallpaperBitmap, widthPixels, heightPixels);
	}

	private void renameBlurFile() {
		File blurTempFile = new File(mDstPath);
		File blurFile = new File(WallpaperUtils.getBlurFilePath(context));
		blurTempFile.renameTo(blurFile);
	}

	private void renameWallpaperFile() {
		File wallpaperTempFile = new File(WallpaperUtils.getTempWallpaperFilePath(context));
		File wallpaperFile = new File(WallpaperUtils.getWallpaperFilePath(context));
		wallpaperTempFile.renameTo(wallpaperFile);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Integer doInBackground(Boolean... params) {
		// A supplied bitmap is reused unless it is missing or already recycled.
		if (mBitmap == null || mBitmap.isRecycled()) {
			mBitmap = loadWallpaper();
		}
		if (mBitmap == null) {
			Logger.d("BlurImageTask", "doInBackground", "Value is null ");
			return -1;
		}
		// Any stale temp file is deleted first so the save starts from an empty file.
		File tempWallpaper = new File(WallpaperUtils.getTempWallpaperFilePath(context));
		if (tempWallpaper.exists()) {
			tempWallpaper.delete();
		}
		boolean success = WallpaperUtils.saveBitmap(mBitmap, tempWallpaper);
		// Only a saved copy is renamed into place; the blur step runs whether or not the save
		// succeeded.
		if (success) {
			renameWallpaperFile();
		}
		boolean ret = WallpaperUtils.blurBitmap(context, mBitmap, mDstPath, true);
		if (ret) {
			renameBlurFile();
		}else {
			Logger.d("BlurImageTask", "doInBackground", "blurBitmap failed,reason is false");
		}
		if (mListener != null) {
			mListener.onLoading();
		}
		return ret ? BLUR_BITMAP_RESULT_SUCCESS:BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		// The listener hears every result, including -1, before the early return. With auto-clean
		// on, it is dropped after this single callback.
		if (mListener != null) {
			mListener.onPostBlur(result);
			if (mIsAutoCleanListener)
				mListener = null;
		}
		// -1 means no bitmap was found, so the flag and the broadcast are skipped.
		if (result == -1) return;
		if (result == BLUR_BITMAP_RESULT_SUCCESS) {
			LauncherActivity.mIsWallpaperChanged = true;
		}else {
			LauncherActivity.mIsWallpaperChanged = false;
		}
		try {
			// setPackage limits delivery to receivers in this app.
			context.sendBroadcast(new Intent("indian.plusone.phone.launcher.action.THEME_WALLPAPER_CHANGED").setPackage(context.getPackageName()));
		}catch (Exception ignored){}
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreBlur();
		}
		// Old files are removed before the new ones are written, so a failed run leaves neither
		// file behind.
		WallpaperUtils.removeWallpaperFilePath(context);
		WallpaperUtils.removeBlurFilePath(context);
	}

	/**
	 * Also resets the blur destination to the temp path.
	 */
	public void setBitmap(Bitmap bitmap) {
		mDstPath = WallpaperUtils.getTempBlurFilepath(context);
		mBitmap = bitmap;
	}

	public void setPath(String path) {
		mDstPath = WallpaperUtils.getTempBlurFilepath(context);
	}

	/**
	 * Callbacks: onPreBlur before work starts, onLoading after the blur attempt, onPostBlur with
	 * the result code.
	 */
	public void setBlurListener(BlurListener mListener) {
		this.mListener = mListener;
	}

	public void setIsAutoCleanListener(boolean isAutoCleanListener) {
		mIsAutoCleanListener = isAutoCleanListener;
	}

	public interface BlurListener {
		void onLoading();
		void onPreBlur();
		void onPostBlur(int result);
	}
}
