/*
 * Stores the fast-search settings in the _search_settings preference file through one shared,
 * lazily made instance. Getters read a key with a built-in default and setters write it back.
 * Changing the excluded-app list also makes the app provider reload, so that search results follow
 * the new list.
 */
package indian.plusone.phone.launcher.pref;

import android.content.Context;

import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.fastsearch.provider.AppProvider;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;

import java.util.List;

public class SearchPref extends AppPrefBase {
	private static SearchPref _instance;

	private SearchPref(Context context) {
		super(context,"_search_settings");
	}

	public static SearchPref get() {
		if (_instance == null) {
			_instance = new SearchPref(LauncherAppState.getInstance().getContext());
		}
		return _instance;
	}

	/**
	 * The context is used only when the instance is first created; once one exists it is returned
	 * unchanged and this argument is ignored.
	 */
	public static SearchPref get(Context context) {
		if (_instance == null) {
			_instance = new SearchPref(context);
		}
		return _instance;
	}

	public boolean isTagVisible(){
		return this.getBool("tags-visible", true);

	}
	public void setTagVisible(boolean enabled){
		setBool("tags-visible", enabled) ;
	}



	public boolean isHideIcon(){
		return this.getBool("icons-hide", false);

	}
	public void setHideIcon(boolean enabled){
		setBool("icons-hide", enabled) ;
	}



	public boolean isEnabledAppHistory(){
		return this.getBool("enable-app-history", true);

	}
	public void setEnabledAppHistory(boolean enabled){
		setBool("enable-app-history", enabled) ;
	}




	public boolean hideHistory(){
		return this.getBool("history-hide", false);

	}
	public void setHideHistory(boolean enabled){
		setBool("history-hide", enabled) ;
	}



	public boolean onClickHistoryEnabled(){
		return this.getBool("history-onclick", false);

	}
	public void setOnClickHistoryEnabled(boolean enabled){
		setBool("history-onclick", enabled) ;
	}



	public boolean isEnabledKeyboardWorkaround(){
		return this.getBool("enable-keyboard-workaround", false);

	}
	public void setIsEnabledKeyboardWorkaround(boolean enabled){
		setBool("enable-keyboard-workaround", enabled) ;
	}




	public boolean displayKeyboardOnStart(){
		return this.getBool("display-keyboard", true);

	}
	public void setDisplayKeyboardOnStart(boolean enabled){
		setBool("display-keyboard", enabled) ;
	}





	/**
	 * Reads the result limit with a default of 8; this class has no matching setter.
	 */
	public int maxSearchResult(){
		return this.getInt("number-of-display-elements", 8);

	}



	/**
	 * Defaults to recency when no order is stored; the overload that takes a String writes the
	 * same key.
	 */
	public String searchHistoryOrder(){
		return this.getString("history-mode", "recency");

	}
	public void searchHistoryOrder(String order){
		this.setString("history-mode", order) ;
	}



	public List<String> excludeAppInSearch(){
		return this.getStringList("excluded-apps-list");

	}
	/**
	 * Saves the list first and then reloads the app provider so it reads the new exclusions; when
	 * getAppProvider returns null the reload is skipped.
	 */
	public void excludeAppInSearch(Context context,List<String> list){
		this.setStringList("excluded-apps-list",list);
		AppProvider appProvider = SearchDataUtils.get(context).getAppProvider();
		if(appProvider!=null)
			appProvider.reload();
	}

}
