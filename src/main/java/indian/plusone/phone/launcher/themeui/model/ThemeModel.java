/*
 * Adds a list of screenshot paths and the large value to the catalogue entry, and asJSON writes
 * both of them as well. For a downloaded package, screenshots come from its "screen" assets;
 * otherwise they come from the JSON src array. The Resources constructor reads screenshots from
 * the supplied assets and switches to large layout when that package defines a big_phone string.
 */
package indian.plusone.phone.launcher.themeui.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeModel extends Model {

    private static String KEY_LARGE = "large";
    private static String KEY_SCREEN = "src";

    private final String mLarge;

    private final List<String> screens = new ArrayList<>();

    public ThemeModel(Context context, JSONObject object) throws JSONException {
        super(context, TYPE_THEME, object);
        screens.clear();
        // The large key is required even for installed packages, so a missing key throws.
        mLarge = object.getString(KEY_LARGE);
        if(isDownloaded()) {
            try {
                AssetManager assets = context.getPackageManager().getResourcesForApplication(getPackageName()).getAssets();
                screens.addAll(getScreenShots(assets));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            JSONArray array = object.optJSONArray(KEY_SCREEN);
            if(array != null) {
                for (int i = 0; i < array.length(); i++) {
                    screens.add(array.getString(i));
                }
            }
        }
    }

    public ThemeModel(Resources resources, int version, long time, String packageName, String name) {
        super(version, TYPE_THEME, time, packageName, name);
        mLarge = "large";
        screens.clear();
        screens.addAll(getScreenShots(resources.getAssets()));
        int resource = ThemeImage.getIdentifier(resources, "big_phone", "string", packageName);
        // Only a positive identifier switches to large layout. Otherwise the compact layout set by
        // the parent constructor stays.
        if(resource > 0) {
            setTypeLarge(true);
        }
    }

    public String asJSON() {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(super.asJSON());
            JSONArray array = new JSONArray();
            for (String value : screens) {
                array.put(value);
            }
            object.put(KEY_SCREEN, array);
            object.put(KEY_LARGE, mLarge);
            // Writes the layout flag under the type key as 1 or 0, the same form the JSON
            // constructor reads back.
            object.put(KEY_TYPE, isTypeLarge() ? 1 : 0);
            return object.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public String getLarge() {
        return mLarge;
    }

    public List<String> getScreens() {
        return screens;
    }
}
