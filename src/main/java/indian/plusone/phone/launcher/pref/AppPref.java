/*
 * Typed getters and setters over named preference keys for the desktop, app drawer, gestures,
 * theme, wallpaper pack, recovery codes and consent flags. Each method reads or writes one key
 * through the base class's helpers and supplies its default inline, so a default applies only
 * until the matching setter runs. A few getters derive a value instead of returning what is
 * stored: the card colours are recomposed, the folder label colour reuses the drawer label colour,
 * and the passcode key depends on the stored digit count. A few base-class settings are fixed
 * overrides that read no key. The single instance is created lazily by whichever factory runs
 * first.
 */
package indian.plusone.phone.launcher.pref;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;

import indian.plusone.phone.launcher.AppDrawerListAdapter;
import indian.plusone.phone.launcher.LauncherAppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Single shared store of launcher settings; every key is kept in the base class's default store.
 */
public class AppPref extends AppPrefBase {

    /**
     * Created once; the context given to the first factory call is the one passed to the base
     * class, and later contexts are ignored.
     */
    private static AppPref _instance;
    public static final String ICON_SIZE="pref_icon_size";

    private AppPref(Context context) {
        super(context);
    }

    public static AppPref initInstance(Context context) {
        if(_instance == null)
            _instance = new AppPref(context);
        return _instance;
    }

    /**
     * With no context, falls back to the context held by LauncherAppState, so that state must
     * exist if this is the first call.
     */
    public static AppPref get() {
        if(_instance == null)
            _instance = new AppPref(LauncherAppState.getInstance().getContext());
        return _instance;
    }

    public static AppPref get(Context context) {
        if (_instance == null)
            _instance = new AppPref(context);
        return _instance;
    }

    public boolean isConsentGBCGranted() {
        return this.getBool("is_consent_gbc_granted", false);
    }

    public void saveConsentGBCGranted() {
        setBool("is_consent_gbc_granted", true);
    }

    @Override
    public SimpleDateFormat getUserDateFormat() {
        // Always null, so callers of the base-class hook must handle a missing format.
        return null;
    }

    @Override
    public int getVerticalDrawerHorizontalMargin() {
        // Fixed values returned without reading any stored key.
        return 8;
    }

    @Override
    public int getVerticalDrawerVerticalMargin() {
        return 16;
    }

    @Override
    public boolean isSearchBarTimeEnabled() {

        return true;
    }

    public long getLastThemeChange() {
        return getLong("last_theme_change", 0);
    }
    private void setLastThemeChange() {
        setLong("last_theme_change", System.currentTimeMillis());
    }
    public int getDesktopColumnCount() {
        // Returns -1 until a count has been stored, so callers must handle -1 as well as real
        // counts.
        return getInt("pref_key__desktop_columns", -1);
    }
    public int getDesktopRowCount() {
        return getInt("pref_key__desktop_rows", -1);
    }
    public void setDesktopColumnCount(int count) {
        setInt("pref_key__desktop_columns", count);
    }
    public void setDesktopRowCount(int count) {
        setInt("pref_key__desktop_rows", count);
    }

    public int getDesktopStyle() {
        // Written with setInt; getIntOfStringPref reads an int as well as a number kept as text.
        return getIntOfStringPref("pref_key__desktop_style", 0);
    }

    public void setDesktopStyle(int style) {
        setInt("pref_key__desktop_style", style);
    }

    public void setPagerSortOrder(int order) {
        setInt("pref_key__pager_order", order);
    }

    public int getPagerSortOrder() {
        return getInt("pref_key__pager_order", 0);
    }

    public void setPagerRememberPosition(boolean is) {
        setBool("pref_key__drawer_remember_position", is);
    }

    public boolean getPagerRememberPosition() {
        return getBool("pref_key__drawer_remember_position", false);
    }

    public boolean isShowNotificationBadge() {
        return getBool("pref_key__badge_by_notification", true);
    }
    public void setShowNotificationBadge(boolean is) {
        setBool("pref_key__badge_by_notification", is);
    }

    public boolean isDesktopShowLabel() {
        return getBool("pref_key__desktop_show_label", true);
    }

    public boolean isDesktopWeatherInfo() {
        return getBool("pref_key__desktop_show_weather", true);
    }

    public void setDesktopWeatherInfo(boolean is) {
        setBool("pref_key__desktop_show_weather", is);
    }

    public boolean isDesktopWidgetInfo() {
        return getBool("pref_key__desktop_show_widget", true);
    }

    public void setDesktopWidgetInfo(boolean is) {
        setBool("pref_key__desktop_show_widget", is);
    }

    public void setDesktopShowLabel(boolean show) {
        setBool("pref_key__desktop_show_label", show);
    }

    public boolean isDesktopFolderShowLabel() {
        return getBool("pref_key__desktop_show_label", true);
    }

    public void setDesktopShowFolderLabel(boolean show) {
        setBool("pref_key__desktop_show_label", show);
    }

    public boolean getSearchBarEnable() {
        return getBool("pref_key__search_bar_enable", true);
    }

    public long getDesktopHomeId(long val) {
        return getLong("pref_key__desktop_home_id", -1);
    }

    public void setDesktopHomeId(long val) {
        setLong("pref_key__desktop_home_id", val);
    }

    public String getDesktopEffect() {
        return getString("pref_key__desktop_transition", "accordion");
    }

    public void setDesktopEffect(String val) {
        setString("pref_key__desktop_transition", val);
    }

    public String getRecoveryPattern() {
        return getString("pref_pattern", "");
    }

    public void setRecoveryPattern(String val) {
        setString("pref_pattern", val);
    }

    public void setRecoveryPasscodeDigit(int val) {
        setInt("pref_passcode_digit", val);
    }
    public int getRecoveryPasscodeDigit() {
        return getInt("pref_passcode_digit", 4);
    }
    public String getRecoveryPasscode() {
        // The key includes the digit count: with the default of 4 it reads "pref_passcode_4", so
        // each length keeps its own slot and changing the digit count switches which code is read.
        return getString("pref_passcode_" + getRecoveryPasscodeDigit(), "");
    }

    public String getRecoveryPasscode(int digit) {
        return getString("pref_passcode_" + digit, "");
    }

    public void setRecoveryPasscode(String val, int digit) {
        setString("pref_passcode_" + digit, val);
    }

    public int getDesktopFolderColor() {
        return getInt("pref_key__desktop_folder_color", 0xFFFFFFFF);
    }

    public int getFolderLabelColor() {
        // Has no key of its own and follows the drawer label colour, which defaults to dark gray.
        return getDrawerLabelColor();
    }

    public int getDrawerColumnCount() {
        return getInt("pref_key__drawer_columns", -1);
    }
    public int getDrawerRowCount() {
        return getInt("pref_key__drawer_rows", -1);
    }
    public void setDrawerColumnCount(int count) {
        setInt("pref_key__drawer_columns", count);
    }
    public void setDrawerRowCount(int count) {
        setInt("pref_key__drawer_rows", count);
    }
    public int getDrawerStyle() {
        // Stores the enum's int value; the drawer defaults to the pager style.
        return getInt("pref_key__drawer_style", AppDrawerListAdapter.DrawerType.Pager.getValue());
    }
    public void setDrawerStyle(AppDrawerListAdapter.DrawerType val) {
        setInt("pref_key__drawer_style", val.getValue());
    }
    public boolean isDrawerShowIndicator() {
        return getBool("pref_key__drawer_show_position_indicator", true);
    }
    public boolean isDrawerShowLabel() {
        return getBool("pref_key__drawer_show_label", true);
    }
    public void setDrawerShowLabel(boolean is) {
        setBool("pref_key__drawer_show_label", is);
    }
    public int getDrawerBackgroundColor() {
        return getInt("pref_key__drawer_background_color", 0x0);
    }

    public int getDrawerCardColor() {
        int c = getInt("pref_key__drawer_card_color", 0xFFFFFFFF);
        // Drops the stored alpha and keeps the RGB fully opaque: a stored 0x80FF0000 gives
        // 0xFFFF0000, and the 0x80 is read separately through getDrawerCardColorAlpha.
        return Color.argb(0xFF, Color.red(c), Color.green(c), Color.blue(c));
    }

    public int getDrawerWidgetCardColor() {
        int c = getInt("pref_key__drawer_card_color", 0xFF000000);
        // Opaque RGB inverse of the same card colour: a stored white 0xFFFFFFFF gives 0xFF000000.
        // With nothing stored, the black default gives white, while getDrawerCardColor defaults to
        // white.
        return Color.argb(0xFF, 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
    }
    public int getDrawerCardColorAlpha() {
        // Alpha part only, 0 to 255; the default white gives 255.
        return Color.alpha(getInt("pref_key__drawer_card_color", 0xFFFFFFFF));
    }

    public int getDrawerLabelColor() {
        return getInt("pref_key__drawer_label_color", Color.DKGRAY);
    }

    public boolean isGestureFeedback() {
        return getBool("pref_key__gesture_feedback", true);
    }

    public void setGestureFeedback(boolean v) {
        setBool("pref_key__gesture_feedback", v);
    }

    public int getGestureDoubleTap() {
        // Each gesture stores a ShortcutAction id; the defaults are menu on double tap, apps on
        // swipe up, search on swipe down, notifications on the second swipe down, hide apps on
        // pinch, and none for the rest.
        return getInt("pref_key__gesture_double_tap", ShortcutAction.ACTION_SHOWMENU);
    }

    public int getGestureSwipeUp() {
        return getInt("pref_key__gesture_swipe_up", ShortcutAction.ACTION_SHOWAPPS);
    }

    public int getGestureSwipeUp2() {
        return getInt("pref_key__gesture_swipe_up2", ShortcutAction.ACTION_NONE);
    }

    public int getGestureSwipeDown() {
        return getInt("pref_key__gesture_swipe_down", ShortcutAction.ACTION_OPEN_SEARCH);
    }

    public int getGestureSwipeDown2() {
        return getInt("pref_key__gesture_swipe_down2", ShortcutAction.ACTION_NOTIFICATION);
    }

    public int getGesturePinch() {
        return getInt("pref_key__gesture_pinch", ShortcutAction.ACTION_HIDEAPPS);
    }

    public int getGestureUnpinch() {
        return getInt("pref_key__gesture_unpinch", ShortcutAction.ACTION_NONE);
    }

    public void setGestureDoubleTap(int action) {
        setInt("pref_key__gesture_double_tap", action);
    }

    public void setGestureSwipeUp(int action) {
        setInt("pref_key__gesture_swipe_up", action);
    }

    public void setGestureSwipeUp2(int action) {
        setInt("pref_key__gesture_swipe_up2", action);
    }

    public void setGestureSwipeDown(int action) {
        setInt("pref_key__gesture_swipe_down", action);
    }

    public void setGestureSwipeDown2(int action) {
        setInt("pref_key__gesture_swipe_down2", action);
    }

    public void setGesturePinch(int action) {
        setInt("pref_key__gesture_pinch", action);
    }

    public void setGestureUnpinch(int action) {
        setInt("pref_key__gesture_unpinch", action);
    }

    public String getPagerScreenTransition() {
        return getString("pref_key__drawer_transition", "accordion");
    }

    public void setPagerScreenTransition(String val) {
        setString("pref_key__drawer_transition", val);
    }

    public void setLWPPackType(String val) {
        setString("pref_key__lwp_pack_type", val);
    }

    public String getLWPPackType() {
        return getString("pref_key__lwp_pack_type", "ripple");
    }

    public String getLWPPack() {
        return getString("pref_key__lwp_pack", "");
    }

    public void setLWPPack(String val, int version) {
        setString("pref_key__lwp_pack", val);
        setInt("pref_key__lwp_pack_version", version);
    }

    public String getAppThemePackage() {
        return getString("pref_key__theme_package", "");
    }

    public void setAppThemePackage(String val, int version) {
        // Compared before the new value is written; theme settings are reset only when the package
        // actually changes and ThemePref has an instance.
        if(!getAppThemePackage().equals(val))
            if(ThemePref.get() != null)
                ThemePref.get().resetSettings();
        // Runs even when the same package is set again, so the change time and version are updated
        // every call.
        setLastThemeChange();
        setString("pref_key__theme_package", val);
        setInt("pref_key__theme_package_version", version);
        // Any theme change clears the chosen live wallpaper pack and resets its version to 1.
        setLWPPack("", 1);
    }

    public ArrayList<String> getHiddenAppsList() {
        return getStringList("pref_key__hidden_apps");
    }

    public void setHiddenAppsList(ArrayList<String> list) {
        setStringList("pref_key__hidden_apps", list);
    }

    public void setSearchBarEnabled(boolean is) {
        setBool("pref_key__search_bar_enable", is);
    }

    public boolean isAppFirstLaunch() {
        return getBool("pref_key__first_start", true);
    }

    public void setAppFirstLaunch(boolean is) {
        setBool("pref_key__first_start", is);
    }

    public boolean isShowLeftPage() {
        return getBool("pref_key__show_left_page", true);
    }

    public void setShowLeftPage(boolean is) {
        setBool("pref_key__show_left_page", is);
    }

    public boolean is24Time(Context context) {
        // Until set24Time stores a value, this follows the system's 24-hour setting for the given
        // context.
        return getBool("pref_key__clock_is24", DateFormat.is24HourFormat(context));
    }

    public void set24Time(boolean is) {
        setBool("pref_key__clock_is24", is);
    }

    public void setIconSizeModifier(float value) {
        setFloat(ICON_SIZE, value);
    }

    public float getIconSizeModifier() {
        // Multiplier on icon size; 1.0 leaves icons at their normal size.
        return getFloat(ICON_SIZE, 1.0f);
    }

    public void setDesktopBooster(boolean is) {
        setBool("pref_key__desktop_show_booster", is);
    }

    public boolean canAddBooster() {
        return getBool("pref_key__desktop_show_booster", true);
    }

    public void setLockDesktop(boolean is) {
        setBool("pref_key__desktop_lock", is);
    }

    public boolean isDesktopLocked() {
        return getBool("pref_key__desktop_lock", false);
    }

    public boolean canSendUsage() {
        return getBool("pref_key__send_usage_analytics", true);
    }

    public boolean canSendCrash() {
        return getBool("pref_key__send_crash_report", true);
    }

    public void setCanSendUsage(boolean is) {
        setBool("pref_key__send_usage_analytics", is);
    }

    public void setCanSendCrash(boolean is) {
        setBool("pref_key__send_crash_report", is);
    }

    public void setAppVersion(int version) {
        setInt("current_app_version", version);
    }
}
