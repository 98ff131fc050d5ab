/*
 * Robolectric tests for theme packs. Most tests install a pack through Packs, apply it with the
 * theme-change intent that PluginLoadingActivity handles, and then read the results back. They
 * check the AppPref and ThemeManager singletons, the shadow WallpaperManager, the icon cache and a
 * started launcher. themeConfigIsParsed loads packs straight through ThemeFactory without applying
 * them. The last test reads the launcher's own theme with no install at all.
 */
package indian.plusone.phone.launcher.themehelper;

import static indian.plusone.phone.launcher.themehelper.Packs.BLUE;
import static indian.plusone.phone.launcher.themehelper.Packs.GREEN;
import static indian.plusone.phone.launcher.themehelper.Packs.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherActivityTest;
import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.PagedViewIcon;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.notification.NotificationBadges;
import indian.plusone.phone.launcher.notification.NotificationKeyData;
import indian.plusone.phone.launcher.pref.ShortcutAction;
import indian.plusone.phone.launcher.activities.PluginLoadingActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.stream.IntStream;

/** Applying a theme, and reading a theme's config (a pack's and the launcher's own). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeApplyTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Packs.reset(context);
    }

    /**
     * Sends the theme-change request for pkg to this app and runs the activity it resolves to. It
     * returns only once that activity is finishing, so callers read the state the apply left
     * behind and can query what the activity started.
     */
    private PluginLoadingActivity apply(String pkg) throws Exception {
        Intent intent = new Intent(ThemeUtilities.ACTION_THEME_CHANGE_REQUEST).putExtra("package", pkg)
                .setPackage(context.getPackageName());
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        // Resolving first checks that the manifest's intent filter routes the request to
        // PluginLoadingActivity. Building the activity by class alone would pass even if the
        // filter were wrong.
        assertEquals(PluginLoadingActivity.class.getName(), target.activityInfo.name);
        PluginLoadingActivity activity = Robolectric.buildActivity(PluginLoadingActivity.class, intent).setup().get();
        // The activity counts as done applying once it is finishing; Packs.waitFor holds until
        // that condition is true.
        Packs.waitFor("the theme applied", activity::isFinishing);
        return activity;
    }

    @Test
    public void applyingThemeStoresItSetsItsWallpaperAndThemesHomeIcons() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        PluginLoadingActivity activity = apply(Packs.THEME);

        assertEquals(Packs.THEME, AppPref.get().getAppThemePackage());
        assertEquals(Packs.THEME, ThemeManager.get().getTheme().getPackageName());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Bitmap wall = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The pack's wallpaper becomes the system wallpaper, and its centre pixel is opaque cyan,
        // 0xFF00FFFF.
        assertEquals(0xFF00FFFF, wall.getPixel(wall.getWidth() / 2, wall.getHeight() / 2));

        // the home screen's icon of an app: back where the mask cuts it, upon in the middle
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.app";
        app.activityInfo.name = "com.example.app.Main";
        // Borrows the test app's ApplicationInfo so the icon cache has a package to load an icon
        // from.
        app.activityInfo.applicationInfo = context.getApplicationInfo();
        Bitmap icon = LauncherAppState.getInstance().getIconCache().getIcon(app, context.getPackageManager());
        // Pixel (1,1) is a corner outside the mask, so the pack's red back shows there. The centre
        // shows the blue upon layer drawn over the icon.
        assertEquals(RED, icon.getPixel(1, 1));
        assertEquals(BLUE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(UiUtils.dp2px(64, context), icon.getWidth());   // as sharp as a plain icon

        // reset to the launcher's own theme (Mine tab): its default wallpaper and plain icons
        apply(context.getPackageName());
        assertEquals(context.getPackageName(), AppPref.get().getAppThemePackage());
        Bitmap plain = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // assertSame: with the launcher's own theme, load hands back the very bitmap it was given
        // rather than a themed copy.
        assertSame(plain, ThemeManager.get().load(plain, new ComponentName("com.example.app", "com.example.app.Main")));
    }

    /**
     * Applies the pack, starts a launcher holding one app, Mail, and posts a notification so Mail
     * gets a badge. It then opens the drawer and compares the Mail icon on the home screen and in
     * the drawer with the pack's font and colours.
     */
    @Test
    public void appliedThemeGivesLabelsOfHomeAndDrawerItsFontAndColoursAndBadgesItsColours() throws Exception {
        Packs.install(context, Packs.THEME, 3, ThemeUtilities.ACTION_THEME_META, Packs.THEME_FILES);
        apply(Packs.THEME);
        new LauncherActivityTest().reset();
        LauncherActivityTest.install("Mail", "com.example.mail");
        LauncherActivity launcher = LauncherActivityTest.start();
        NotificationBadges.get().onNotificationPosted("com.example.mail", new NotificationKeyData("k"), false);
        // Opens the drawer via ShortcutAction, then idles the main looper so pending work runs and
        // the drawer's icons exist before find walks them.
        ShortcutAction.onAction(ShortcutAction.ACTION_SHOWAPPS, launcher);
        shadowOf(Looper.getMainLooper()).idle();
        PagedViewIcon home = find(launcher.getWorkspace()), drawer = find(launcher.findViewById(R.id.app_drawer_content));
        Typeface font = ThemeManager.get().getTheme().getLabelTypeface();
        // Guards the two assertSame checks below: if the theme had no font of its own, both icons
        // could match while still using the default.
        assertNotSame(Typeface.DEFAULT, font);
        assertSame(font, home.getTypeface());
        assertSame(font, drawer.getTypeface());
        // The pack gives home labels green and drawer labels blue, so a swap between the two would
        // fail here.
        assertEquals(GREEN, home.getCurrentTextColor());
        assertEquals(BLUE, drawer.getCurrentTextColor());
        Bitmap drawn = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // View.draw does not apply the view's own scroll offset; its parent does that when drawing
        // it. The canvas is shifted the same way here, or scrolled content could fall outside the
        // bitmap.
        canvas.translate(-home.getScrollX(), -home.getScrollY());   // as the window draws it
        home.draw(canvas);
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Every pixel is scanned. The dot is matched exactly, while the count's text is matched by
        // colour ranges because antialiased glyph edges rarely hit one exact value.
        assertTrue(IntStream.of(pixels).anyMatch(c -> c == 0xFFFFFF00));   // the badge's dot
        assertTrue(IntStream.of(pixels).anyMatch(c -> Color.red(c) > 0xC0 && Color.green(c) < 0x80 && Color.blue(c) > 0x80)); // its count
        // Clears the notification so the badge state held by NotificationBadges does not reach
        // later tests.
        NotificationBadges.get().onNotificationRemoved("com.example.mail", new NotificationKeyData("k"));
    }

    /**
     * Depth-first search from view for the PagedViewIcon labelled Mail, in child order; returns
     * null when there is none. The loop stops at once on views that are not ViewGroups.
     */
    private static PagedViewIcon find(View view) {
        if (view instanceof PagedViewIcon && "Mail".contentEquals(((PagedViewIcon) view).getText())) return (PagedViewIcon) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PagedViewIcon found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void themeConfigIsParsed() throws Exception {
        // No meta action here: the pack is only read, never applied.
        Packs.install(context, Packs.THEME, 3, null, Packs.THEME_FILES);
        ThemeModel pack = ThemeFactory.loadAndGetIconPack(context, Packs.THEME);
        assertEquals(GREEN, pack.getColor("workspace_label_text", 0));
        assertEquals(7, pack.getColor("bad", 7));                      // not "#..."
        assertEquals(false, pack.getBoolean("particle", true));
        assertEquals(false, pack.getBoolean("particle_touch", false)); // "TRUE" is no bool
        assertTrue(pack.loadDrawable("all_apps") instanceof BitmapDrawable);
        assertNull(pack.loadDrawable("none"));
        assertEquals("wall", pack.wallpaper);
        ThemePref.init(context, pack);
        assertEquals(false, ThemePref.get().getWorkspaceParticle());
        // icon back from img1, mask and upon: a green icon is cut round, over red, under blue
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(GREEN);
        Bitmap themed = pack.getIcon(icon, new ComponentName("com.example.app", "com.example.app.Main"));
        // On the 48-pixel icon, (1,1) is a corner the round mask cuts away, so the red back shows.
        // (8,25) lies inside the round but off the centre, and (25,25) is the centre the upon
        // image covers.
        assertEquals(RED, themed.getPixel(1, 1));
        assertEquals(GREEN, themed.getPixel(8, 25));
        assertEquals(BLUE, themed.getPixel(25, 25));

        // config.xml as an asset; a pack without any config keeps icons as they are
        Packs.install(context, "plusone.theme.assets", 1, null,
                "assets/config.xml", "<resources><color name=\"x\" value=\"#FF0000FF\"/></resources>");
        assertEquals(BLUE, ThemeFactory.loadAndGetIconPack(context, "plusone.theme.assets").getColor("x", 0));
        Packs.install(context, "plusone.theme.none", 1, null, "res/values/strings.xml", "<resources/>");
        // With no config, getIcon returns the same bitmap object, even for a null component.
        assertSame(icon, ThemeFactory.loadAndGetIconPack(context, "plusone.theme.none").getIcon(icon, null));
    }

    @Test
    public void launcherOwnThemeGivesWallpaperLabelsAndAppfilterIcons() {
        ThemeModel own = ThemeManager.get().getTheme();
        assertEquals(context.getPackageName(), own.getPackageName());
        assertEquals(0xFFFFFFFF, own.getColor("workspace_label_text", 0));
        assertTrue(ThemeManager.get().getWallpaperDrawable() instanceof BitmapDrawable);
        assertTrue(ThemeManager.get().getAllAppsIcon() instanceof BitmapDrawable);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // appfilter.xml: WhatsApp gets the drawable app_whatsapp, a calendar its day's image
        Bitmap whatsapp = ThemeManager.get().load(icon, new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        assertNotSame(icon, whatsapp);
        // A 48-pixel input comes back 50 pixels wide, so the size comes from the mapped drawable,
        // not from the input.
        assertEquals(50, whatsapp.getWidth());
        assertNotSame(icon, ThemeManager.get().load(icon,
                new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity")));
        // A component absent from the appfilter gets its input bitmap back unchanged.
        assertSame(icon, ThemeManager.get().load(icon, new ComponentName("com.example", "com.example.Main")));
    }
}
