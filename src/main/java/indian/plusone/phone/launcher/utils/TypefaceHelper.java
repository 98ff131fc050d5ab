/*
 * Loads typefaces from the app's assets and keeps them in one static map keyed by asset path,
 * shared by both get overloads and emptied by clear. Lookups and inserts run under the map's lock,
 * so concurrent first requests for one path create the typeface once.
 */
package indian.plusone.phone.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {

    /**
     * Lives for the whole process, and entries stay until clear is called.
     */
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    /**
     * Return Typeface .
     */
    public static Typeface get(Context context, String assetsPath) {
        try {
            synchronized (cache) {
                if (!cache.containsKey(assetsPath)) {
                    // If loading throws, for example for a missing asset, nothing is cached and
                    // null is returned, so a later call tries again.
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetsPath);
                    cache.put(assetsPath, t);
                    return t;
                }
                return cache.get(assetsPath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Return Typeface .
     */
    public static Typeface get(Resources resources, String assetsPath) {
        try {
            synchronized (cache) {
                if (!cache.containsKey(assetsPath)) {
                    // Shares its keys with the Context overload, so a typeface loaded through
                    // either one is returned by both.
                    Typeface t = Typeface.createFromAsset(resources.getAssets(), assetsPath);
                    cache.put(assetsPath, t);
                    return t;
                }
                return cache.get(assetsPath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

}
