/*
 * Turns system pin-shortcut requests into home-screen shortcut items for this launcher. A caller
 * pulls the PinItemRequest out of an incoming intent with getPinItemRequest, then passes it to
 * createWorkspaceItemFromPinItemRequest. That method checks the request, accepts it, and has
 * createWorkspaceItem build the item with its launch intent, label and icon.
 * createRequestForShortcut builds such a request directly from a ShortcutInfo through
 * ShortcutManager and LauncherApps.
 */
package indian.plusone.phone.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;

import indian.plusone.phone.launcher.wallutils.BlurWallpaperLayout;

public class PinRequestHelper {
    /** The id of a pinned shortcut, kept in its ShortcutInfo's intent. */
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    /**
     * Wraps the shortcut in ShortcutManager's result intent and asks LauncherApps for the matching
     * pin request.
     */
    public static LauncherApps.PinItemRequest createRequestForShortcut(Context context, android.content.pm.ShortcutInfo shortcutInfo) {
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        Intent resultIntent = sm.createShortcutResultIntent(shortcutInfo);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        return launcherApps.getPinItemRequest(resultIntent);
    }

    public static ShortcutInfo createWorkspaceItemFromPinItemRequest(Context context, LauncherApps.PinItemRequest request) {
        // Only shortcut requests are handled; widget requests and null yield null.
        if (request == null || request.getRequestType() != LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
            return null;
        }

        // Reject requests that are no longer valid.
        if (!request.isValid()) {
            return null;
        }

        // Accept the shortcut to prevent subsequent accept calls from succeeding
        if (!request.accept()) {
            return null;
        }

        // Reached only after a successful accept, so an item is built just for a request this
        // launcher now owns.
        return createWorkspaceItem(context, request.getShortcutInfo());
    }

    /** The home screen's item of a shortcut pinned to this launcher. */
    public static ShortcutInfo createWorkspaceItem(Context context, android.content.pm.ShortcutInfo si) {
        // The launch intent opens the shortcut's activity in a new task and carries the shortcut
        // id under EXTRA_SHORTCUT_ID.
        ShortcutInfo workspaceItem = new ShortcutInfo();
        workspaceItem.setActivity(context, si.getActivity(), (Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        workspaceItem.intent.putExtra(EXTRA_SHORTCUT_ID, si.getId());

        // The label falls back from short label to long label to id. For example, an empty short
        // label with long label "Compose" gives the title "Compose".
        CharSequence label = si.getShortLabel();
        if (TextUtils.isEmpty(label)) {
            label = si.getLongLabel();
        }
        if (TextUtils.isEmpty(label)) {
            label = si.getId();
        }

        // Without the LauncherApps service it returns null, discarding the partly built item.
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return null;
        }
        // The icon is fetched at the display's density and stored as a bitmap, with customIcon
        // set.
        Drawable drawable = launcherApps.getShortcutIconDrawable(si, context.getResources().getDisplayMetrics().densityDpi);
        workspaceItem.title = label.toString();
        workspaceItem.customIcon = true;
        workspaceItem.setIcon(BlurWallpaperLayout.drawableToBitmap(drawable));
        workspaceItem.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        return workspaceItem;
    }

    /**
     * Returns the request only when the intent carries the EXTRA_PIN_ITEM_REQUEST extra of the
     * right type, and null otherwise.
     */
    public static LauncherApps.PinItemRequest getPinItemRequest(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST)) {
                Parcelable obj = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
                if (obj instanceof LauncherApps.PinItemRequest) {
                    return (LauncherApps.PinItemRequest) obj;
                }
            }
        }
        return null;
    }
}
