/*
 * Reads icon-pack and theme XML from an installed package and builds a ThemeModel, caching the
 * result of one package at a time. loadAndGetIconPack is the entry point: on a cache miss it
 * empties the static map and runs loadIconPack, which calls parseAppConfig. parseAppConfig first
 * reads this app's own appfilter into a component-to-IconInfo map and a prefix list, then walks
 * the pack's config tags. The remaining public methods re-scan this app's appfilter to pick a
 * launch intent by drawable tag or to list calendar or item packages. getXml is shared by all
 * readers and returns null on failure, which every loop treats as an empty document.
 */
package indian.plusone.phone.launcher.themehelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeFactory {

    public static final String CONFIG = "config";
    public static final String APP_FILTER = "appfilter";

    /**
     * Holds at most one entry after a load, because a miss clears the map first. A value may be
     * null, recording a pack whose parse failed.
     */
    private static final Map<String, ThemeModel> iconPacks = new HashMap<>();
    private static ThemeModel getIconPack(String packageName) {

        return iconPacks.get(packageName);
    }


    /**
     * Example: requesting "a", then "b", then "a" parses three times, since each switch of package
     * clears the cache.
     */
    static ThemeModel loadAndGetIconPack(Context context, String packageName) {
        if ("".equals(packageName)){
            return null;
        }
        // containsKey rather than a null check on get, so a cached null counts as a hit and a
        // failed pack is not parsed again until another package evicts it.
        if (!iconPacks.containsKey(packageName)) {
            iconPacks.clear();
            loadIconPack(context, packageName);
        }
        return getIconPack(packageName);
    }

    private static void loadIconPack(Context context, String packageName) {
        // An empty name is stored as a null entry without any parsing.
        if ("".equals(packageName)){
            iconPacks.put("", null);
            return;
        }
        try {
            ThemeModel themePack = parseAppConfig(context, packageName);
            iconPacks.put(packageName, themePack);
        } catch (Exception e) {
            iconPacks.put(packageName, null);
        }
    }

    /**
     * When the pack has no config, getXml returns null and the loop is skipped, so the model is
     * built from the defaults below: factor 1, zero offsets, no images and empty maps.
     */
    private static ThemeModel parseAppConfig(Context context, String packageName) throws Exception {
        XmlPullParser xml;
        xml = getXml(context, packageName, CONFIG);

        Map<String, String> bitmapMap = new HashMap<>();
        Map<String, String> drawableMap = new HashMap<>();
        Map<String, String> typefaceMap = new HashMap<>();
        Map<String, Integer> colorMap = new HashMap<>();
        Map<String, Boolean> booleanMap = new HashMap<>();
        List<String> backImg = null;
        String upon = null;
        String mask = null;
        float factor = 1f;
        float offsetX = 0f;
        float offsetY = 0f;
        String wallpaperName = null;
        boolean hasLightIcon = false;
        ArrayList<String> prefixList = new ArrayList<>();
        // Icons and prefixes come from this launcher's own appfilter (context.getPackageName()),
        // not from the pack; an exception there aborts the whole pack.
        Map<String, IconInfo> iconsMap = parseDefaultAppFilterCalendar(context, prefixList);
        // Exceptions from next() fall outside the per-tag try below and leave the method.
        while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = xml.getName();
            // Each tag is handled in its own try, so a bad tag skips only itself and keeps the
            // prior value. Example: scale with factor="abc" throws in parseFloat and factor stays
            // 1; a missing attribute gives parseFloat a null and is skipped the same way.
            try {
                switch (tag) {
                    // A tag that appears more than once overwrites the earlier value, so the last
                    // one wins.
                    case "iconback":
                        backImg = getBaseImg(xml);
                        break;
                    case "iconupon":
                        upon = getImg(xml);
                        break;
                    case "iconmask":
                        mask = getImg(xml);
                        break;
                    case "scale":
                        factor = Float.parseFloat(xml.getAttributeValue(null, "factor"));
                        break;
                    case "offsetX":
                        // offsetX and offsetY read an attribute named "factor", the same name
                        // scale uses.
                        offsetX = Float.parseFloat(xml.getAttributeValue(null, "factor"));
                        break;
                    case "offsetY":
                        offsetY = Float.parseFloat(xml.getAttributeValue(null, "factor"));
                        break;
                    case "wallpaper":
                        wallpaperName = xml.getAttributeValue(null, "drawable");
                        break;
                    case "light":
                        // parseBoolean yields true only for "true" in any letter case; a missing
                        // attribute gives false.
                        hasLightIcon = Boolean.parseBoolean(xml.getAttributeValue(null, "value"));
                        break;
                    case "bitmap": {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        bitmapMap.put(key, value);

                    }
                    break;
                    case "drawable": {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        drawableMap.put(key, value);
                    }
                    break;
                    case "typeface": {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        // Kept when the value contains "ttf" or "otf" anywhere, e.g.
                        // "fonts/a.ttf"; other values are dropped without error.
                        if (value != null && (value.contains("ttf") || value.contains("otf"))) {
                            typefaceMap.put(key, value);
                        }
                    }
                    break;
                    case "color": {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        // Only values starting with "#" are parsed; Color.parseColor takes #RRGGBB
                        // or #AARRGGBB, so "#FF0000" becomes 0xFFFF0000, and a malformed one
                        // throws into the catch below. A missing value throws there too.
                        if (value.startsWith("#")) {
                            int intColor = Color.parseColor(value);
                            colorMap.put(key, intColor);
                        }
                    }
                    break;
                    case "bool": {
                        String key = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        // Only the exact lowercase strings are accepted; "True" is skipped.
                        if (value.equals("true") || value.equals("false")) {
                            booleanMap.put(key, Boolean.parseBoolean(value));
                        }
                    }
                    break;
                }
            } catch (Exception ignore) {

            }
        }

        ThemeModel themePack = new ThemeModel(iconsMap ,context , packageName, backImg, upon, mask,
                factor, offsetX, offsetY, typefaceMap, prefixList, wallpaperName, hasLightIcon);
        // The maps are cleared before the parsed values go in, so entries a constructor may have
        // placed there are replaced. Typefaces travel through the constructor.
        themePack.mBitmapMap.clear();
        themePack.mDrawablesMap.clear();
        themePack.mColors.clear();
        themePack.mBooleanMaps.clear();
        themePack.mBitmapMap.putAll(bitmapMap);
        themePack.mDrawablesMap.putAll(drawableMap);
        themePack.mColors.putAll(colorMap);
        themePack.mBooleanMaps.putAll(booleanMap);

        return themePack;
    }

    /**
     * Parses the config again from the start and returns the drawable attribute of the first
     * wallpaper tag. Returns null when there is no config, no such tag, or the tag lacks the
     * attribute.
     */
    public static String getWallpaperName (Context context, String packageName) throws Exception {
        XmlPullParser xml;
        xml = getXml(context, packageName, CONFIG);
        // A stream error from next() propagates, since the method declares throws Exception.
        while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = xml.getName();
            try {
                switch (tag) {
                    case "wallpaper":
                        return xml.getAttributeValue(null, "drawable");
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Falls back to the current theme wallpaper for an empty name, a missing wallpaper drawable,
     * or any exception, such as a package that is not installed.
     */
    public static Bitmap getWallpaperOfPackage(Context context, String packageName){
        if (packageName == null || packageName.isEmpty()){
            return ThemeManager.get().getThemeWallpaper();
        }
        InputStream inputStream = null;
        try {
            String wallpaperImages = getWallpaperName(context, packageName);
            PackageManager manager = context.getPackageManager();
            Resources resourcesForApplication = manager.getResourcesForApplication(packageName);
            // The code treats id 0 as no such drawable.
            int wallpaperResId = ThemeImage.getIdentifier(resourcesForApplication, wallpaperImages, "drawable", packageName);
            if (wallpaperResId != 0){
                inputStream = resourcesForApplication.openRawResource(wallpaperResId);
                return BitmapFactory.decodeStream(inputStream);
            }
        }catch (Exception e) {
            //ignore
        } finally {
            // Runs after the return as well, so the stream opened for decoding is closed either
            // way; it is still null if no resource was opened.
            Utilities.closeSilently(inputStream);
        }
        return ThemeManager.get().getThemeWallpaper();
    }

    /**
     * Item and calendar entries with the same component string share one IconInfo, so a component
     * listed by both ends up with a drawable and a prefix. A repeated item or calendar entry
     * overwrites the earlier value.
     */
    private static Map<String, IconInfo> parseDefaultAppFilterCalendar(Context context, List<String> prefixList) throws Exception {
        XmlPullParser xml;
        xml = getXml(context, context.getPackageName(), APP_FILTER);
        Map<String, IconInfo> iconsMap = new HashMap<>();
        while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = xml.getName();
            if (tag.equals("item")) {
                try {
                    String component = xml.getAttributeValue(null, "component");
                    String drawable = xml.getAttributeValue(null, "drawable");
                    if (drawable != null && component != null) {
                        IconInfo iconInfo;
                        if (!iconsMap.containsKey(component)) {
                            iconInfo = new IconInfo();
                            iconsMap.put(component, iconInfo);
                        } else {
                            iconInfo = iconsMap.get(component);
                        }
                        iconInfo.drawable = drawable;
                    }
                } catch (Exception ignore) {

                }
            } else if (tag.equals("calendar")) {
                String component = xml.getAttributeValue(null, "component");
                String prefix = xml.getAttributeValue(null, "prefix");
                if (prefix != null && component != null) {
                    IconInfo iconInfo;
                    if (!iconsMap.containsKey(component)) {
                        iconInfo = new IconInfo();
                        iconsMap.put(component, iconInfo);
                    } else {
                        iconInfo = iconsMap.get(component);
                    }
                    iconInfo.prefix = prefix;
                    try {
                        // Example: "ComponentInfo{com.a/com.a.Cal}" splits on "/" to
                        // "ComponentInfo{com.a", then on "{" to index 1, "com.a". Without a "{"
                        // index 1 throws and only the list add is skipped; the prefix stays in the
                        // map. The list has no duplicate check.
                        String packageName = component.split("/")[0].split("\\{")[1];
                        prefixList.add(packageName);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return iconsMap;
    }

    /**
     * Returns the first non-null among img, img0, img1, img2 and img3, in that order, or null if
     * none is present.
     */
    private static String getImg(XmlPullParser xml) {
        String img = xml.getAttributeValue(null, "img");
        if (img == null) {
            img = xml.getAttributeValue(null, "img0");
        }
        if (img == null) {
            img = xml.getAttributeValue(null, "img1");
        }
        if (img == null) {
            img = xml.getAttributeValue(null, "img2");
        }
        if (img == null) {
            img = xml.getAttributeValue(null, "img3");
        }
        return img;
    }

    /**
     * Collects every present attribute in that order; an empty list, not null, when none exist.
     * Example: only img0 and img2 set gives [img0, img2].
     */
    private static List<String> getBaseImg(XmlPullParser xml) {
        List<String> iconBackList = new ArrayList<>();
        String img = xml.getAttributeValue(null, "img");
        if (img != null) {
            iconBackList.add(img);
        }
        img = xml.getAttributeValue(null, "img0");
        if (img != null) {
            iconBackList.add(img);
        }
        img = xml.getAttributeValue(null, "img1");
        if (img != null) {
            iconBackList.add(img);
        }
        img = xml.getAttributeValue(null, "img2");
        if (img != null) {
            iconBackList.add(img);
        }
        img = xml.getAttributeValue(null, "img3");
        if (img != null) {
            iconBackList.add(img);
        }
        return iconBackList;
    }

    /**
     * Looks for an XML resource of that name in the package; when the id is 0 it falls back to the
     * asset file resource + ".xml" read as UTF-8. A missing package, a missing asset or a parser
     * failure is printed and yields null.
     */
    static XmlPullParser getXml(Context context, String packageName, String resource) {
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(packageName);
            int id = ThemeImage.getIdentifier(res, resource, "xml", packageName);
            if (id != 0) {
                return pm.getXml(packageName, id, null);
            }
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            AssetManager asset = res.getAssets();
            parser.setInput(asset.open(resource + ".xml"), "UTF-8");
            return parser;
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either field may stay null: item entries set drawable, calendar entries set prefix.
     */
    static class IconInfo {
        public String drawable = null;
        public String prefix = null;
    }

    /**
     * Collects, in document order, every item component whose drawable equals tag, then returns a
     * launcher intent for the first one that resolves; null when none does.
     */
    public static Intent getIntentByTag(Context context, String tag) {
        XmlPullParser xml;
        xml = getXml(context, context.getPackageName(), APP_FILTER);
        List<String> componentList = new ArrayList<>();
        while (true) {
            try {
                // A null parser or the end of the document ends the scan; a parse error below also
                // ends it but keeps the components gathered so far.
                if (!(xml != null && xml.next() != XmlPullParser.END_DOCUMENT))
                    break;

                if (xml.getEventType() != XmlPullParser.START_TAG || !xml.getName().equals("item")) {
                    continue;
                }
                try {
                    String component = xml.getAttributeValue(null, "component");
                    String drawable = xml.getAttributeValue(null, "drawable");
                    if (drawable != null && drawable.equals(tag) && component != null) {
                        componentList.add(component);
                    }
                } catch (Exception ignore) {
                    continue;
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                break;
            }


        }
        // Without any matching component, PackageManager is never queried.
        if (componentList.isEmpty()) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // One intent is reused; setComponent replaces the target on each pass, so the returned
            // intent carries the component that matched.
            Intent mapIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);

            for (String component : componentList) {
                String[] parts = component.split("/");
                // Example: "ComponentInfo{com.a/com.a.Main}" gives package "com.a" and class
                // "com.a.Main". A component with no "/" or no "}" throws here, outside the inner
                // try, so the outer catch ends the whole search with null.
                String packName = (parts[0]).substring(parts[0].indexOf("{") + 1);
                String className = (parts[1]).substring(0, parts[1].indexOf("}"));
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packName, 0);
                    String sourceDir = info.sourceDir;
                    // Skips a package whose recorded source path no longer exists on disk.
                    if (!(new File(sourceDir)).exists()) {
                        continue;
                    }

                    ComponentName componentName = new ComponentName(packName, className);
                    mapIntent.setComponent(componentName);
                    ResolveInfo resolveInfo = pm.resolveActivity(mapIntent, mapIntent.getFlags());
                    // Accepts only an exported activity whose permission is null or empty.
                    if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported && (resolveInfo.activityInfo.permission == null || resolveInfo.activityInfo.permission.isEmpty())) {
                        return mapIntent;
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    // package not installed, try the next component
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns distinct package names from calendar entries in first-seen order. Example:
     * "ComponentInfo{com.a/com.a.Cal}" gives "com.a"; with no "{" the start index is 0, so
     * "com.a/com.a.Cal" also gives "com.a".
     */
    public static List<String> getCalendarApps(Context context) {
        XmlPullParser xml;
        xml = getXml(context, context.getPackageName(), APP_FILTER);
        List<String> componentList = new ArrayList<>();
        while (true) {
            try {
                if (!(xml != null && xml.next() != XmlPullParser.END_DOCUMENT))
                    break;

                if (xml.getEventType() != XmlPullParser.START_TAG || !xml.getName().equals("calendar")) {
                    continue;
                }
                try {
                    String component = xml.getAttributeValue(null, "component");
                    if (component != null) {
                        // A component with no "/" gives an end index of -1, which throws and is
                        // skipped by the catch below.
                        String packageName = component.substring(component.indexOf("{") + 1, component.indexOf("/"));
                        if (!componentList.contains(packageName)) {
                            componentList.add(packageName);
                        }
                    }
                } catch (Exception ignore) {
                    continue;
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return componentList;
    }

    /**
     * Like getCalendarApps, but for item entries.
     */
    public static List<String> getFamousApp(Context context) {
        // A package named by several item entries, for example two of its activities, is added
        // only once.
        XmlPullParser xml;
        xml = getXml(context, context.getPackageName(), APP_FILTER);
        List<String> componentList = new ArrayList<>();
        while (true) {
            try {
                if (!(xml != null && xml.next() != XmlPullParser.END_DOCUMENT))
                    break;

                if (xml.getEventType() != XmlPullParser.START_TAG || !xml.getName().equals("item")) {
                    continue;
                }
                try {
                    String component = xml.getAttributeValue(null, "component");
                    if (component != null) {
                        String packageName = component.substring(component.indexOf("{") + 1, component.indexOf("/"));
                        if (!componentList.contains(packageName)) {
                            componentList.add(packageName);
                        }
                    }
                } catch (Exception ignore) {
                    continue;
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return componentList;
    }
}
