package indian.plusone.phone.launcher;

/**
 * An item the launcher shows: an app, a shortcut, a widget.
 */
public class ItemInfo {
    /** An app from the apps list, started through its component. */
    public static final int ITEM_TYPE_APPLICATION = 0;
    /** A shortcut that carries its own intent, title and icon. */
    public static final int ITEM_TYPE_SHORTCUT = 1;

    /** One of the ITEM_TYPE_ values; types 5, 7 and 8 are items with no component (widgets). */
    public int itemType;

    /** The label shown under the icon. */
    public CharSequence title;
}
