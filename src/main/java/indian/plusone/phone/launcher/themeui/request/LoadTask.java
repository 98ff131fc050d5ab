package indian.plusone.phone.launcher.themeui.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.themeui.adapter.IBaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.IBaseThemeLoader;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.Model;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads what the theme store shows: the server's theme and live wallpaper lists (a JSON object
 * whose "items" array holds one object per pack), the themes installed on the device, and what the
 * detail page needs. Lists are fetched off the main thread and handed to the adapters on it.
 */
public class LoadTask {

    /**
     * When a list was last fetched from the server. Within CACHE_TIME of it the copy saved by
     * ThemeUtilities is used; 0 makes the next load fetch again.
     */
    public static long callbackTime = 0;

    private static final long CACHE_TIME = 1000L * 60 * 60;
    private static final String KEY_ITEMS = "items";
    private static final String KEY_THEMES = "theme";
    private static final String KEY_LWP = "lwp";

    /**
     * Type 3 loads the themes and type 1 the live wallpapers; the server has no list for any other
     * type, which gets an empty list.
     */
    public static void load(Context context, final int type, final IBaseAdapter<IModel> adapter) {
        final Context app = context.getApplicationContext();
        AppExecutors.getInstance().networkIO().execute(() -> {
            final List<IModel> items = parse(app, type, loadList(app, type));
            AppExecutors.getInstance().executeOnMainThread(() -> adapter.setItems(items));
        });
    }

    /**
     * Themes of the server's list, other than this one, that share a tag with it.
     */
    public static void loadRelated(Activity activity, final ThemeModel model, final IBaseAdapter<IModel> adapter) {
        final Context app = activity.getApplicationContext();
        AppExecutors.getInstance().networkIO().execute(() -> {
            final List<IModel> related = new ArrayList<>();
            for (IModel item : parse(app, IModel.TYPE_THEME, loadList(app, IModel.TYPE_THEME))) {
                if (item.getPackageName().equals(model.getPackageName())) continue;
                for (String tag : item.getTags()) {
                    if (model.getTags().contains(tag)) {
                        related.add(item);
                        break;
                    }
                }
            }
            AppExecutors.getInstance().executeOnMainThread(() -> adapter.setItems(related));
        });
    }

    public static void loadMine(Activity activity, final IBaseThemeLoader<IModel> loader) {
        final Context app = activity.getApplicationContext();
        AppExecutors.getInstance().executeOnIoThread(() -> {
            final List<IModel> items = new ArrayList<>(getInstalledTheme(app));
            AppExecutors.getInstance().executeOnMainThread(() -> loader.setItems(items));
        });
    }

    /**
     * The launcher's own default theme first, then every installed theme package (an app with an
     * activity for ACTION_THEME_META).
     */
    public static List<ThemeModel> getInstalledTheme(Context context) {
        List<ThemeModel> themes = new ArrayList<>();
        List<String> packages = queryPackages(context, ThemeUtilities.ACTION_THEME_META);
        packages.add(0, context.getPackageName());
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                Resources res = pm.getResourcesForApplication(pkg);
                // A theme names itself with its string theme_name, else its app label is used.
                int nameId = ThemeImage.getIdentifier(res, "theme_name", "string", pkg);
                String name = nameId != 0 ? res.getString(nameId) : String.valueOf(info.applicationInfo.loadLabel(pm));
                themes.add(new ThemeModel(res, info.versionCode, info.lastUpdateTime, pkg, name));
            } catch (Exception ignored) {
                // uninstalled while the list was built
            }
        }
        return themes;
    }

    /**
     * Installed theme and live wallpaper packages.
     */
    public static List<String> getInstalledPackages(Context context) {
        List<String> packages = queryPackages(context, ThemeUtilities.ACTION_THEME_META);
        packages.addAll(queryPackages(context, ThemeUtilities.ACTION_LWP_META));
        return packages;
    }

    /**
     * True when the server's theme list holds a newer version of this installed package.
     */
    public static boolean needUpdate(Context context, String packageName) {
        int installed = ThemeUtilities.get().getVersionCode(context, packageName);
        JSONObject list = ThemeUtilities.get().readResponse(context, KEY_THEMES);
        JSONArray items = list == null ? null : list.optJSONArray(KEY_ITEMS);
        if (installed < 0 || items == null) return false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && packageName.equals(item.optString("pack"))) {
                return item.optInt("version") > installed;
            }
        }
        return false;
    }

    public static void sharePackageTheme(Activity activity, ThemeModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.th_share_theme, model.getName(), model.getPackageName()));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.po_share_)));
        } catch (Exception ignored) {
        }
    }

    private static List<String> queryPackages(Context context, String action) {
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(action), 0)) {
            String pkg = info.activityInfo.packageName;
            if (!packages.contains(pkg) && !pkg.equals(context.getPackageName())) packages.add(pkg);
        }
        return packages;
    }

    /**
     * The list from the server, or the saved copy while it is fresh or when the server can't be
     * reached; null when there is neither.
     */
    private static JSONObject loadList(Context context, int type) {
        if (type != IModel.TYPE_THEME && type != IModel.TYPE_LWP) return null;
        String key = type == IModel.TYPE_THEME ? KEY_THEMES : KEY_LWP;
        ThemeUtilities utilities = ThemeUtilities.get();
        if (System.currentTimeMillis() - callbackTime < CACHE_TIME) {
            JSONObject saved = utilities.readResponse(context, key);
            if (saved != null) return saved;
        }
        try {
            ITask task = new Retrofit.Builder().baseUrl(Utilities.serverUrl(ITask.BASE_URL))
                    .client(new OkHttpClient.Builder().build()).build().create(ITask.class);
            Call<ResponseBody> call = type == IModel.TYPE_THEME ? task.loadThemes() : task.loadLwp();
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                // Images the list names on the app's server are fetched from where the list came.
                String body = response.body().string().replace(ITask.BASE_URL, Utilities.serverUrl(ITask.BASE_URL));
                JSONObject list = new JSONObject(body);
                utilities.writeResponse(context, key, body);
                callbackTime = System.currentTimeMillis();
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utilities.readResponse(context, key);
    }

    private static List<IModel> parse(Context context, int type, JSONObject list) {
        List<IModel> models = new ArrayList<>();
        JSONArray items = list == null ? null : list.optJSONArray(KEY_ITEMS);
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                models.add(type == IModel.TYPE_THEME ? new ThemeModel(context, item) : new Model(context, type, item));
            } catch (JSONException e) {
                // an item that lacks a field it needs is left out
            }
        }
        return models;
    }
}
