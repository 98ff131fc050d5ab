/*
 * Represents one theme package: it resolves that package's Resources and turns named drawables
 * into bitmaps, drawables and typefaces for the launcher. The full constructor loads the fonts and
 * the icon back, mask and upon images once. For each app component, getIcon then picks a calendar
 * icon, a mapped replacement icon, or the original icon composed with those layers through
 * getMaskedDrawable and getMaskedIcon. The no-argument constructor describes the launcher's own
 * package with no layers and no icon map, so getIcon passes icons through unchanged. Lookups by
 * name go through ThemeImage.getIdentifier against mResources and return null, or the caller's
 * default, when the name is missing or loading fails.
 */
package indian.plusone.phone.launcher.themehelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;
import indian.plusone.phone.launcher.utils.TypefaceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ThemeModel {
    final Context mContext;
    /**
     * Name maps consulted by loadDrawable, loadBitmap, getColor and getBoolean; a missing key
     * yields null or the caller's default.
     */
    final Map<String, String> mBitmapMap = new HashMap<>();
    final Map<String, String> mDrawablesMap = new HashMap<>();
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    final Map<String, Typeface> mTypefaces = new HashMap<>();
    private final String packageName;
    public final String wallpaper;
    /**
     * Candidate icon backgrounds; getMaskedDrawable picks one of them at random on each call.
     */
    private final List<Bitmap> mIconBack;
    /**
     * Alpha mask that getMaskedIcon applies with DST_IN to cut the icon to shape.
     */
    private final Bitmap mIconMask;
    /**
     * Overlay drawn on top of the finished composed icon.
     */
    private final Bitmap mIconUpon;
    public final boolean isLight;
    /**
     * Resources of packageName. It stays null when the full constructor cannot find the package,
     * and then getBitmap and getDrawable catch the failure and return null.
     */
    private Resources mResources;
    /**
     * Replacement icon info keyed by ComponentName.toString().
     */
    private Map<String, ThemeFactory.IconInfo> icons = new HashMap<>();
    /**
     * Fraction of the icon size that the app icon fills inside the mask; the no-argument
     * constructor leaves it at 0.
     */
    private float mScale;
    /**
     * Offsets as fractions of icon width and height; a positive value switches getMaskedIcon from
     * centring to offset placement.
     */
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    /**
     * Side length of every composed icon; getIcon passes it on, and getMaskedDrawable uses it for
     * all dimensions.
     */
    public int iconSize = 50;

    public ThemeModel() {
        mContext = LauncherAppState.getInstance().getContext();
        packageName = mContext.getPackageName();
        mIconBack = null;
        mIconMask = null;
        mIconUpon = null;
        wallpaper = "home_wallpaper";
        isLight = false;
        mResources = mContext.getResources();
    }

    public ThemeModel(Map<String, ThemeFactory.IconInfo> icons,
                      Context context, String packageName,
                      List<String> iconBack, String iconUpon,
                      String iconMask, float scale,
                      float offsetX, float offsetY, Map<String, String> fonts,
                      List<String> colors, String wallpaper, boolean isLight) {
        this.icons = icons;
        this.wallpaper = wallpaper;
        this.packageName = packageName;
        this.mContext = context;
        this.mScale = scale;
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
        this.isLight = isLight;
        // If the theme package cannot be resolved, all three icon layers stay null and no fonts
        // load, so getIcon returns every icon unchanged.
        try {
            mResources = getResources();
        } catch (PackageManager.NameNotFoundException e) {
            mIconUpon = null;
            mIconMask = null;
            mIconBack = null;
            return;
        }
        // A font that fails to load is skipped, and the typeface getters then use their fallback
        // for that key.
        for (String key : fonts.keySet()) {
            try {
                mTypefaces.put(key, TypefaceHelper.get(mResources, fonts.get(key)));
            } catch (Exception ignored) {
            }
        }
        // A null list means no backgrounds; names that do not resolve are left out of the list.
        mIconBack = iconBack == null ? null : getIconBitmap(iconBack);
        mIconUpon = getBitmap(iconUpon);
        mIconMask = getBitmap(iconMask);
    }

    public Typeface getLabelTypeface() {
        if (mTypefaces.containsKey("app_lable_font")) {
            return mTypefaces.get("app_lable_font");
        } else {
            return Typeface.DEFAULT;
        }
    }

    public Typeface getWidgetTypeface() {
        if (mTypefaces.containsKey("widget_time_font")) {
            return mTypefaces.get("widget_time_font");
        } else {
            return Typeface.DEFAULT;
        }
    }

    public Typeface getWidgetDateTypeface() {
        if (mTypefaces.containsKey("widget_date_font")) {
            return mTypefaces.get("widget_date_font");
        } else {
            // Without a themed date font, a fixed font file is loaded through mContext.
            return TypefaceHelper.get(mContext, "font/helveticanue.ttf");
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and selects the day_N overlay.
     */
    public static int dateOfWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Zero-based day of the month, e.g. 0 on the 1st and 30 on the 31st.
     */
    public static int dayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH) - 1;
    }


    /**
     * Tries, in order, a calendar icon named by prefix plus the one-based day, then the mapped
     * replacement drawable resized to iconSize. After that comes the original icon composed with
     * the theme layers, or origin itself when the theme has no layers. A null componentName skips
     * the per-app lookups.
     */
    public Bitmap getIcon(Bitmap origin, ComponentName componentName) {
        if (componentName == null) {
            if (mIconBack == null && mIconUpon == null &&
                    mIconMask == null) {
                return origin;
            } else {
                return getMaskedDrawable(origin, iconSize);
            }
        }
        ThemeFactory.IconInfo iconInfo = icons.get(componentName.toString());
        if (iconInfo != null && iconInfo.prefix != null) {
            // dayOfMonth is zero-based, so adding 1 gives e.g. prefix5 on the 5th.
            Bitmap bitmap = getBitmap((iconInfo.prefix + (dayOfMonth() + 1)));
            if (bitmap != null) {
                return getCalendarIcon(bitmap, iconSize);
            }
        }
        if (iconInfo != null && iconInfo.drawable != null) {
            Bitmap bitmap = getBitmap(iconInfo.drawable);
            // Only a decoded image with a positive width and height replaces the icon.
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return getResizedBitmap(bitmap, iconSize, iconSize);
            }
        }
        if (mIconBack == null && mIconUpon == null &&
                mIconMask == null) {
            return origin;
        } else {
            return getMaskedDrawable(origin, iconSize);
        }
    }

    /**
     * Draws the day-of-month image resized to iconSize and layers the day_N day-of-week image over
     * it; with no day image it returns only the resized origin.
     */
    public Bitmap getCalendarIcon(Bitmap origin, int iconSize) {
        Bitmap dateBitmap = getBitmap("day_" + dateOfWeek());
        if (dateBitmap == null) {
            return getResizedBitmap(origin, iconSize, iconSize);
        } else {
            Bitmap calendar = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(calendar);

            Drawable calendarD =
                    new BitmapDrawable(mContext.getResources(),
                            getResizedBitmap(origin, iconSize, iconSize));
            calendarD.setBounds(0, 0, iconSize, iconSize);
            calendarD.draw(canvas);

            if (dateBitmap != null) {
                Drawable maskBack =
                        new BitmapDrawable(mContext.getResources(), dateBitmap);
                maskBack.setBounds(0, 0, iconSize, iconSize);
                maskBack.draw(canvas);
            }
            return calendar;
        }
    }

    /**
     * Builds an iconSize square in three layers: a random back image, then the scaled and masked
     * app icon, then the upon overlay. Each layer is stretched to the full square.
     */
    public Bitmap getMaskedDrawable(Bitmap icon, int size) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Drawable iconD =
                new BitmapDrawable(mContext.getResources(), getResizedBitmap(icon, iconSize, iconSize));
        iconD.setBounds(0, 0, iconSize, iconSize);


        if (mIconBack != null && mIconBack.size() > 0) {
            // A new random pick is made on each call, so repeated calls for one app can give
            // different backs.
            Random r = new Random();
            int index = r.nextInt(mIconBack.size());

            Drawable maskBack =
                    new BitmapDrawable(mContext.getResources(), mIconBack.get(index));
            maskBack.setBounds(0, 0, iconSize, iconSize);
            maskBack.draw(c);
        }


        Drawable newicon =
                new BitmapDrawable(mContext.getResources(), getMaskedIcon(iconD,
                        iconSize, iconSize));

        newicon.setBounds(0, 0, iconSize, iconSize);
        newicon.draw(c);


        if (mIconUpon != null) {
            Drawable maskFront =
                    new BitmapDrawable(mContext.getResources(), mIconUpon);
            maskFront.setBounds(0, 0, iconSize, iconSize);
            maskFront.draw(c);
        }
        return bitmap;
    }

    // Draws the scaled/offset icon and cuts it to the theme's mask shape
    private Bitmap getMaskedIcon(Drawable iconD, int iconWidth, int h) {
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, h,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();
        c.setBitmap(bitmap);

        float offsetScale = mScale;

        // With mScale 0.8 and a 50x50 icon, the drawn icon is 40x40 at left and top 5, which
        // leaves a 5 pixel border.
        float scaledWidth = iconWidth * offsetScale;
        float scaledHeight = h * offsetScale;
        float iconLeft = (iconWidth - scaledWidth) / 2;
        float iconTop = (h - scaledHeight) / 2;
        // Any positive offset replaces centring; e.g. offsetX 0.1 with scale 0.8 on width 50 gives
        // left 5 and right 45.
        if (mOffsetX > 0 || mOffsetY > 0) {
            iconD.setBounds((int) (mOffsetX * iconWidth), (int) (mOffsetY * h),
                    (int) (iconWidth * (mOffsetX + offsetScale)),
                    (int) (h * (mOffsetY + offsetScale)));
        } else {
            iconD.setBounds((int) (iconLeft),
                    (int) (iconTop), (int) (iconLeft + scaledWidth),
                    (int) (iconLeft + scaledHeight));
        }

        iconD.draw(c);

        if (mIconMask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the icon pixels already drawn only where the mask is opaque, and scales
            // their alpha by the mask's alpha.
            maskPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_IN));

            Bitmap m = getResizedBitmap(mIconMask, iconWidth, h);
            c.drawBitmap(m, 0, 0, maskPaint);

            maskPaint.setXfermode(null);
        }

        return bitmap;
    }

    /**
     * Scales bitmap so that its width maps to newWidth and its height to newHeight, with filtering
     * on; e.g. a 100x200 source with both targets 50 scales by 0.5 and 0.25. Non-positive source
     * sizes are replaced by 10 before the factors are computed.
     */
    private static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight,
                                           int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0) width = 10;
        if (height <= 0) height = 10;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Throwing variant used by the constructor and IconEntry; getResourcesOrNull below returns
     * null instead. Both ask PackageManager on every call rather than reusing mResources.
     */
    private Resources getResources() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getResourcesForApplication(packageName);
    }

    public Resources getResourcesOrNull() {
        try {
            return mContext.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when attr has no mapping or the named drawable cannot be loaded.
     */
    public Drawable loadDrawable(String attr) {
        if (mDrawablesMap.containsKey(attr)) {
            return getDrawable(mDrawablesMap.get(attr));
        }
        return null;
    }

    public Bitmap loadBitmap(String attr) {
        try {
            if (mBitmapMap.containsKey(attr)) {
                return getBitmap(mBitmapMap.get(attr));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns def when attr is unmapped or the image fails to load.
     */
    public Bitmap loadBitmap(String attr, Bitmap def) {
        Bitmap m = null;
        if (mBitmapMap.containsKey(attr))
            try {
                m = getBitmap(mBitmapMap.get(attr));
            } catch (Exception ignored) {
            }
        if (m != null) return m;
        return def;
    }

    public int getColor(String attr, int def) {
        if (mColors.containsKey(attr)) {
            return mColors.get(attr);
        }
        return def;
    }

    public boolean getBoolean(String attr, boolean def) {
        if (mBooleanMaps.containsKey(attr)) {
            return mBooleanMaps.get(attr);
        }
        return def;
    }

    /**
     * Loads the image named by wallpaper from the theme package; null when no name is set.
     */
    public Bitmap getWallpaperBitmap() {
        if (wallpaper != null && !wallpaper.isEmpty()) {
            return getBitmap(wallpaper);
        }
        return null;
    }

    private List<Bitmap> getIconBitmap(List<String> defString) {
        List<Bitmap> defBackBitmap = new ArrayList<>();
        try {
            for (String s : defString) {
                Bitmap defBack = getBitmap(s);
                if (defBack != null) {
                    defBackBitmap.add(defBack);
                }
            }
        } catch (Exception ignored) {
        }
        return defBackBitmap;
    }

    /**
     * Resolves bitmapId as a drawable of packageName and decodes its raw stream. Any failure,
     * including a name that does not resolve, yields null, and the stream is closed in finally.
     */
    private Bitmap getBitmap(String bitmapId) {
        InputStream bitmapStream = null;
        try {
            if (bitmapId == null) return null;
            int identifier = ThemeImage.getIdentifier(mResources, bitmapId, "drawable", packageName);
            if (identifier == 0) return null;
            bitmapStream = mResources.openRawResource(identifier);
            return BitmapFactory.decodeStream(bitmapStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Utilities.closeSilently(bitmapStream);
        }
    }

    private Drawable getDrawable(String iconId) {
        try {
            int identifier = ThemeImage.getIdentifier(mResources, iconId, "drawable", packageName);
            if (identifier == 0) return null;
            return mResources.getDrawable(identifier);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Decodes a resource by numeric id; an id of 0 or any failure gives null.
     */
    private Bitmap getIcon(int iconId) {
        Bitmap bitmap = null;
        InputStream bitmapStream = null;
        try {
            if (iconId == 0) return null;
            bitmapStream = mResources.openRawResource(iconId);
            bitmap = BitmapFactory.decodeStream(bitmapStream);
        } catch (Exception ignored) {
        } finally {
            Utilities.closeSilently(bitmapStream);
        }
        return bitmap;
    }

    /**
     * Pairs a resource id with its owning model and caches that id's entry name at construction,
     * using an empty string when the lookup fails.
     */
    public static class IconEntry {
        private final ThemeModel iconPack;
        final int resId;
        final String resourceName;

        private IconEntry(ThemeModel iconPack, int resId) {
            this.iconPack = iconPack;
            this.resId = resId;
            this.resourceName = loadResourceName();
        }

        private String loadResourceName() {
            try {
                return iconPack.getResources().getResourceEntryName(resId);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Decodes the entry's image from the owning model's resources.
         */
        Bitmap getIcon() {
            return iconPack.getIcon(resId);
        }

        public String getPackageName() {
            return iconPack.getPackageName();
        }
    }

    public String getPackageName() {
        return packageName;
    }
}
