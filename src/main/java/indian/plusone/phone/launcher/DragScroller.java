package indian.plusone.phone.launcher;

/**
 * Represents a drag view that can scroll while being dragged.
 */
public interface DragScroller {
    /**
     * Called repeatedly while the drag stays in the left scroll area.
     */
    void scrollLeft();

    /**
     * Mirror of scrollLeft for the right edge.
     */
    void scrollRight();

    /**
     * Tell scroller that drag event started entering scroll area.
     * @param x X coordinate
     * @param y Y coordinate of the drag event position relative to this View.
     * @param direction Specifies direction of the scroll.
     * @return Boolean True if scrolling can go on
     */
    boolean onEnterScrollArea(int x, int y, int direction);

    /**
     * Tell scroller that drag event has exited the scroll area.
     * @return Boolean True if scrolling can go on
     */
    boolean onExitScrollArea();
}
