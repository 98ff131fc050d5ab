package indian.plusone.phone.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.themehelper.UiUtils;

import java.util.HashMap;

/**
 * The apps' icons as the launcher draws them, themed by the applied theme, kept per component.
 */
public class IconCache {
    /** Size in dp of the icon bitmaps; the views scale them to the size of the settings. */
    private static final int ICON_BITMAP_DP = 64;

    private final Context mContext;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<>();
    private final int mIconSize;
    private String mTheme;

    public IconCache(Context context) {
        mContext = context;
        mIconSize = UiUtils.dp2px(ICON_BITMAP_DP, context);
    }

    /** The icon of a launchable activity, themed through the applied theme. */
    public synchronized Bitmap getIcon(ResolveInfo info, PackageManager pm) {
        // icons made under another theme are made again
        String theme = ThemeManager.get().loadedPackage;
        if (theme == null ? mTheme != null : !theme.equals(mTheme)) {
            mCache.clear();
            mTheme = theme;
        }
        ComponentName cn = LauncherModel.getComponentNameFromResolveInfo(info);
        Bitmap icon = mCache.get(cn);
        if (icon == null) {
            Drawable d = info.loadIcon(pm);
            // themed icons are made at the size of the plain ones
            if (ThemeManager.get().getTheme() != null) ThemeManager.get().getTheme().iconSize = mIconSize;
            icon = ThemeManager.get().load(createIconBitmap(d), cn);
            mCache.put(cn, icon);
        }
        return icon;
    }

    /** Forgets every icon, so that they are made again (after a theme change). */
    public synchronized void flush() {
        mCache.clear();
    }

    private Bitmap createIconBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), mIconSize, mIconSize, true);
        }
        Bitmap b = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        if (d != null) {
            d.setBounds(0, 0, mIconSize, mIconSize);
            d.draw(new Canvas(b));
        }
        return b;
    }
}
