/*
 * Lists every theme and filters the list by a search string. load fetches all themes through
 * LoadTask, and setItems keeps a copy as the source for filtering. The Filter from getFilter
 * rebuilds mModels from that copy and refreshes the list.
 */
package indian.plusone.phone.launcher.themeui.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.model.IModel;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

import java.util.ArrayList;
import java.util.List;

public class SearchThemeAdapter extends BaseAdapter<ThemeModel> implements Filterable {
    /**
     * Source list for every filter pass; it is replaced on each setItems.
     */
    private List<IModel> allThemes = new ArrayList<>();

    public SearchThemeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        // Reports one row when nothing matches, so an empty search result still shows a single
        // row.
        return mModels.size() > 0 ? mModels.size() : 1;
    }

    @Override
    public void setItems(List<IModel> items) {
        // The full list is copied so later filtering always starts from every theme rather than a
        // previous result; a new list, so a filter running in the background keeps its own.
        allThemes = new ArrayList<>(items);
        super.setItems(items);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_theme;
    }

    @Override
    public void load(Context context) {
        LoadTask.load(context, IModel.TYPE_THEME, this);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Filter runs publishResults on the main thread, so mModels changes only there;
                // performFiltering only reads allThemes and builds a new list.
                mModels.clear();
                mModels.addAll((List)results.values);
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String txt = constraint.toString();
                List<IModel> newFilterList = new ArrayList<>();
                // An empty query restores the full list.
                if (txt.isEmpty()) {
                    newFilterList.addAll(allThemes);
                } else {
                    for (IModel theme : allThemes) {
                        // A theme matches on its name ignoring case, on its package name with the
                        // query as typed, or on its tags holding the upper-cased query; for
                        // example "dark" matches a theme named "Dark Blue" or tagged "DARK".
                        if (theme.getName().toLowerCase().contains(txt.toLowerCase())
                            || theme.getPackageName().contains(txt)
                            || theme.getTags().contains(txt.toUpperCase())) {
                            newFilterList.add(theme);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = newFilterList;
                return filterResults;
            }
        };
    }
}
