/*
 * Declares the preference key strings for homescreen and drawer scrolling effects and for large
 * icons, shared by the code that reads those settings.
 */
package indian.plusone.phone.launcher.pref;

public interface SettingsProvider {
    String SETTINGS_UI_HOMESCREEN_SCROLLING_PAGE_OUTLINES = "ui_homescreen_scrolling_page_outlines";
    String SETTINGS_UI_HOMESCREEN_SCROLLING_FADE_ADJACENT = "ui_homescreen_scrolling_fade_adjacent";
    String SETTINGS_UI_DRAWER_SCROLLING_FADE_ADJACENT = "ui_drawer_scrolling_fade_adjacent";
    String SETTINGS_UI_GENERAL_ICONS_LARGE = "ui_general_icons_large";
}
