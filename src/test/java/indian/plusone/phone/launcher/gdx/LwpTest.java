/*
 * Builds and installs a live wallpaper pack with Packs, opens the activity that the change-request
 * intent resolves to, and waits until that activity finishes. It then checks what applying left
 * behind: the pack's data files where LwpFiles reads them, the pack's image as the system
 * wallpaper, the pack and its type stored in AppPref, and a live wallpaper chooser intent naming
 * LwpWallpaperService. Packs.reset in setUp gives each test new preference and theme singletons
 * built on this test's application.
 */
package indian.plusone.phone.launcher.gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import indian.plusone.phone.launcher.activities.PluginLoadingActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.wallutils.WallpaperChangedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Applying a live wallpaper pack; what its renderer reads. GL itself does not run here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LwpTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
    }

    @Test
    public void applyingPackCopiesItsDataSetsItsWallpaperAndStoresIt() throws Exception {
        // Files come as path/content pairs. The jpg path gets a 48 px opaque magenta PNG, because
        // any "png:" content is drawn as PNG whatever the file name. The .pa entries are plain
        // text, so their copies can be compared as strings.
        Packs.install(context, Packs.LWP, 4, ThemeUtilities.ACTION_LWP_META,
                "assets/data/wallpaper.jpg", "png:full:FF00FF", "assets/data/particlestar.pa", "star effect",
                "assets/data/trailparticlestar.pa", "trail effect",
                "res/values/strings.xml", "<resources><string name=\"lwp_type\">snow</string></resources>");
        Intent intent = new Intent(ThemeUtilities.ACTION_LWP_CHANGE_REQUEST).putExtra("package", Packs.LWP);
        // Checks that the manifest sends the change request to the launcher's own loading activity
        // before that activity is started with it.
        assertEquals(PluginLoadingActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PluginLoadingActivity activity = Robolectric.buildActivity(PluginLoadingActivity.class, intent).setup().get();
        // Applying ends when the activity finishes. waitFor fails with this text if that never
        // happens within its limit.
        Packs.waitFor("the pack applied", activity::isFinishing);

        // the files LibGdxParticleRenderer loads: background, effect and trail
        assertTrue(LwpFiles.getFileHandle(context, "data/wallpaper.jpg").exists());
        assertEquals("star effect", LwpFiles.getFileHandle(context, "data/particlestar.pa").readString());
        assertEquals("trail effect", LwpFiles.getFileHandle(context, "data/trailparticlestar.pa").readString());
        Bitmap wall = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // 0xFFFF00FF is the pack's FF00FF with the full alpha that Packs.write adds. It is read at
        // the centre of the stored bitmap.
        assertEquals(0xFFFF00FF, wall.getPixel(wall.getWidth() / 2, wall.getHeight() / 2));
        assertEquals(Packs.LWP, AppPref.get().getLWPPack());
        assertEquals("snow", AppPref.get().getLWPPackType());
        assertTrue(LwpManager.hasLwpApplied(context));
        // the system's chooser offers the renderer; the user's pick keeps the pack
        Intent chooser = Packs.started(activity, i -> WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(i.getAction()));
        assertEquals(new ComponentName(context, LwpWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // A wallpaper-changed broadcast, as sent after the user picks the renderer, must leave the
        // stored pack name in place.
        new WallpaperChangedReceiver().onReceive(context, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(Packs.LWP, AppPref.get().getLWPPack());
        // After the pack package is deleted, hasLwpApplied reports false, so it depends on the
        // package still being installed and not only on the stored name.
        shadowOf(context.getPackageManager()).deletePackage(Packs.LWP);
        assertFalse(LwpManager.hasLwpApplied(context));

        // the live wallpaper that draws the pack is registered with the system
        boolean hosted = false;
        // The flag is ORed over every service answering the wallpaper interface, so the order of
        // results does not matter. A match needs both the class name and the BIND_WALLPAPER
        // permission.
        for (ResolveInfo ri : context.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0)) {
            hosted |= ri.serviceInfo.name.equals(LwpWallpaperService.class.getName())
                    && Manifest.permission.BIND_WALLPAPER.equals(ri.serviceInfo.permission);
        }
        assertTrue(hosted);
    }
}
