/*
 * Tests two results of a wallpaper change. First, the ACTION_WALLPAPER_CHANGED broadcast clears
 * the saved live-wallpaper pack and raises LauncherActivity's restart and changed flags, unless
 * WallpaperChangedReceiver.mIsMyLWPWallpaper marks it as the pack's own change. Second,
 * ThemeManager.setWallpaperBitmap produces a blurred copy and a THEME_WALLPAPER_CHANGED broadcast,
 * and the menu backdrop shows that copy darkened. The LauncherActivity flags are static and shared
 * between tests, so setUp clears them.
 */
package indian.plusone.phone.launcher.wallutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherActivityTest;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themehelper.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A wallpaper change: the live wallpaper pack it ends, and the blurred copy the overlays show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperBlurTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
        LauncherActivity.mShouldRestart = false;
        LauncherActivity.mIsWallpaperChanged = false;
    }

    @Test
    public void anotherWallpaperClearsThePackAndRaisesHomeFlags() {
        // Version 2 of the pack is saved so that its clearing shows in getLWPPack.
        AppPref.get().setLWPPack(Packs.LWP, 2);
        WallpaperChangedReceiver.mIsMyLWPWallpaper = false;
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcast is handled only when the main looper runs, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppPref.get().getLWPPack());
        assertTrue(LauncherActivity.mShouldRestart);
        assertTrue(LauncherActivity.mIsWallpaperChanged);

        // the change a pack makes itself keeps it; the flag covers that one broadcast
        LauncherActivity.mShouldRestart = false;
        AppPref.get().setLWPPack(Packs.LWP, 2);
        WallpaperChangedReceiver.mIsMyLWPWallpaper = true;
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Packs.LWP, AppPref.get().getLWPPack());
        assertFalse(LauncherActivity.mShouldRestart);
        assertFalse(WallpaperChangedReceiver.mIsMyLWPWallpaper);
    }

    @Test
    public void newWallpaperGetsABlurredCopyThatTheOverlaysShow() throws Exception {
        new LauncherActivityTest().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 0xFFFF00FF is opaque magenta, with red and blue at 255 and green at 0, so the result can
        // be told by its channels.
        Bitmap photo = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFF00FF);
        ThemeManager.setWallpaperBitmap(activity, photo);
        Bitmap[] copy = new Bitmap[1];
        // Polled until WallpaperUtils returns a copy; the one-element array carries it out of the
        // lambda.
        Packs.waitFor("the blurred copy", () -> (copy[0] = WallpaperUtils.getBlurBitmap(context)) != null);
        Bitmap blur = copy[0];
        Packs.waitFor("the news of it", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "indian.plusone.phone.launcher.action.THEME_WALLPAPER_CHANGED".equals(i.getAction())));
        assertTrue(LauncherActivity.mIsWallpaperChanged);
        // The width is the screen width times WallpaperUtils.SCALE, rounded, within 1 px; a 1080
        // px screen with a SCALE of 0.25 would give 270.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().widthPixels * WallpaperUtils.SCALE), blur.getWidth(), 1);

        // the menu's backdrop on the home screen started next: the blurred copy, darkened
        LauncherActivity launcher = LauncherActivityTest.start();
        launcher.showMenu();
        Bitmap shown = ((BitmapDrawable) launcher.mBlurLayout.getBackground()).getBitmap();
        int color = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Red near 0xAA (170, about two thirds of 255) and green near 0, each within 8, show the
        // magenta copy darkened; blue is not checked.
        assertEquals(0xAA, (color >> 16) & 0xFF, 8);
        assertEquals(0, (color >> 8) & 0xFF, 8);
    }
}
