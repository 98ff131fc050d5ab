/*
 * Typed reads and writes over a SharedPreferences store picked at construction: the app's default
 * store or a named private one. Every accessor routes through pick, so a caller can aim a single
 * call at another store without building another wrapper. Writes use apply, which queues the disk
 * commit and makes the value readable at once. String lists are stored as one joined string. The
 * last four getters return fixed defaults that subclasses may override.
 */
package indian.plusone.phone.launcher.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed access to one SharedPreferences store. Each accessor takes optional stores: with none
 * given (or an empty array) it works on this instance's own store.
 */
public class AppPrefBase {
    /** Separates the entries of a string list; flattened ComponentNames never contain it. */
    private static final String LIST_SEPARATOR = "%%%";

    protected final Context mContext;
    private final SharedPreferences mPrefs;

    /** The application's default store. */
    public AppPrefBase(Context context) {
        // Keeping the application context means the wrapper holds no reference to the activity or
        // service passed in.
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public AppPrefBase(Context context, String prefName) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private SharedPreferences pick(SharedPreferences... pref) {
        // Only the first extra store counts: getBool(k, false) and getBool(k, false,
        // (SharedPreferences) null) both read mPrefs, and any stores after the first are ignored.
        return pref != null && pref.length > 0 && pref[0] != null ? pref[0] : mPrefs;
    }

    public SharedPreferences getDefaultPreferences() {
        return mPrefs;
    }

    public SharedPreferences.Editor getDefaultPreferencesEditor() {
        return mPrefs.edit();
    }

    public void resetSettings(SharedPreferences... pref) {
        // Clears every key in the chosen store, not just keys written through this class.
        pick(pref).edit().clear().apply();
    }

    public boolean getBool(String key, boolean defValue, SharedPreferences... pref) {
        return pick(pref).getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value, SharedPreferences... pref) {
        pick(pref).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue, SharedPreferences... pref) {
        return pick(pref).getInt(key, defValue);
    }

    public void setInt(String key, int value, SharedPreferences... pref) {
        pick(pref).edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue, SharedPreferences... pref) {
        return pick(pref).getLong(key, defValue);
    }

    public void setLong(String key, long value, SharedPreferences... pref) {
        pick(pref).edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue, SharedPreferences... pref) {
        return pick(pref).getFloat(key, defValue);
    }

    public void setFloat(String key, float value, SharedPreferences... pref) {
        pick(pref).edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defValue, SharedPreferences... pref) {
        return pick(pref).getString(key, defValue);
    }

    public void setString(String key, String value, SharedPreferences... pref) {
        pick(pref).edit().putString(key, value).apply();
    }

    /**
     * An int kept as text (as list preferences store it) or as an int (setInt); text that is no
     * number gives defValue.
     */
    public int getIntOfStringPref(String key, int defValue, SharedPreferences... pref) {
        // The raw value is checked first because getString on a stored Integer throws
        // ClassCastException. Stored 3 returns 3, stored "5" returns 5, "abc" returns defValue,
        // and a missing key parses defValue's own text back.
        Object value = pick(pref).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return Integer.parseInt(pick(pref).getString(key, Integer.toString(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public ArrayList<String> getStringList(String key, SharedPreferences... pref) {
        // A missing key and an empty string both give an empty list rather than one empty entry;
        // "a%%%b" splits into [a, b], since '%' has no special meaning in the split pattern.
        String value = pick(pref).getString(key, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(LIST_SEPARATOR)));
        }
        return list;
    }

    public void setStringList(String key, List<String> values, SharedPreferences... pref) {
        // An empty list is saved as "", which reads back as an empty list. An entry that contains
        // the separator would come back split in two.
        setString(key, TextUtils.join(LIST_SEPARATOR, values), pref);
    }

    /**
     * Base default: no user date format.
     */
    public SimpleDateFormat getUserDateFormat() {
        return null;
    }

    public int getVerticalDrawerHorizontalMargin() {
        return 0;
    }

    public int getVerticalDrawerVerticalMargin() {
        return 0;
    }

    public boolean isSearchBarTimeEnabled() {
        return false;
    }
}
