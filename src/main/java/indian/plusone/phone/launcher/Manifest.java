/*
 * Keeps permission names as string constants in a nested permission class, so code can refer to
 * them by field rather than by literal. Four share the app's package prefix, while the two
 * shortcut permissions use a different one.
 */
package indian.plusone.phone.launcher;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="indian.plusone.phone.launcher.permission.C2D_MESSAGE";
    public static final String INSTALL_SHORTCUT="com.android.launcher.permission.INSTALL_SHORTCUT";
    public static final String PRELOAD_WORKSPACE="indian.plusone.phone.launcher.permission.PRELOAD_WORKSPACE";
    public static final String READ_THEME="indian.plusone.phone.launcher.permission.READ_THEME";
    public static final String RECEIVE_LAUNCH_BROADCASTS="indian.plusone.phone.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";
    public static final String UNINSTALL_SHORTCUT="com.android.launcher.permission.UNINSTALL_SHORTCUT";
  }
}
