/*
 * Serves as a drop target that hides apps instead of receiving them. On drop, the dragged item's
 * component is appended to the hidden-apps preference, and the launcher model and the search app
 * provider are reloaded. dragItemComponentName decides which drags count. onDragStart uses it to
 * show or hide the parent bar, and the enter/exit handlers cross-fade the drawable and swap the
 * text color.
 */
package indian.plusone.phone.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import indian.plusone.phone.launcher.fastsearch.provider.AppProvider;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.wizard.CustomToast;

import java.util.ArrayList;

public class HideDropTarget extends ButtonDropTarget{
    private TransitionDrawable mDrawable;
    private ColorStateList mOriginalTextColor;

    public HideDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The original colors are kept so drag start and exit can restore the label after a hover
        // tint.
        mOriginalTextColor = getTextColors();

        Resources r = getResources();
        mHoverColor = r.getColor(R.color.hide_target_hover_tint);

        // The cast throws if the current drawable is not a TransitionDrawable. A null drawable
        // passes here but would fail in the drag handlers.
        mDrawable = (TransitionDrawable) getCurrentDrawable();
        if (mDrawable != null) {
            mDrawable.setCrossFadeEnabled(true);
        }

        // On a landscape screen that is not large, the label text is cleared.
        if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                !LauncherAppState.getInstance().isScreenLarge()) {
            setText("");
        }
    }


    /**
     * Adds the dragged app to the hidden apps list; returns false so the item itself is not dropped here.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
       // Items with no hideable component fall through and only reach the return below.
       ComponentName cn = dragItemComponentName(d.dragInfo);
       if (cn != null){
           ArrayList<String> arrayList = AppPref.get().getHiddenAppsList();
           // The component is stored in flattened package/class string form, and the whole list is
           // written back.
           arrayList.add(cn.flattenToString());
           AppPref.get().setHiddenAppsList(arrayList);
           // Reloading the model lets the launcher's app lists reflect the updated hidden list.
           mLauncher.getModel().forceReload();

           // The explanatory toast appears only on the launcher's first hide, tracked by
           // hasHiddenBefore.
           if (!mLauncher.hasHiddenBefore()){
               mLauncher.setHasHiddenBefore();
               new CustomToast.Builder(mLauncher).setBottom().setMessage(R.string.po_hide_message_first)
                       .show();
           }

           AppProvider appProvider = SearchDataUtils.get(mLauncher).getAppProvider();
           if (appProvider != null){
               appProvider.reload();
           }
       }
        d.deferDragViewCleanupPostAnimation = false;

        // Returning false means the dragged item is not placed on this target.
        return false;
    }

    /**
     * Returns a component only for AppInfo, for a ShortcutInfo whose intent names a component
     * outside this launcher's package, and for PendingAddItemInfo. Item types 5, 7 and 8, other
     * info classes and non-ItemInfo objects give null.
     */
    private ComponentName dragItemComponentName(Object dragInfo) {
        if(!(dragInfo instanceof ItemInfo)){
            return null;
        }

        ItemInfo itemInfo = (ItemInfo) dragInfo;

        if(itemInfo.itemType == 5){
            return null;
        }

        if(itemInfo.itemType == 7){
            return null;
        }

        if(itemInfo.itemType == 8){
            return null;
        }

        if(dragInfo instanceof AppInfo){
            return ((AppInfo) dragInfo).componentName;
        }else if(dragInfo instanceof ShortcutInfo){
            ShortcutInfo sInfo = (ShortcutInfo) dragInfo;
            if (sInfo.intent != null && sInfo.intent.getComponent() != null) {
                // Shortcuts into the launcher itself cannot be hidden
                if (sInfo.intent.getComponent().getPackageName().equals("indian.plusone.phone.launcher")) {
                    return null;
                }
                return sInfo.intent.getComponent();
            }

            return null;
        }else if(dragInfo instanceof PendingAddItemInfo){
            return ((PendingAddItemInfo) dragInfo).componentName;
        }

        return null;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        ComponentName cn = dragItemComponentName(info);
        // The bar holding this target is visible only while the dragged item can be hidden.
        mActive = cn != null;

        // Clears any hover look left from an earlier drag before the new one starts.
        mDrawable.resetTransition();
        setTextColor(mOriginalTextColor);

        ((ViewGroup) getParent()).setVisibility(mActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // The inactive state lasts until the next onDragStart recomputes it.
        mActive = false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        // Uses the inherited transition duration for the hover cross-fade.
        mDrawable.startTransition(mTransitionDuration);
        setTextColor(mHoverColor);
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);

        // After a drop (dragComplete) the hover look is left in place; it is reset only when the
        // pointer leaves without dropping.
        if (!d.dragComplete) {
            mDrawable.resetTransition();
            setTextColor(mOriginalTextColor);
        }
    }

}
