package indian.plusone.phone.launcher;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * Scale for this item while it is being dragged.
     */
    float getIntrinsicIconScaleFactor();

    /**
     * Returns true if this source supports fling to delete.
     */
    boolean supportsFlingToDelete();

    /**
     * Called when a fling to delete has completed.
     */
    void onFlingToDeleteCompleted();

    /**
     * Return true if the delete drop target should be shown for this item
     */
    boolean supportsDeleteDropTarget();

    /**
     * Return true if the app info drop target should be shown for this item
     */
    boolean supportsAppInfoDropTarget();


    /**
     * Called when a drag from this DragSource has ended.
     * @param target the target where the item was dropped.
     * @param d The DragObject that has been dropped.
     * @param success whether the drag was successful.
     * @param isFlingToDelete whether the drag was ended because of a fling-to-delete.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete);

}
