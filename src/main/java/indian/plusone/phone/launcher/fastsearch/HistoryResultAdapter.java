/*
 * Binds the history grid on top of SearchResultAdapter's binding, with its own item layout and a
 * tap listener that launches with mode 1. A long press asks for confirmation and, on OK, deletes
 * the stored history, empties this adapter and tells the query interface that no history is left.
 */
package indian.plusone.phone.launcher.fastsearch;

import android.app.AlertDialog;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fastsearch.provider.Model;
import indian.plusone.phone.launcher.fastsearch.provider.QueryInterface;
import indian.plusone.phone.launcher.fastsearch.provider.Results;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;

import java.util.ArrayList;

/**
 * The history grid: a tap launches the app again, a long press offers to clear the history.
 */
public class HistoryResultAdapter extends SearchResultAdapter {

    public HistoryResultAdapter(FastSearchLayout parent, QueryInterface queryInterface, ArrayList<Model.BaseModel> items) {
        super(parent, queryInterface, items);
    }

    @Override
    protected int getLayout() {
        return R.layout.search_history_item;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The parent sets the name, the icon and a mode-0 tap listener; the listener set next
        // replaces that one.
        super.onBindViewHolder(holder, position);
        Results.Result result = new Results.Result(items.get(position));
        // Mode 1 makes launch pass false to addToHistory and 1 to launchOccurred.
        holder.itemView.setOnClickListener(v -> launch(result, 1));
        holder.itemView.setOnLongClickListener(v -> {
            new AlertDialog.Builder(queryInterface.getLauncher())
                    .setMessage(R.string.po_search_clear_history)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        SearchDataUtils.get(parent.getContext()).clearHistory();
                        updateResults(new ArrayList<>());
                        // mode: whether history is left, so false
                        queryInterface.updateHistory(false);
                    })
                    .setNegativeButton(R.string.po_btn_cancel, null)
                    .show();
            // Returning true consumes the long press, so it is not also handled as a tap.
            return true;
        });
    }
}
