package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, so on SDK 35 (which lacks it) WallpaperManager cannot even load. This empty
 * class lets it load; nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
