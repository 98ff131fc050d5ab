/*
 * Adds no members, so all behaviour comes from the platform LauncherActivity.
 */
package indian.plusone.phone.launcher.activities;

import android.app.LauncherActivity;

public class MainActivity extends LauncherActivity {
}
