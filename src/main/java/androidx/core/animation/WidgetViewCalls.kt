/*
 * Stateless forwarding helpers that take nullable widgets from the ConstraintLayout family, or a
 * CoordinatorLayout, and call a standard View method on them. The calls cover reading elevation,
 * invalidating or configuring the outline used for clipping, and saving attribute data for a
 * styleable. Every helper asserts its receiver with !!, so a null widget throws
 * NullPointerException before the View method runs. No state is kept, so calls are independent and
 * may come in any order.
 */
package androidx.core.animation

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.utils.widget.MotionButton
import androidx.constraintlayout.utils.widget.MotionLabel
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.VirtualLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

object WidgetViewCalls {
    /**
     * Returns the View's elevation from the non-null helper; the Layer and VirtualLayout variants
     * below read it the same way.
     */
    fun getHelperElevation(helper: ConstraintHelper?): Float {
        return helper!!.getElevation()
    }

    fun getLayerElevation(layer: Layer?): Float {
        return layer!!.getElevation()
    }

    fun getVirtualLayoutElevation(virtualLayout: VirtualLayout?): Float {
        return virtualLayout!!.getElevation()
    }

    /**
     * Asks the View to rebuild its outline from the current provider, which is needed after the
     * provider or the view's shape changes.
     */
    fun invalidateImageFilterButtonOutline(imageFilterButton: ImageFilterButton?) {
        imageFilterButton!!.invalidateOutline()
    }

    /**
     * Clipping uses the outline set through the matching setOutlineProvider helper, so the two are
     * normally used together.
     */
    fun setImageFilterButtonClipToOutline(imageFilterButton: ImageFilterButton?, clipToOutline: Boolean) {
        imageFilterButton!!.setClipToOutline(clipToOutline)
    }

    /**
     * The provider argument may be null; it is passed to the View unchanged, and only the widget
     * itself is null-checked.
     */
    fun setImageFilterButtonOutlineProvider(imageFilterButton: ImageFilterButton?, provider: ViewOutlineProvider?) {
        imageFilterButton!!.setOutlineProvider(provider)
    }

    fun invalidateImageFilterViewOutline(imageFilterView: ImageFilterView?) {
        imageFilterView!!.invalidateOutline()
    }

    fun setImageFilterViewClipToOutline(imageFilterView: ImageFilterView?, clipToOutline: Boolean) {
        imageFilterView!!.setClipToOutline(clipToOutline)
    }

    fun setImageFilterViewOutlineProvider(imageFilterView: ImageFilterView?, provider: ViewOutlineProvider?) {
        imageFilterView!!.setOutlineProvider(provider)
    }

    fun invalidateMotionButtonOutline(motionButton: MotionButton?) {
        motionButton!!.invalidateOutline()
    }

    fun setMotionButtonClipToOutline(motionButton: MotionButton?, clipToOutline: Boolean) {
        motionButton!!.setClipToOutline(clipToOutline)
    }

    fun setMotionButtonOutlineProvider(motionButton: MotionButton?, provider: ViewOutlineProvider?) {
        motionButton!!.setOutlineProvider(provider)
    }

    fun invalidateMotionLabelOutline(motionLabel: MotionLabel?) {
        motionLabel!!.invalidateOutline()
    }

    fun setMotionLabelClipToOutline(motionLabel: MotionLabel?, clipToOutline: Boolean) {
        motionLabel!!.setClipToOutline(clipToOutline)
    }

    fun setMotionLabelOutlineProvider(motionLabel: MotionLabel?, provider: ViewOutlineProvider?) {
        motionLabel!!.setOutlineProvider(provider)
    }

    fun saveCoordinatorStyleableData(coordinatorLayout: CoordinatorLayout?, context: Context?, attrs: IntArray?, attrsSet: AttributeSet?, attrsArray: TypedArray?, defStyleAttr: Int, defStyleRes: Int) {
        // All arguments except the layout are forwarded unchanged, nulls included, to
        // View.saveAttributeDataForStyleable.
        coordinatorLayout!!.saveAttributeDataForStyleable(context, attrs, attrsSet, attrsArray, defStyleAttr, defStyleRes)
    }
}
