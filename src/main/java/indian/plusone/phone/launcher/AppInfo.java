package indian.plusone.phone.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launchable activity (MAIN/LAUNCHER) as the model loads it: label, icon and component.
 */
public class AppInfo extends ItemInfo {
    public ComponentName componentName;
    /** The icon, themed when a theme is applied. */
    public Bitmap iconBitmap;

    public AppInfo(ComponentName componentName, CharSequence title, Bitmap iconBitmap) {
        this.componentName = componentName;
        this.title = title;
        this.iconBitmap = iconBitmap;
        this.itemType = ITEM_TYPE_APPLICATION;
    }

    /** The intent that starts the app as its launcher icon would. */
    public Intent getIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public String toString() {
        return "AppInfo(" + title + ", " + componentName + ")";
    }
}
