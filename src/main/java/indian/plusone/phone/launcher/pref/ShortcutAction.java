/*
 * Maps small integer action codes to launcher behaviour and manages the device-admin grant that
 * screen locking needs. onAction checks the launcher first, then switches on the code and calls
 * back into LauncherActivity for most actions. Locking goes through DevicePolicyManager; when that
 * throws, a dialog offers the system admin settings instead. The two static helpers query and
 * revoke this app's admin component, and any exception makes them return false.
 */
package indian.plusone.phone.launcher.pref;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Method;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.lock.DeviceAdminReceiver;

public class ShortcutAction {

    /**
     * Codes are passed as plain ints. 0 means no action, and any value outside 0 to 12 reaches the
     * final return false in onAction.
     */
    public final static int ACTION_NONE = 0;
    public final static int ACTION_LOCK = 1;
    public final static int ACTION_BOOST = 2;
    public final static int ACTION_OPEN_SEARCH = 3;
    public final static int ACTION_SHOWAPPS = 4;
    public final static int ACTION_NOTIFICATION = 5;
    public final static int ACTION_HIDEAPPS = 6;
    public final static int ACTION_THEME = 7;
    public final static int ACTION_SETTINGS = 8;
    public final static int ACTION_SHOWRECENT = 9;
    public final static int ACTION_SHOWMENU = 10;
    public final static int ACTION_SYSTEM_SETTINGS = 11;
    public final static int ACTION_WALLPAPER = 12;




    /**
     * Checks whether DeviceAdminReceiver is an active admin; any exception, for example from a
     * missing service, yields false.
     */
    public static boolean isDeviceAdminEnabled(Context context){

        try{
            DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(context.DEVICE_POLICY_SERVICE);
            ComponentName adminReceiver = new ComponentName(context, DeviceAdminReceiver.class);
            return policyManager.isAdminActive(adminReceiver);
        }catch (Exception e)
        {
            return false;
        }
    }
    /**
     * Returns true only when the admin was active and removal was requested. It returns false when
     * the admin was not active or when a call threw.
     */
    public static boolean removeDeviceAdmin(Context context){
        try
        {
            DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(context.DEVICE_POLICY_SERVICE);
            ComponentName adminReceiver = new ComponentName(context, DeviceAdminReceiver.class);
            if (policyManager.isAdminActive(adminReceiver)) {
                policyManager.removeActiveAdmin(adminReceiver);
                return true;
            }
            return false;
        }catch (Exception e)
        {
            return false;
        }

    }
    /**
     * Returns false for a null launcher, while the workspace is in overview mode, for ACTION_NONE,
     * for unknown codes and when the notification panel cannot be opened. Every other handled code
     * returns true.
     */
    public static boolean onAction(int action,final LauncherActivity launcher)
    {
        if(launcher==null|| launcher.mWorkspace.isInOverviewMode())
            return false;
        switch (action)
        {
            case ACTION_NONE:
                return false;
            case ACTION_LOCK:
                // lockNow throws a SecurityException when this app is not an active device admin,
                // which sends control to the dialog below instead of locking.
                try{
                    DevicePolicyManager policyManager = (DevicePolicyManager) launcher.getSystemService(launcher.DEVICE_POLICY_SERVICE);
                    policyManager.lockNow();
                    return true;
                }catch (Exception e){

                    // The dialog's button opens the system device-admin settings screen by
                    // explicit component. The action still reports true, because prompting counts
                    // as handling it.
                    new AlertDialog.Builder(launcher).setTitle("Device Admin Required").setMessage("To lock your screen by gesture, OpenLauncher require Device Administration, please enable it in the settings to use this features. The force-lock policy will only be used for locking the screen via gesture").setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.DeviceAdminSettings"));
                            launcher.startActivity(intent);
                        }
                    }).create().show();

                    return true;
                }
            case ACTION_SHOWMENU:
                launcher.showMenu();
                return true;
            case ACTION_OPEN_SEARCH:
                launcher.openSearch();
                return true;
            case ACTION_THEME:
                launcher.startThemeSettings();
                return true;
            case ACTION_SETTINGS:
                launcher.startLauncherSettings();
                return true;
            case ACTION_SHOWAPPS:
                launcher.showAppDrawer();
                return true;
            case ACTION_BOOST:
                launcher.boost();
                return true;
            case ACTION_SHOWRECENT:
                launcher.showRecent();
                return true;
            case ACTION_NOTIFICATION:
                try {
                    // The panel is expanded by reflection on StatusBarManager. Any failure to find
                    // the class or method, or to invoke it, returns false.
                    Object statusbarservice = launcher.getSystemService("statusbar");
                    Class statusbarManager = Class.forName("android.app.StatusBarManager");
                    Method expand = statusbarManager.getMethod("expandNotificationsPanel");
                    expand.invoke(statusbarservice);
                }catch (Exception e){
                    return false;
                }
                return  true;
            case ACTION_HIDEAPPS:
                launcher.hiddenApps();
                return true;
            case ACTION_SYSTEM_SETTINGS:
                launcher.startSettings();
                return true;
            case ACTION_WALLPAPER:
                launcher.startWallpaper();
                return true;
        }
        return false;
    }
}
