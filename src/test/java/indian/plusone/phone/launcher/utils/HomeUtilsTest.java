/*
 * Checks AlertHelper.showDefaultDialog with the home role available. The first two calls start
 * RoleManager's role request for result under HomeUtils.REQ_ROLE_HOME. The third shows a dialog
 * whose OK button opens the home settings, disables FakeHome and shows the po_home_other toast.
 * Each test resets Packs and clears the first-launch flag first.
 */
package indian.plusone.phone.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.TextView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.FakeHome;
import indian.plusone.phone.launcher.intro.IntroLayoutTest;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.Packs;
import indian.plusone.phone.launcher.wizard.AlertHelper;
import indian.plusone.phone.launcher.wizard.WelcomeWizardTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Becoming the default home from the set-default dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Packs.reset(app);
        AppPref.get().setAppFirstLaunch(false);
    }

    /**
     * Registers one activity, named pkg plus ".Screen", as the resolver for the intent in the
     * shadow package manager, so starting that intent finds a target in pkg.
     */
    private void resolves(Intent intent, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Screen";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void theDialogAsksForTheHomeRoleTwiceThenClearsTheDefaultAndOpensHomeSettings() throws Exception {
        // Another home app is installed through WelcomeWizardTest's helper before the launcher
        // starts.
        WelcomeWizardTest.installOtherHome(app);
        LauncherActivity launcher = IntroLayoutTest.start(null);
        RoleManager roles = app.getSystemService(RoleManager.class);
        // Makes ROLE_HOME available and gives the role request intent a resolver, so the request
        // can be started.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_HOME);
        resolves(roles.createRequestRoleIntent(RoleManager.ROLE_HOME), "org.robolectric.permissioncontroller");

        // Each of the first two calls starts the role request for result instead of showing a
        // dialog.
        for (int i = 0; i < 2; i++) {
            AlertHelper.showDefaultDialog(launcher);
            ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
            assertEquals(RoleManager.ACTION_REQUEST_ROLE, asked.intent.getAction());
            assertEquals(HomeUtils.REQ_ROLE_HOME, asked.requestCode);
        }

        // Counted before the third call so the assertion proves exactly one new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AlertHelper.showDefaultDialog(launcher);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The settings intent is given a resolver before OK is pressed.
        resolves(new Intent(Settings.ACTION_HOME_SETTINGS), "com.android.settings");
        dialog.findViewById(R.id.dialog_ok).performClick();

        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        // OK also disables the FakeHome component, and the toast's custom layout carries the
        // po_home_other text.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class)));
        assertEquals(app.getString(R.string.po_home_other),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_toast)).getText().toString());
    }
}
