/*
 * An ImageView whose width is derived from its measured height, keeping a fixed tall portrait
 * shape.
 */
package indian.plusone.phone.launcher.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WallpaperImageViewH extends ImageView {
    public WallpaperImageViewH(Context context) {
        super(context);
    }

    public WallpaperImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WallpaperImageViewH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final float desiredFactor = 1.77f;

        int height = getMeasuredHeight();
        // Width is height divided by 1.77 and truncated; for example, a height of 1770 gives a
        // width of 1000.
        int width = (int) (height / desiredFactor);

        setMeasuredDimension(width, height);
    }
}
