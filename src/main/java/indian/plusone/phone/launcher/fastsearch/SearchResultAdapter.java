/*
 * Shows query results in a RecyclerView, one row per Model item, each wrapped in Results.Result to
 * get its name and icon. The item list is shared with the caller and replaced in place by
 * updateResults, which rebinds every row. A tap goes through launch, which starts the result, adds
 * its id to SearchDataUtils' history and then reports the launch to the QueryInterface; subclasses
 * change the layout and the launch mode.
 */
package indian.plusone.phone.launcher.fastsearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fastsearch.provider.Model;
import indian.plusone.phone.launcher.fastsearch.provider.QueryInterface;
import indian.plusone.phone.launcher.fastsearch.provider.Results;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a query, one row each; a tap launches the result and records it in the history.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {
    protected final FastSearchLayout parent;
    protected final QueryInterface queryInterface;
    /**
     * Passed in by the caller and kept as is: updateResults clears and refills this same list, so
     * anyone holding it sees the new results.
     */
    protected final ArrayList<Model.BaseModel> items;

    public SearchResultAdapter(FastSearchLayout parent, QueryInterface queryInterface, ArrayList<Model.BaseModel> items) {
        this.parent = parent;
        this.queryInterface = queryInterface;
        this.items = items;
    }

    public void updateResults(List<? extends Model.BaseModel> results) {
        items.clear();
        items.addAll(results);
        notifyDataSetChanged();
    }

    protected int getLayout() {
        return R.layout.search_result_item;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Results.Result result = new Results.Result(items.get(position));
        holder.name.setText(result.getName(parent.getContext()));
        holder.icon.setImageDrawable(result.getIcon(parent.getContext()));
        holder.itemView.setOnClickListener(v -> launch(result, 0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected void launch(Results.Result result, int mode) {
        LauncherActivity launcher = queryInterface.getLauncher();
        result.launch(launcher);
        // Results without an id are launched but not recorded; mode 0 passes true to addToHistory,
        // any other mode false.
        if (result.model.id != null) SearchDataUtils.get(launcher).addToHistory(result.model.id, mode == 0);
        // Called for every launch, whether it was recorded in the history or not.
        queryInterface.launchOccurred(mode, result);
    }

    /**
     * Both views are looked up once per inflated row and reused on each bind; a layout without
     * these ids leaves the fields null.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_search_icon);
            name = itemView.findViewById(R.id.item_search_name);
        }
    }
}
