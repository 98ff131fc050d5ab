package indian.plusone.phone.launcher;

import android.graphics.Canvas;

/**
 * A SoftReference+ThreadLocal canvas (ie., the value is stored in a SoftReference in a ThreadLocal,
 * allowing canvases that are no longer in use by their respective threads to be GC'ed.
 */
class CanvasCache extends SoftReferenceThreadLocal<Canvas> {

    /**
     * Each thread gets its own Canvas, created lazily on first use.
     */
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}
