package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import indian.plusone.phone.launcher.LauncherModel;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.fastsearch.utils.TagsUtils;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.utils.SearchAppFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps, less those hidden (AppPref) or excluded from search (SearchPref); found by
 * label and by TagsUtils' alias words.
 */
public class AppProvider extends Provider<Model.AppModel> {

    public AppProvider() {
        super("app", "app://");
    }

    @Override
    protected List<Model.AppModel> loadPojos(Context context) {
        PackageManager pm = context.getPackageManager();
        // Both lists are checked against ComponentName.flattenToString, so their entries count
        // only in that package/class form.
        List<String> left = new ArrayList<>(SearchPref.get(context).excludeAppInSearch());
        left.addAll(AppPref.get(context).getHiddenAppsList());
        SearchAppFilter filter = new SearchAppFilter();
        TagsUtils tags = SearchDataUtils.get(context).getTagsHandler();
        List<Model.AppModel> apps = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            ComponentName cn = LauncherModel.getComponentNameFromResolveInfo(info);
            if (!filter.shouldShowApp(cn) || left.contains(cn.flattenToString())) continue;
            Model.AppModel app = new Model.AppModel();
            app.packageName = cn.getPackageName();
            app.activityName = cn.getClassName();
            app.id = "app://" + app.packageName + "/" + app.activityName;
            app.name = info.loadLabel(pm).toString();
            app.tags = tags.getTags(app.id);
            apps.add(app);
        }
        return apps;
    }

    /** The label's match, or 900 when an alias word starts with the query. */
    @Override
    protected int relevance(Model.AppModel app, String query) {
        int relevance = match(app.name, query);
        // Splitting on whitespace gives one empty piece for an empty tags string or leading
        // spaces, which the isEmpty check skips.
        for (String tag : app.tags.split("\\s+")) {
            // 900 sits below a label prefix match (1100 less at most 99) and above a mid-word
            // match (at most 500), so an alias hit lifts an app whose label only holds the query
            // mid-word to 900.
            if (!tag.isEmpty() && normalize(tag).startsWith(normalize(query))) relevance = Math.max(relevance, 900);
        }
        return relevance;
    }

    public ArrayList<Model.AppModel> getAllApps() {
        // A new list, so callers can change it without touching the provider's list, though the
        // items themselves are shared.
        return new ArrayList<>(pojos);
    }
}
