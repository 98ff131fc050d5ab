/*
 * Styles a shared dialog toolbar and search bar from the consent manager's theme and font
 * settings. onCreate picks the dialog theme by API level. onViewCreated then finds the toolbar
 * parts in the subclass layout and stores them in the nullable fields, reads the typefaces and
 * ThemeConfig from ConsentManager, and tints each part. Each part gets its configured color, or a
 * night-mode-based default from applyDefaultTints and applySearchTint. The fields are open vars,
 * so subclasses can use them once super.onViewCreated has run.
 */
package consent.ui2

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ccpa.ThemeConfig
import com.inmobi.cmp.R
import core.ConsentManager

open class BaseDialogFragment : DialogFragment() {

    var toolbar: Toolbar? = null

    var titleView: TextView? = null

    var iconView: ImageView? = null

    var toolbarContainer: ConstraintLayout? = null

    var searchView: SearchView? = null

    var searchTextView: EditText? = null

    var searchMagIcon: ImageView? = null

    var searchCloseIcon: ImageView? = null

    var menuIcon: ImageView? = null

    var themeColors: ThemeConfig? = null

    var titleTypeface: Typeface? = null

    var searchTypeface: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The DayNight device theme exists only from API 29 (Q), so older devices get a fixed
        // light Material theme instead.
        val style = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.R.style.Theme_DeviceDefault_DayNight
        } else {
            android.R.style.Theme_Material_Light_DarkActionBar
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        titleView = view.findViewById(R.id.toolbar_title)
        iconView = view.findViewById(R.id.toolbar_icon)
        toolbarContainer = view.findViewById<ConstraintLayout>(R.id.toolbar_container)

        // The layout must contain toolbar_search, because this result is used directly for the
        // nested lookups below rather than kept nullable.
        val resolvedSearchView = view.findViewById<SearchView>(R.id.toolbar_search)
        // AppCompat's internal search view parts, looked up for tinting.
        searchTextView = resolvedSearchView.findViewById(androidx.appcompat.R.id.search_src_text)
        searchMagIcon = resolvedSearchView.findViewById(androidx.appcompat.R.id.search_mag_icon)
        searchCloseIcon = resolvedSearchView.findViewById(androidx.appcompat.R.id.search_close_btn)
        searchView = resolvedSearchView

        menuIcon = view.findViewById(R.id.toolbar_menu)

        titleTypeface = ConsentManager.uiTypefaces?.titleTypeface
        searchTypeface = ConsentManager.uiTypefaces?.bodyTypeface
        themeColors = ConsentManager.themeConfig

        themeColors?.also {
            it.toolbarBackgroundColor?.toInt()?.let { color ->
                toolbar?.setBackgroundColor(color)
                toolbarContainer?.setBackgroundColor(color)
            }

            // The let block ends in setTextColor, which returns Unit, so the default tints run
            // only when iconTintColor or its toInt result is null.
            it.iconTintColor?.toInt()?.let { iconTint ->
                iconView?.imageTintList = ColorStateList.valueOf(iconTint)
                menuIcon?.imageTintList = ColorStateList.valueOf(iconTint)
                titleView?.setTextColor(iconTint)
            } ?: applyDefaultTints()

            // The search bar background takes the configured color when present, or else the
            // night-mode default from applySearchTint.
            val barColor = it.searchBarColor?.toInt()
            if (barColor != null) {
                searchView?.let { sv ->
                    sv.backgroundTintList = ColorStateList.valueOf(barColor)
                }
            }
            else {
                applySearchTint()
            }

            // There is no fallback for search text color, so without it the text, hint and icons
            // keep the colors from the layout.
            it.searchTextColor?.toInt()?.let { color ->
                searchTextView?.setTextColor(color)
                searchTextView?.setHintTextColor(color) // same color for hint
                searchMagIcon?.imageTintList = ColorStateList.valueOf(color)
                searchCloseIcon?.imageTintList = ColorStateList.valueOf(color)
            }
        } ?: run {
            // If ThemeConfig is null, apply default tints
            applyDefaultTints()
            // With no ThemeConfig at all, both the icon/title defaults and the search bar default
            // are applied.
            applySearchTint()
        }

        // Apply custom fonts if available
        titleTypeface?.let { tf -> titleView?.typeface = tf }
        // Fonts are applied after the colors, whether or not a theme exists, and a null typeface
        // leaves the layout's font in place.
        searchTypeface?.let { tf -> searchTextView?.typeface = tf }
    }

    fun applyDefaultTints() {
        iconView?.imageTintList = resolveIconTint()
        menuIcon?.imageTintList = resolveIconTint()
        titleView?.setTextColor(resolveIconTint())
    }

    /**
     * Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so with night mode on this
     * gives white and in every other case black. requireContext means the fragment must be
     * attached.
     */
    fun resolveIconTint(): ColorStateList? {
        val currentMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return ContextCompat.getColorStateList(
            requireContext(), when (currentMode) {
                Configuration.UI_MODE_NIGHT_YES -> R.color.colorWhite
                Configuration.UI_MODE_NIGHT_NO -> R.color.colorBlack
                Configuration.UI_MODE_NIGHT_UNDEFINED -> R.color.colorBlack
                else -> R.color.colorBlack
            }
        )
    }

    /**
     * Reads night mode from the search view's own context and maps it the same way as
     * resolveIconTint: the dark bar color at night, the light one otherwise.
     */
    fun applySearchTint() {
        searchView?.let {
            val currentMode = it.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            it.backgroundTintList = ContextCompat.getColorStateList(
                it.context, when (currentMode) {
                    Configuration.UI_MODE_NIGHT_YES -> R.color.search_bar_dark_color
                    Configuration.UI_MODE_NIGHT_NO -> R.color.search_bar_light_color
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> R.color.search_bar_light_color
                    else -> R.color.search_bar_light_color
                }
            )
        }
    }

}
