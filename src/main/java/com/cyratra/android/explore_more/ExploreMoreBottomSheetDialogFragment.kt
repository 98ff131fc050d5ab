/*
 * Shows a TBLClassicExploreMoreUnit inside a bottom sheet whose window background is a blurred,
 * tinted half-scale snapshot of the host activity. newInstance stores the unit and a close
 * callback. onCreateView inflates the layout and starts the snapshot, and onCreateDialog installs
 * that snapshot as the window background when the dialog shows. onViewCreated attaches the unit,
 * wires the close button and caps the container height, while onDestroyView runs the close
 * callback and takes the unit back out of its container.
 */
package com.cyratra.android.explore_more

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.cyratra.android.R
import com.cyratra.android.TBLClassicExploreMoreUnit
import com.cyratra.android.global_components.ui.bottomsheet.TBLBottomSheetDialogFragment
import com.cyratra.android.utils.TBLBitmapUtil
import com.cyratra.android.utils.TBLVisibilityUtil

/**
 * This is a sub-class of TBLBottomSheetDialogFragment
 * Responsible for creating an Explore more dialog instance, by receiving an instance of a TBLClassicExploreMoreUnit.
 */
internal class ExploreMoreBottomSheetDialogFragment : TBLBottomSheetDialogFragment() {

    private lateinit var mRootView: View
    /**
     * Null when the fragment was not built through newInstance, in which case onCreateView skips
     * the blur and onViewCreated dismisses.
     */
    private var mTBLExploreMoreClassicUnit: TBLClassicExploreMoreUnit? = null
    /**
     * Written by generateBlurredBackground, possibly only after a later layout pass, and read once
     * in the show listener, so a bitmap that finishes after the dialog shows is not applied.
     */
    private var mBlurredBitmap: Bitmap? = null
    /**
     * Invoked from onDestroyView, so it runs each time the view is destroyed, not only after the
     * close button is tapped.
     */
    private var mOnClose:(()->Unit)? = null

    /**
     * Responsible for creating the blurred background without necessarily needing the entire screenshot - only a portion of it
     */
    private fun createActivityScreenshotBitmap(activityRootView: View): Bitmap {
        // A 1080 x 2400 root yields a 540 x 1200 bitmap, and the canvas is scaled by the same
        // factor so the whole view fits into it.
        val blurScale = 0.5f
        // At least 1x1, since a bitmap of zero width or height cannot be created.
        val scaledBitmap = Bitmap.createBitmap(
            (activityRootView.width * blurScale).toInt().coerceAtLeast(1),
            (activityRootView.height * blurScale).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )

        // For an unmeasured view, the 1x1 bitmap is returned blank instead of being drawn into.
        if(activityRootView.width > 0 && activityRootView.height > 0) {
            val scaledCanvas = Canvas(scaledBitmap)
            scaledCanvas.scale(blurScale, blurScale)
            activityRootView.draw(scaledCanvas)
        }
        return scaledBitmap
    }

    private fun generateBlurredBackground() {
        fun applyBlur(screenshot: Bitmap): Bitmap {
            val stackBlurRadius = 20
            // The status bar height is passed as extra top height only in portrait; in every other
            // orientation it is 0.
            val extraAboveHeight = if(activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getStatusBarHeight().toFloat()
            } else {
                0.0f
            }
            // Half the sheet's top margin plus 40 dp: with a 300 px margin and density 3 this is
            // 150 + 120 = 270 px, truncated to Int below.
            val axisEffectiveHeight = getBottomSheetTopMargin() * 0.5f + 40 * resources.displayMetrics.density
            val stackBlurredBitmap = TBLBitmapUtil.applyStackBlur(screenshot, 0.5f, stackBlurRadius, extraAboveHeight, axisEffectiveHeight.toInt())
            // If the stack blur returns null, the unblurred screenshot still receives the
            // secondary-background colour overlay.
            return TBLBitmapUtil.applyColorOverlay(stackBlurredBitmap ?: screenshot, ContextCompat.getColor(requireContext(), R.color.taboola_colorSecondaryBackground))
        }

        val activityRootView = requireActivity().window.decorView
        // Drawing a view that is not laid out or has a pending layout would capture stale or empty
        // content, so the snapshot waits for the next layout change.
        if(!ViewCompat.isLaidOut(activityRootView) || activityRootView.isLayoutRequested) {
            activityRootView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener{
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the snapshot is taken once, not again on every later layout
                    // change.
                    view.removeOnLayoutChangeListener(this)
                    val screenshot = createActivityScreenshotBitmap(view)
                    mBlurredBitmap = applyBlur(screenshot)
                }
            })
        } else {
            val screenshot = createActivityScreenshotBitmap(activityRootView)
            mBlurredBitmap = applyBlur(screenshot)
        }
    }

    /* Returns the top margin in pixels */
    private fun getBottomSheetTopMargin(): Int {
        // Landscape uses a 40 CSS-pixel margin and any other orientation uses 100, each converted
        // to device pixels.
        return if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TBLVisibilityUtil.convertCssPixelToPixel(40)
        } else {
            TBLVisibilityUtil.convertCssPixelToPixel(100)
        }
    }

    private fun getMaxWindowHeight(): Int {
        // With 2256 px of content and a 300 px margin, the container is capped at 1956 px.
        return getScreenContentSize() - getBottomSheetTopMargin()
    }

    private fun getScreenContentSize(): Int {
        // On API 30 and above the height is the window bounds minus the status and navigation bar
        // insets, counted even when hidden, e.g. 2400 - 96 - 48 = 2256; earlier versions use
        // displayMetrics.heightPixels.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            resources.displayMetrics.heightPixels
        }
    }

    private fun getStatusBarHeight(): Int {
        // Returns 0 when the decor view has no root insets yet, for example before it is attached
        // to a window.
        val rootInsets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView) ?: return 0
        return rootInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
    }

    private fun setBottomSheetBehavior() {
        val contentLayout = mRootView.findViewById<LinearLayout>(R.id.container)
        val layoutParams = contentLayout.layoutParams as LinearLayout.LayoutParams
        // Overwrites the height inside the container's existing LayoutParams object with the cap
        // from getMaxWindowHeight.
        layoutParams.height = getMaxWindowHeight()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputed here because both the top margin and the screen height depend on orientation.
        setBottomSheetBehavior()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The background is applied on show rather than here because the snapshot may still be
        // waiting for a layout pass when the dialog is created.
        dialog.setOnShowListener {
            val backgroundBitmap = mBlurredBitmap
            if (backgroundBitmap != null) {
                val backgroundDrawable = BitmapDrawable(resources, backgroundBitmap)
                dialog.window?.setBackgroundDrawable(backgroundDrawable)
            }
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mRootView = inflater.inflate(
            R.layout.tbl_dialog_explore_more,
            container,
            false)

        // The blur is prepared only when a unit is present; otherwise onViewCreated dismisses at
        // once.
        if(mTBLExploreMoreClassicUnit != null) {
            generateBlurredBackground()
        }
        
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mOnClose?.invoke()
        // Detaching the unit leaves it without a parent so it can be added to a container again
        // later; a null view skips the removal.
        view?.findViewById<LinearLayout>(R.id.taboola_container)?.removeView(mTBLExploreMoreClassicUnit)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(mTBLExploreMoreClassicUnit == null) {
            dismiss()
            return
        }

        // Set the Taboola unit as a child of the taboola_container
        val taboolaContainer = view.findViewById<LinearLayout>(R.id.taboola_container)

        mTBLExploreMoreClassicUnit?.let { unit ->
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // MATCH_PARENT width with WRAP_CONTENT height lets the unit fill the row and size its
            // own height inside the capped container.
            unit.layoutParams = layoutParams
            // addView throws IllegalStateException if the unit still has a parent, which is why
            // onDestroyView removes it from this container.
            taboolaContainer.addView(unit)
        }

        // Set up close button click listener
        val closeButton = view.findViewById<ImageButton>(R.id.close_button)
        closeButton.setOnClickListener {
            dismiss()
        }

        // Set behavior on start
        setBottomSheetBehavior()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param tblExploreMoreClassicUnit The Explore More unit to be loaded within the bottom sheet dialog.
         * @return A new instance of fragment ExploreMoreBottomSheetDialogFragment.
         */
        @JvmStatic
        fun newInstance(tblExploreMoreClassicUnit: TBLClassicExploreMoreUnit, onClose: () -> Unit): ExploreMoreBottomSheetDialogFragment {
            // The fields are set directly rather than through arguments, so they are not restored
            // if the system recreates the fragment, leaving the unit null.
            val fragment = ExploreMoreBottomSheetDialogFragment()
            fragment.mTBLExploreMoreClassicUnit = tblExploreMoreClassicUnit
            fragment.mOnClose = onClose
            return fragment
        }
    }
}
