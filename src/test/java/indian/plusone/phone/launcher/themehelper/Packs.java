/*
 * Shared test helpers. install writes a pack's files to a temporary directory and packages them
 * with aapt into an APK. It then opens that APK as Resources registered with Robolectric's
 * ShadowPackageManager under the package name, installs a PackageInfo pointing at it, and
 * optionally adds an activity for an action. reset runs in each test's @Before so preference and
 * theme singletons are built on the current application. waitFor, which list and thumb build on,
 * alternates main-looper idling with real sleeps so work on other threads can finish and post
 * back.
 */
package indian.plusone.phone.launcher.themehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helpers: theme and live wallpaper packages built with aapt (as a pack's own build would)
 * and installed in Robolectric's package manager, the launcher's singletons reset, and waiting
 * for background work.
 */
public final class Packs {
    public static final String THEME = "plusone.theme.ocean";   // version 3 in the server's list
    public static final String LWP = "plusone.lwp.snow";
    /**
     * Opaque ARGB colours that match the png specs. For example, "png:full:FF0000" is drawn
     * entirely in RED.
     */
    public static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /** A theme: icon back (red), a round mask, an upon (blue square in the middle), wallpaper, label font and colours. */
    public static final String[] THEME_FILES = {
            "res/xml/config.xml", "<resources><iconback img1=\"back\"/><iconmask img=\"mask\"/>"
                    + "<iconupon img=\"upon\"/><wallpaper drawable=\"wall\"/><scale factor=\"0.9\"/>"
                    + "<color name=\"workspace_label_text\" value=\"#FF00FF00\"/><color name=\"bad\" value=\"red\"/>"
                    + "<bool name=\"particle\" value=\"false\"/><bool name=\"particle_touch\" value=\"TRUE\"/>"
                    + "<drawable name=\"all_apps\" value=\"back\"/><typeface name=\"app_lable_font\" value=\"label.ttf\"/>"
                    + "<color name=\"drawer_label_text\" value=\"#FF0000FF\"/><color name=\"app_badge_icon_color\" value=\"#FFFFFF00\"/>"
                    + "<color name=\"app_badge_text_color\" value=\"#FFFF00FF\"/></resources>",
            "res/values/strings.xml", "<resources><string name=\"theme_name\">Ocean</string></resources>",
            "res/drawable/back.png", "png:full:FF0000", "res/drawable/mask.png", "png:circle:FFFFFF",
            "res/drawable/upon.png", "png:center:0000FF", "res/drawable/wall.png", "png:full:00FFFF",
            "res/drawable/home_wallpaper_thumb.png", "png:full:00FFFF", "assets/screen/1.png", "png:full:00FFFF",
            "assets/label.ttf", "file:src/main/assets/font/Roboto-Thin.ttf"};

    private Packs() {
    }

    /** Fresh launcher singletons for this test's application (they outlive a test otherwise). */
    public static void reset(Context context) {
        // Both singletons are cleared before AppPref and ThemeManager are set up again. The icon
        // pack cache and the loaded package name are dropped too, so nothing from an earlier
        // test's packs is reused.
        ReflectionHelpers.setStaticField(AppPref.class, "_instance", null);
        ReflectionHelpers.setStaticField(ThemePref.class, "_instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ThemeFactory.class, "iconPacks")).clear();
        ThemeManager.get().loadedPackage = null;
        AppPref.initInstance(context);
        ThemeManager.init(context);
        LoadTask.callbackTime = 0;
    }

    /**
     * Builds a package from path/content pairs ("png:shape:RRGGBB" makes a 48 px image, shape
     * full, circle or center; "file:path" copies a file) and installs it, found by an activity for action when not null.
     */
    public static void install(Context context, String pkg, int versionCode, String action, String... files) throws Exception {
        // The directory is kept after the call, because sourceDir and the registered Resources
        // both point at the APK inside it.
        File dir = Files.createTempDirectory("pack").toFile();
        write(new File(dir, "AndroidManifest.xml"), "<manifest package=\"" + pkg + "\"/>");
        // Entries are path/content pairs relative to the pack root, such as
        // res/values/strings.xml. An odd count throws ArrayIndexOutOfBoundsException on the last
        // path.
        for (int i = 0; i < files.length; i += 2) write(new File(dir, files[i]), files[i + 1]);
        File apk = new File(dir, "pack.apk");
        // -f overwrites the output, -M gives the manifest, -I links against the framework's
        // resources, and -F names the APK to write.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()));
        // -S and -A are passed only for directories that exist, so a pack with only one of them
        // still builds.
        if (new File(dir, "res").isDirectory()) cmd.addAll(List.of("-S", dir + "/res"));
        if (new File(dir, "assets").isDirectory()) cmd.addAll(List.of("-A", dir + "/assets"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        // Output is read to the end before waitFor, so aapt cannot block on a full pipe. The
        // combined output becomes the failure message when the exit code is not 0.
        assertEquals(log, 0, p.waitFor());

        // AssetManager's constructor and addAssetPath are reached by reflection. The new Resources
        // share the app's display metrics and configuration.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        Resources own = context.getResources();
        // Stored in the shadow's static resource map under the package name, so resource lookups
        // for pkg get the pack's resources.
        ShadowPackageManager.resources.put(pkg, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        // When action is null the package is installed, but no intent resolves to it.
        if (action != null) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            // The activity is a resolve entry only, named pkg plus ".Apply". The APK itself holds
            // no code.
            ri.activityInfo.name = pkg + ".Apply";
            ri.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 20 ms virtual looper time plus a 20 ms real sleep, about 20 seconds
        // of real waiting before the failure. The looper is always idled once before the first
        // check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The first list on the screen whose adapter is of this class, once it has items rows. */
    public static RecyclerView list(Activity activity, Class<?> adapter, int count) throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(adapter.getSimpleName() + " with " + count + " rows", () -> {
            found[0] = find(activity.getWindow().getDecorView(), adapter);
            // Both the adapter's item count and a bound holder for the last row are required, so
            // the list is laid out down to that row.
            return found[0] != null && found[0].getAdapter().getItemCount() == count
                    && found[0].findViewHolderForAdapterPosition(count - 1) != null;
        });
        return found[0];
    }

    private static RecyclerView find(View view, Class<?> adapter) {
        // Depth-first in child order, with a view checked before its children. The first match
        // wins.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until Glide has shown the image of this colour (no placeholder) in the row. */
    public static void thumb(RecyclerView list, int position, int id, int color) throws InterruptedException {
        waitFor("the image of row " + position, () -> {
            ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
            // Anything but a BitmapDrawable, including no drawable yet, counts as not loaded.
            if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Only the centre pixel is compared. A full-colour image and a centre-square image of
            // that colour both match.
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
        });
    }

    /** The next activity the screen started that matches. */
    public static Intent started(Activity activity, java.util.function.Predicate<Intent> match) {
        // Idles first so that starts posted to the main looper have been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns. Intents skipped here as
        // non-matching are gone for later calls.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (match.test(i)) return i;
        }
        throw new AssertionError("not started");
    }

    private static void write(File f, String content) throws Exception {
        f.getParentFile().mkdirs();
        // A "file:" path is read relative to the working directory, such as a font from the
        // project's assets.
        if (content.startsWith("file:")) {
            Files.copy(new File(content.substring(5)).toPath(), f.toPath());
            return;
        }
        // Content without either prefix is written as UTF-8 text.
        if (!content.startsWith("png:")) {
            Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] spec = content.split(":");
        // RRGGBB is parsed as hex with alpha forced to FF. For example, 00FFFF gives 0xFF00FFFF.
        int argb = 0xFF000000 | Integer.parseInt(spec[2], 16);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                // The image centre is at 23.5. circle keeps pixels whose squared distance is at
                // most 576: corner 0,0 has 1104.5 and stays transparent. Any other shape name
                // keeps |dx| and |dy| below 8, which is columns and rows 16 to 31, a 16 px square.
                double dx = x - 23.5, dy = y - 23.5;
                boolean in = spec[1].equals("full") || (spec[1].equals("circle") ? dx * dx + dy * dy <= 24 * 24
                        : Math.abs(dx) < 8 && Math.abs(dy) < 8);
                // Pixels outside the shape are 0, fully transparent.
                img.setRGB(x, y, in ? argb : 0);
            }
        }
        // Always encoded as PNG, whatever the file's extension.
        ImageIO.write(img, "png", f);
    }
}
