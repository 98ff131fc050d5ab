package indian.plusone.phone.launcher.lock;

/**
 * The launcher's device administrator (policy force-lock, res/xml/device_admin.xml). Its only use
 * is to let the lock gesture call DevicePolicyManager.lockNow(); the component name is what
 * GestureFragment and ShortcutAction ask the system about.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
