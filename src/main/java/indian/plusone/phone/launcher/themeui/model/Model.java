/*
 * Holds one catalogue entry, built in one of three ways: the no-argument constructor gives a
 * default entry, the field constructor gives a locally present package, and the JSON constructor
 * parses a server object and asks the PackageManager whether the package is installed. Whether it
 * is installed sets both the downloaded flag and whether thumbUrl is a fixed local name or the
 * server's thumb value. asJSON writes fields back under the same keys but leaves out type, time
 * and the large flag.
 */
package indian.plusone.phone.launcher.themeui.model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model implements IModel {

    @Override
    public String getDownloadsText() {
        // Zero gives an empty string. Any other count is grouped for the default locale and gets a
        // plus sign, so 1500 becomes "1,500+" in an English locale.
        if(downloads == 0) return "";
        return NumberFormat.getInstance().format(downloads) + "+";
    }

    public boolean isApplied(String pkgName) {
        // A null on either side counts as not applied, and an empty own package name matches only
        // an empty argument.
        if(packageName == null || pkgName == null) return false;
        return pkgName.equals(packageName);
    }

    public List<String> getScreenShots(AssetManager assets) {
        List<String> list = new ArrayList<>();
        try {
            // Lists the "screen" asset folder and prefixes each name with it. A null, empty or
            // failed listing yields an empty list.
            String[] images = assets.list("screen");
            if (images != null && images.length > 0) {
                for (String image : images) {
                    list.add("screen/" + image);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    private long time = System.currentTimeMillis();

    private int version = 1;

    private int type = TYPE_LWP;

    private String name = "Gallery";

    private long downloads = 0;

    private String packageName = "";

    protected boolean typeLarge = true;

    private boolean isDownloaded = false;

    private String thumbUrl = "default_wallpaper_cover.jpg";

    private final List<String> mTags = new ArrayList<>();

    /**
     * Keeps the field defaults (name Gallery, type TYPE_LWP, large layout, the bundled cover
     * image) and marks the entry as downloaded.
     */
    public Model() {
        isDownloaded = true;
    }

    public Model(int version, int type, long time, String packageName, String name) {
        this.version = version;
        this.type = type;
        this.name = name;
        this.time = time;
        // Local entries get a fixed count of 500 and use the compact layout.
        this.downloads = 500;
        this.packageName = packageName;
        this.isDownloaded = true;
        this.typeLarge = false;

        // The thumbnail is a fixed name chosen by type, and any type other than TYPE_LWP gets
        // local_thumb.
        if(type == TYPE_LWP) {
            this.thumbUrl = "thumbnail";
        } else {
            this.thumbUrl = "local_thumb";
        }
    }

    private static String KEY_VERSION = "version";
    protected static String KEY_TYPE = "type";
    private static String KEY_TITLE = "title";
    private static String KEY_TIME = "time";
    private static String KEY_DOWNLOAD = "dl_count";
    private static String KEY_PACKAGE = "pack";
    private static String KEY_TAG = "tags";
    private static String KEY_THUMB = "thumb";

    /**
     * Version, title and pack are required, and a missing one throws JSONException. Time defaults
     * to now, dl_count defaults to 500 and tags default to none.
     */
    public Model(Context context, int type, JSONObject object) throws JSONException {

        version = object.getInt(KEY_VERSION);
        name = object.getString(KEY_TITLE);
        time = object.optLong(KEY_TIME, System.currentTimeMillis());
        downloads = object.optLong(KEY_DOWNLOAD, 500);
        packageName = object.getString(KEY_PACKAGE);

        // In this object the type key holds the layout size, not the entry type: only 1 means
        // large. The entry type comes from the caller.
        typeLarge = object.optInt(KEY_TYPE, 0) == 1;

        mTags.clear();

        JSONArray array = object.optJSONArray(KEY_TAG);
        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                mTags.add(array.getString(i));
            }
        }
        this.type = type;
        try {
            // Installed packages count as downloaded
            context.getPackageManager().getPackageInfo(packageName, 0);
            isDownloaded = true;
        } catch (Exception e) {
            isDownloaded = false;
        }
        if (isDownloaded) {
            if (type == TYPE_LWP) {
                this.thumbUrl = "thumbnail";
            } else {
                this.thumbUrl = "local_thumb";
            }
        } else {
            // Only entries that are not installed need the thumb key, and its absence throws.
            this.thumbUrl = object.getString(KEY_THUMB);
        }
    }

    public String asJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_VERSION, version);
            object.put(KEY_TITLE, name);
            object.put(KEY_DOWNLOAD, downloads);
            object.put(KEY_PACKAGE, packageName);
            object.put(KEY_THUMB, thumbUrl);
            object.put("isDownloaded", isDownloaded);

            JSONArray array = new JSONArray();
            for (String value : mTags) {
                array.put(value);
            }
            object.put(KEY_TAG, array);

            // Indented by two spaces. A JSONException falls back to an empty object.
            return object.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public void setTags(List<String> lists) {
        mTags.clear();
        mTags.addAll(lists);
    }

    @Override
    public long getDownloads() {
        return downloads;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public List<String> getTags() {
        // Returns the internal list itself, so a caller's edits change this entry's tags and its
        // JSON.
        return mTags;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public boolean isDownloaded() {
        return isDownloaded;
    }

    @Override
    public boolean isTypeLarge() {
        return typeLarge;
    }

    @Override
    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    @Override
    public void setTypeLarge(boolean typeLarge) {
        this.typeLarge = typeLarge;
    }

    @Override
    public String toString() {
        return name;
    }
}
