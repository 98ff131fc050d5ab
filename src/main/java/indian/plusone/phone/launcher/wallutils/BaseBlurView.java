/*
 * Abstract base view for blur overlays, declaring scroll-driven fading, animated enable/disable
 * and bitmap refresh; BlurWallpaperLayout implements all three.
 */
package indian.plusone.phone.launcher.wallutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseBlurView extends View
{
	public BaseBlurView(Context context)
	{
		super(context);
	}

	public BaseBlurView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseBlurView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * offset is the fade amount; BlurWallpaperLayout treats 0 as fully hidden.
	 */
	public abstract void update(View target, float offset);
	public abstract void setEnableBlur(boolean isEnable);
	public abstract void updateBitmap();
}
