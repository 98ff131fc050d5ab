/*
 * Runs one activity under Robolectric on a 360x640 dp xhdpi screen with native graphics, as a
 * manual check rather than an assertion. The steps run in a fixed order. First the replacement
 * server starts and the apps are installed. Then the activity is resolved and set up, and the main
 * looper is idled repeatedly so results from background work get applied. Only after that are the
 * texts printed and the decor view drawn.
 */
package indian.plusone.phone.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indian.plusone.phone.launcher.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (no test: surefire runs only *Test classes). Robolectric is the Android
 * host here. It creates LauncherApplication, starts the home activity through the manifest (or
 * the activity named by -Dstart=.x.Y), lets loading finish, prints the texts of the visible views
 * and writes target/start.png. The apps named by -Dstart.apps (Label:package,...) are installed
 * first; the replacement server of stubs/server answers the launcher's network calls.
 *
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=.activities.SettingsActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The default app list, used when -Dstart.apps is absent, in the Label:package form that
     * installApps splits on commas and colons.
     */
    private static final String APPS = "Phone:com.example.phone,Messages:com.example.messages,"
            + "Camera:com.example.camera,Browser:com.example.browser,Mail:com.example.mail,"
            + "Music:com.example.music,Gallery:com.example.gallery,Clock:com.example.clock";

    @Test
    public void start() throws Exception {
        // Started first, before any launcher code runs.
        ReplacementServer.start();
        Context context = RuntimeEnvironment.getApplication();
        installApps(System.getProperty("start.apps", APPS));

        // An empty property selects the home activity; any other value names the activity class to
        // start.
        String name = System.getProperty("start", "");
        Intent intent;
        if (name.isEmpty()) {
            // Restricting the HOME intent to this package makes resolveActivity pick this app's
            // own home activity from its manifest.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(context.getPackageName());
            ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(context, home.activityInfo.name);
        } else {
            // A leading dot is read relative to the package, so ".activities.SettingsActivity"
            // becomes the package name followed by ".activities.SettingsActivity".
            intent = new Intent().setClassName(context,
                    name.startsWith(".") ? context.getPackageName() + name : name);
        }
        // The class is loaded by name so buildActivity gets a typed class; asSubclass throws
        // ClassCastException for a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of idling plus a 100 ms sleep give background threads about 3 s to post
        // their results.
        for (int i = 0; i < 30; i++) { // background loads post back to the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + ": visible texts");
        printTexts(root);
        // The bitmap has the decor view's size and is filled dark gray first, so transparent areas
        // show up in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
    }

    /**
     * Each entry is trimmed, and any entry that does not split into exactly two parts on ':' is
     * skipped.
     */
    private static void installApps(String apps) {
        for (String app : apps.split(",")) {
            String[] parts = app.trim().split(":");
            if (parts.length == 2) {
                LauncherActivityTest.install(parts[0], parts[1]);
            }
        }
    }

    /**
     * Walks the tree depth first. A view that is not shown is skipped along with all its children,
     * empty texts are skipped, and newlines become spaces so each text prints on one line.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
