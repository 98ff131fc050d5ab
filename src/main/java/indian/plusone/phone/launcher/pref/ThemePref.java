/*
 * Supplies theme colours and shadow and particle flags by combining a ThemeModel from ThemeManager
 * with user overrides kept in the _pref_theme_settings preference file. Colour getters read only
 * the theme model, each with its own fallback colour. Boolean getters read a stored preference and
 * pass the theme's value as its default, so a user setting wins once it is written. The shared
 * instance is created by checkTheme, get(Context) or init, while get() only returns one that
 * already exists.
 */
package indian.plusone.phone.launcher.pref;

import android.content.Context;
import android.graphics.Color;

import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.themehelper.ThemeModel;

public class ThemePref extends AppPrefBase {

	private static ThemePref _instance;
	/**
	 * Never null after construction, because a null pack is replaced by a new ThemeModel.
	 */
	private final ThemeModel themePack;

	private ThemePref(Context context, ThemeModel pack) {
		super(context, "_pref_theme_settings");
		if (pack != null)
			themePack = pack;
		else
			themePack = new ThemeModel();

	}

	/**
	 * Builds the instance only once. If ThemeManager has no theme yet, it is initialised with this
	 * context and asked again. Exceptions are swallowed and leave the instance null, so later
	 * getters may return null.
	 */
	public static void checkTheme(Context context) {
		try {
			if (_instance == null) {
				ThemeModel model = ThemeManager.get().getTheme();
				if (model == null) {
					ThemeManager.init(context);
					model = ThemeManager.get().getTheme();
				}
				_instance = new ThemePref(context, model);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * May return null when checkTheme failed.
	 */
	public static ThemePref get(Context context) {
		checkTheme(context);
		return _instance;
	}

	/**
	 * Unlike checkTheme, this always replaces the current instance, so a new theme pack takes
	 * effect for later callers.
	 */
	public static void init(Context context, ThemeModel pack) {
		_instance = new ThemePref(context, pack);
	}

	public int getDrawerAppTextColor() {
		return themePack.getColor("drawer_label_text", Color.BLACK);
	}

	public int getWorkspaceAppTextColor() {
		return themePack.getColor("workspace_label_text", Color.BLACK);
	}

	public int getPagerAppTextColor() {
		return themePack.getColor("pager_label_text", Color.BLACK);
	}

	public int getWidgetAppTextColor() {
		return themePack.getColor("widget_label_text", Color.BLACK);
	}
	public int getWidgetAppSecondaryTextColor() {
		return themePack.getColor("widget_label_text_secondary", Color.BLACK);
	}
	public int getDrawerScrollBgOverlayColor() {
		return themePack.getColor("scroller_bg_overlay", 0xBFE2E2E2);
	}

	public int getDrawerSearchTint() {
		return themePack.getColor("drawer_search_tint", Color.BLACK);
	}

	public int getPagerSearchTint() {
		return themePack.getColor("pager_search_tint", Color.BLACK);
	}

	public int getFolderTextColor() {
		return themePack.getColor("folder_text_label", Color.BLACK);
	}

	public int getFolderGlowColor() {
		return themePack.getColor("folder_glow_color", 0x00000000);
	}

	public int getBadgeIconColor() {
		return themePack.getColor("app_badge_icon_color", 0xff0000ff);
	}
	public int getBadgeTextColor() {
		return themePack.getColor("app_badge_text_color", Color.BLACK);
	}

	public int getOutlineColor() {
		return themePack.getColor("app_outline", 0xFFFFFFFF);
	}

	public int getScrollerTextColor() {
		return themePack.getColor("scoller_text", 0xFFFFFFFF);
	}

	public int getScrollerDisabledTextColor() {
		return themePack.getColor("scoller_text_disable", 0xff888888);
	}

	public int getScrollerBgColor() {
		return themePack.getColor("scroller_bg", 0xff000000);
	}

	public int getScrollerSliderTextColor() {
		return themePack.getColor("scroller_slider_text", 0xff888888);
	}

	/**
	 * Does not create the instance; it returns null until checkTheme, get(Context) or init has
	 * succeeded.
	 */
	public static ThemePref get() {
		return _instance;
	}



	/**
	 * Reads the same stored key as isShadowPagerDrawer, so setShadowPagerDrawer changes this
	 * result too. Only the fallback differs: it comes from the theme's drawer flag.
	 */
	public boolean isShadowAppDrawer(){

		return this.getBool("pref_isShadowPagerDrawer", themePack.getBoolean("drawer_lable_is_shadow", false));

	}

	public int getShadowAppDrawerColor() {
		return themePack.getColor("drawer_label_shadow", 0xdd000000);
	}

	public int getShadowAppPagerColor() {
		return themePack.getColor("pager_label_shadow", 0xdd000000);
	}

	public int getShadowWorkspaceColor() {
		return themePack.getColor("workspace_label_shadow", 0xdd000000);
	}


/**
 * A stored value wins; without one, the theme's pager flag decides, with false as that flag's
 * default.
 */
public boolean isShadowPagerDrawer(){
	return this.getBool("pref_isShadowPagerDrawer", themePack.getBoolean("pager_lable_is_shadow", false));
}
public void setShadowPagerDrawer(boolean is){
	setBool("pref_isShadowPagerDrawer", is);
}

	public boolean isShadowWorkspaceDrawer(){
		return this.getBool("pref_isShadowWorkspaceDrawer", themePack.getBoolean("workspace_lable_is_shadow", false));
	}
	public void setShadowWorkspaceDrawer(boolean is){
		setBool("pref_isShadowWorkspaceDrawer", is);
	}

	public void setWorkspaceParticle(boolean is){
		setBool("pref_isWorkspaceParticle", is);
	}
	/**
	 * Particles default to on: the theme's particle flag, itself defaulting to true, is used until
	 * a value is saved.
	 */
	public boolean getWorkspaceParticle(){
		return this.getBool("pref_isWorkspaceParticle",  themePack.getBoolean("particle",true));
	}

	public void setWorkspaceParticleTouch(boolean is){
		setBool("pref_isWorkspaceParticleTouch", is);
	}
	public boolean getWorkspaceParticleTouch(){
		return this.getBool("pref_isWorkspaceParticleTouch",  themePack.getBoolean("particle_touch",true));
	}

	public boolean isShadowScrollerSlider(){
		return this.getBool("pref_isShadowScrollerSlider", themePack.getBoolean("scroller_is_shadow", false));
	}
	public void setShadowScrollerSlider(boolean is){
		setBool("pref_isShadowScrollerSlider", is);
	}
	public int getIndicatorNormal (){
		return  themePack.getColor("circle_indicator_normal", Color.DKGRAY);
	}
	public int getIndicatorSelected (){
		return  themePack.getColor("circle_indicator_selected", Color.BLACK);
	}

	public int getClockTimeColor (){
		return  themePack.getColor("widget_clock_time", Color.WHITE);
	}
	public int getClockTimeAmColor (){
		return  themePack.getColor("widget_clock_time_am", Color.WHITE);
	}
	public int getClockTimeShadowColor (){
		return  themePack.getColor("widget_clock_time_shadow", 0x1f000000);
	}
	public int getClockDateColor (){
		return  themePack.getColor("widget_clock_date", 0xfffafafa);
	}
	public int getWeatherIconColor(){
		return  themePack.getColor("widget_weather_icon", 0xfffafafa);
	}
	public int getWeatherTextColor(){
		return  themePack.getColor("widget_weather_text", 0xfffafafa);
	}

}
