package indian.plusone.phone.launcher;

/**
 * A view that can receive items dragged on the home screen.
 */
public interface DropTarget {

    /** What is being dragged, and where the drag stands. */
    class DragObject {
        /** Position of the finger, in the coordinates of the launcher's root view. */
        public int x = -1;
        public int y = -1;
        /** The item being dragged (an ItemInfo). */
        public Object dragInfo;
        /** Where the drag started. */
        public DragSource dragSource;
        /** True once the item was released. */
        public boolean dragComplete;
        /** False when the dragged view may be cleaned up at once after the drop. */
        public boolean deferDragViewCleanupPostAnimation = true;
    }

    /** Whether this target takes drops now. */
    boolean isDropEnabled();

    /** The item was released over this target and acceptDrop returned true. */
    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /** Asked when the item is released over this target; false refuses the drop. */
    boolean acceptDrop(DragObject dragObject);
}
