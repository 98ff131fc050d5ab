package indian.plusone.phone.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut: an item with its own intent, title and icon.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /** True when the icon came with the shortcut instead of from the app it starts. */
    public boolean customIcon;
    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = ITEM_TYPE_SHORTCUT;
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    /** Makes this shortcut start the given activity as a launcher icon does. */
    public final void setActivity(Context context, ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = ITEM_TYPE_APPLICATION;
    }
}
