/*
 * Holds the lock-screen settings in one preference store named _pref_screenlock, reached through a
 * single lazily created instance. Each getter reads one key with a fixed default, and each setter
 * writes that same key back.
 */
package indian.plusone.phone.launcher.pref;

import android.content.Context;

import indian.plusone.phone.launcher.LauncherAppState;

public class LockPref extends AppPrefBase {

	private static LockPref _instance;

	/**
	 * Uses the application context from LauncherAppState when init has not run; whichever of get
	 * or init runs first fixes the context behind the store.
	 */
	public static LockPref get() {
		if (_instance == null) {
			_instance = new LockPref(LauncherAppState.getInstance().getContext());
		}
		return _instance;
	}

	/**
	 * Does nothing if an instance already exists, so a later context is ignored.
	 */
	public static void init(Context context) {
		if (_instance == null) {
			_instance = new LockPref(context);
		}
	}

	private LockPref(Context context) {
		super(context,"_pref_screenlock");
	}

	public boolean isVibrationEnabled(){
		return this.getBool("_pref_vibration", true);

	}
	/**
	 * Any mode above zero counts as a secure lock: with nothing stored, the default 0 gives false,
	 * and after setLockMode(2) this returns true.
	 */
	public boolean isSecLockEnabled(){
		return this.getInt("_pref_seclock_mode", 0) > 0;
	}
	public boolean isLockScreenEnable(){
		return this.getBool("_pref_lockscreen_enabled", true);
	}
	public void setLockScreenEnable(boolean enabled){
		setBool("_pref_lockscreen_enabled", enabled) ;
	}
	public void setVibrationEnabled(boolean enabled){
		setBool("_pref_vibration", enabled) ;
	}
	/**
	 * Writes the key that both isSecLockEnabled and getLockMode read.
	 */
	public void setLockMode(int type)
	{
		setInt("_pref_seclock_mode",type);
	}
	public int getLockMode()
	{
		return getInt("_pref_seclock_mode",0);
	}
	public boolean isRandomKeyboardEnabled(){
		return this.getBool("_pref_random_keyboard_enabled", false);
	}
	public void setRandomKeyboardEnabled(boolean enabled){
		setBool("_pref_random_keyboard_enabled",enabled);
	}
	public boolean isPatternHidden(){
		return this.getBool("_pref_pattern_hidden", false);
	}
	public void setPatternHidden(boolean enabled){
		setBool("_pref_pattern_hidden",enabled);
	}
	public void setNotificationEnabled(boolean enabled){
		setBool("_pref_notification_enabled",enabled);
	}
	public boolean isNotificationEnabled(){
		return this.getBool("_pref_notification_enabled", false);
	}
	public void setNotificationOnGoingEnabled(boolean enabled){
		setBool("_pref_notification_ongoing_enabled",enabled);
	}
	public boolean isNotificationOnGoingEnabled(){
		return this.getBool("_pref_notification_ongoing_enabled", false);
	}
}
