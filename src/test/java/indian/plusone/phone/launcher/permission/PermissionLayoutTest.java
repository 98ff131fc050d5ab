/*
 * Covers the permissions panel that appears once the intro is skipped, and the crash handler the
 * application installs. Allow requests a fixed list of runtime permissions and disables itself
 * until the result arrives; the result hides the panel whatever was granted. Skip hides the panel
 * at once. The crash test saves a report through CustomExceptionHandler, checks that the previous
 * default handler still receives the throwable, then starts ReplacementServer and builds a new
 * handler so the saved report is uploaded and deleted.
 */
package indian.plusone.phone.launcher.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.intro.IntroLayoutTest;
import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.themeui.request.Crash;
import indian.plusone.phone.launcher.utils.Installation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The permissions panel of the first run, and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class PermissionLayoutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Packs.reset(app);
    }

    /** The panel shows once the intro is done. */
    private PermissionLayout panel() throws Exception {
        LauncherActivity launcher = IntroLayoutTest.start(null);
        launcher.findViewById(R.id.btn_wallpaper_skip).performClick();
        IntroLayoutTest.settle();
        PermissionLayout panel = launcher.findViewById(R.id.permission_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    @Test
    public void allowAsksForTheListedPermissionsAndTheResultClosesThePanel() throws Exception {
        PermissionLayout panel = panel();
        LauncherActivity launcher = (LauncherActivity) panel.getContext();
        panel.findViewById(R.id.btn_allow).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // 22 is the request code the panel passes. The result sent below uses the same code.
        assertEquals(22, request.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_CONTACTS",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS",
                "android.permission.CAMERA"), Arrays.asList(request.requestedPermissions));
        assertFalse(panel.findViewById(R.id.btn_allow).isEnabled());

        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. One denial, location, among the
        // grants still hides the panel.
        launcher.onRequestPermissionsResult(22, request.requestedPermissions, new int[]{0, 0, -1, 0, 0});
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void skipClosesThePanel() throws Exception {
        PermissionLayout panel = panel();
        panel.findViewById(R.id.btn_skip).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    /** The handler LauncherApplication installs saves a crash; the next start sends and removes it. */
    @Test
    public void aCrashIsSavedThenSentOnTheNextStartAndRemoved() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
        // A one-element array holds the throwable because the lambda can only capture effectively
        // final locals.
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler built next takes whatever default is set at that moment and hands the
        // throwable on to it, as the assertSame shows. Setting this lambda first captures the
        // throwable without ending the test thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            // Turned off so this step only saves the crash. It is turned on below for the send.
            LauncherApplication.LAUNCHER_SEND_CRASH = false;
            RuntimeException boom = new IllegalStateException("boom in the test");
            new CustomExceptionHandler(app).uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handedOn[0]);
            // The report must exist as stack.trace in the crash directory, or readAllBytes throws.
            File report = new File(CustomExceptionHandler.getCrashDir(app), "stack.trace");
            String saved = new String(Files.readAllBytes(report.toPath()), "UTF-8");
            assertTrue(saved, saved.startsWith("Error Report collected on") && saved.contains("boom in the test"));

            // The next start, with crash reports on (the app is signed on a device).
            ReplacementServer.start();
            // The shadow's mutable package info is edited in place, so later lookups of the app's
            // own package see the signature.
            PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            own.signatures = new Signature[]{new Signature("0a0b0c")};
            // Crash's static lastCrash outlives a test, so it is set to 0 before sending.
            ReflectionHelpers.setStaticField(Crash.class, "lastCrash", 0L);
            // The server's list may hold reports from earlier tests. The size is taken as a
            // baseline, and exactly one more report is expected.
            int sent = ReplacementServer.reports().size();
            LauncherApplication.LAUNCHER_SEND_CRASH = true;
            // Building a handler with sending on starts the upload of the saved report. The test
            // only waits for the file to be deleted.
            new CustomExceptionHandler(app);
            Packs.waitFor("the report removed", () -> !report.exists());
            List<Map<String, String>> reports = ReplacementServer.reports();
            assertEquals(sent + 1, reports.size());
            Map<String, String> fields = reports.get(reports.size() - 1);
            // error_contents must equal the saved file text exactly, and install_id must be the id
            // Installation gives this app.
            assertEquals(saved, fields.get("error_contents"));
            assertEquals(Installation.id(app), fields.get("install_id"));
        } finally {
            // Restores the handler seen at the start so later tests keep the application's own
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
