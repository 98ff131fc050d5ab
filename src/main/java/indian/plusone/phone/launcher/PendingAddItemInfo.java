package indian.plusone.phone.launcher;

import android.content.ComponentName;

/**
 * An item that is being added and is not bound yet, such as a widget from a picker.
 */
public class PendingAddItemInfo extends ItemInfo {
    /** The component that provides the item. */
    public ComponentName componentName;
}
