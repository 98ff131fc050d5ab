/*
 * Draws a blurred copy of the wallpaper as this view's background and fades it in or out. The
 * bitmap comes from WallpaperUtils and is darkened with a fixed color. When no bitmap is cached,
 * Android 13 and later show a solid color instead: the wallpaper's primary color blended toward
 * black, at the alpha held in alpha. While attached, a wallpaper-colors listener refreshes the
 * color and the bitmap. setEnableBlur fades with a 500 ms animation, and update sets opacity
 * directly from a scroll offset. Both share isEnabled.
 */
package indian.plusone.phone.launcher.wallutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;

import java.lang.ref.WeakReference;

public class BlurWallpaperLayout extends BaseBlurView
{

	public static final int DEFAULT_BLUR_RADIUS = 18;
	public static final float DEFAULT_DOWNSCALE_FACTOR = 0.5f;
	/**
	 * The running fade; it is cancelled before a new one starts so two animators never drive alpha
	 * at once.
	 */
	private Animator animator;
	private int mBackgroundColor = Color.BLACK;
	/**
	 * Weak reference to the last blurred bitmap; while it holds a live, unrecycled bitmap the
	 * solid-color fallback is skipped.
	 */
	private WeakReference<Bitmap> mBitmapCache;
	/**
	 * Alpha of the fallback color on a 0-255 scale; setAlphaColor raises it to fully opaque.
	 */
	private int alpha = 180;
	/**
	 * Whether the overlay is shown; setEnableBlur and update both read and write it, so each acts
	 * only on a real change.
	 */
	private boolean isEnabled = false;
	private WallpaperManager.OnColorsChangedListener listener;
	public BlurWallpaperLayout(Context context) {
		this(context, null);
	}
	public BlurWallpaperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A hardware layer lets alpha changes during fades be composited without redrawing the
		// view's content.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		if(isAtLeastT()) {
			loadColors();
		}
	}

	public void setAlphaColor(){
		alpha = 255;
		updateWallpaperColor();
		invalidate();
	}

	private void loadColors() {
		// The colors are read on an I/O thread. Only mBackgroundColor is set; the color shows the
		// next time updateWallpaperColor runs.
		AppExecutors.getInstance().executeOnIoThread(() -> {
				try {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
					WallpaperColors wallpaperColor = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						wallpaperColor = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
						if (wallpaperColor != null) {
							updateColorValues(wallpaperColor);
						}
					}
				} catch (Exception ignored) {

				}
		});
	}
	private void updateColorValues(WallpaperColors wallpaperColor) {
		if (wallpaperColor == null) return;
		// A ratio of 0.4 keeps 60% of the primary color, so a channel of 255 becomes 153.
		mBackgroundColor = ColorUtils.blendARGB(
				wallpaperColor.getPrimaryColor().toArgb(),
				Color.BLACK, 0.4f);
	}
	/**
	 * Enable blur with animation
	 */
	public void setEnableBlur(final boolean enable){
		// Repeated calls with the current state do nothing.
		if (isEnabled != enable){
			isEnabled = enable;
			if(isAtLeastT()) {
				updateWallpaperColor();
			}
			if(animator != null){
				animator.cancel();
			}
			if(enable){
				// Set to 0 before VISIBLE so no frame is drawn at full opacity before the fade-in
				// starts.
				setAlpha(0f);
			}
			setVisibility(View.VISIBLE);
			// Fades 0 to 1 when enabling and 1 to 0 when disabling.
			animator = ObjectAnimator.ofFloat(this,"alpha",enable?0:1,enable?1:0).setDuration(500);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The view is removed from layout only after a fade-out completes; a cancelled
					// fade-out leaves it visible for the next animation to take over.
					if (!enable){
						setVisibility(View.GONE);
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// In the layout editor neither the listener nor the wallpaper bitmap is loaded.
		if (isInEditMode())return;
		addListener();
		Bitmap blurBitmap = blur();
		// The background is set only when a bitmap is available and none was cached yet. Otherwise
		// the reference is dropped and the current background is kept.
		if (blurBitmap != null && mBitmapCache == null) {
			mBitmapCache = new WeakReference<>(blurBitmap);
			setBackground(new BitmapDrawable(getResources(), blurBitmap));
		}else {
			mBitmapCache = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
			// The listener is removed before the superclass detach, so no wallpaper callback
			// reaches this view after detaching.
			removeListener();
		super.onDetachedFromWindow();
	}

	/**
	 * Rebuilds the bitmap on every call. A null result clears the cache so updateWallpaperColor
	 * can fall back to the solid color.
	 */
	public void updateBitmap() {
		Bitmap blurBitmap = blur();
		if (blurBitmap != null) {
			mBitmapCache = new WeakReference<>(blurBitmap);
			setBackground(new BitmapDrawable(getResources(), blurBitmap));
		}else {
			mBitmapCache = null;
		}
	}


	/**
	 * Copies the source into a new ARGB_8888 bitmap of the same size and paints a fixed color over
	 * the copy; the source bitmap is left unchanged.
	 */
	private Bitmap getDiskBlur(Bitmap sourceBitmap) {
		Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(sourceBitmap, new Matrix(), null);
		int color = 0x55000000;
		canvas.drawColor(color);
		return bitmap;
	}

	private Bitmap blur() {
		if(getContext()==null){
			return null;
		}
		// A null result means no blurred wallpaper is available, and blur then returns null.
		Bitmap sourceBitmap = WallpaperUtils.getBlurBitmap(getContext());
		if (sourceBitmap != null){
			return getDiskBlur(sourceBitmap);
		}
		return null;
	}



	/**
	 * A BitmapDrawable returns its own bitmap, not a copy. Any other drawable is drawn into a new
	 * bitmap at its intrinsic size, which must be positive for createBitmap to succeed.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();

		}

		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 随着屏幕滚动 高斯动态模糊效果
	 */
	public void update(View target, float offset){
		// Offset 0 fully hides the overlay and fully shows the target (1 - 0 = 1), and resets
		// isEnabled so the next non-zero offset shows the overlay again.
		if(offset == 0){
			setAlpha(0f);
			target.setAlpha(1f - offset);
			setVisibility(View.GONE);
			target.setVisibility(View.VISIBLE);
			isEnabled = false;
			return;
		}
		// Only the first non-zero offset swaps visibility; later offsets just set alpha, e.g. 0.3
		// gives 30% opacity.
		if (!isEnabled){
			setVisibility(View.VISIBLE);
			invalidate();
			target.setVisibility(View.GONE);
			isEnabled = true;
		}
		setAlpha(offset);
	}


	private void updateWallpaperColor(){
		// Returns early when a live cached bitmap exists, so the blurred background is never
		// replaced by the solid color.
		if(mBitmapCache!=null && mBitmapCache.get()!=null	&& !mBitmapCache.get().isRecycled()) return;
		if(isAtLeastT()) {
			Color color = Color.valueOf(mBackgroundColor);
			// Turns the 0-255 alpha into a fraction; the default 180 gives about 0.71.
			setBackgroundColor(Color.argb(alpha / 255f,color.red(),color.green(),color.blue()));
		}
	}


	private void addListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			try {
				// The Handler is bound to the looper of the attaching thread, so the callback runs
				// there. It refreshes the color on Android 13 and later, and rebuilds the bitmap
				// unless the activity's restart flag is set.
				listener = (colors, which) -> {
					if (isAtLeastT() && colors != null) {
						updateColorValues(colors);
					}
					if (!LauncherActivity.mShouldRestart) {
						updateBitmap();
					}
				};
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
				wallpaperManager.addOnColorsChangedListener(listener, new Handler());
			} catch (Exception ignored) {
			}
		}
	}

	private void removeListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			if (listener != null) {
				try {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
					wallpaperManager.removeOnColorsChangedListener(listener);
					// Cleared so the next attach registers a fresh listener.
					listener = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	private boolean isAtLeastT() {
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU;
	}
}
