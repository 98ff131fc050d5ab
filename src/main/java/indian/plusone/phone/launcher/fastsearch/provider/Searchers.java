package indian.plusone.phone.launcher.fastsearch.provider;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.cleaner.BetterAsyncTask;
import indian.plusone.phone.launcher.fastsearch.HistoryResultAdapter;
import indian.plusone.phone.launcher.fastsearch.SearchResultAdapter;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.SearchPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Fill the search screen's lists off the main thread: the results of a query, or the history.
 */
public class Searchers {

    public abstract static class BaseSearcher extends BetterAsyncTask<Void, Void, List<? extends Model.BaseModel>> {
        protected final QueryInterface queryInterface;

        BaseSearcher(QueryInterface queryInterface) {
            this.queryInterface = queryInterface;
        }
    }

    /** The results for a query; their count tells the screen which list to show. */
    public static class QuerySearcher extends BaseSearcher {
        private final SearchResultAdapter adapter;
        private final String query;

        public QuerySearcher(QueryInterface queryInterface, SearchResultAdapter adapter, String query) {
            super(queryInterface);
            this.adapter = adapter;
            this.query = query;
        }

        @Override
        protected List<? extends Model.BaseModel> doInBackground(Void... params) {
            LauncherActivity launcher = queryInterface.getLauncher();
            try {
                return SearchDataUtils.get(launcher).getResults(launcher, query);
            } catch (RuntimeException e) {
                // The providers changed while being read; LOAD_OVER runs the query again.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<? extends Model.BaseModel> results) {
            adapter.updateResults(results);
            queryInterface.itemSizeChanged(results.size());
            queryInterface.resetTask();
        }
    }

    /** The apps picked before (none when history is hidden); mode true when there are none. */
    public static class HistorySearcher extends BaseSearcher {
        private final HistoryResultAdapter adapter;

        public HistorySearcher(QueryInterface queryInterface, HistoryResultAdapter adapter) {
            super(queryInterface);
            this.adapter = adapter;
        }

        @Override
        protected List<? extends Model.BaseModel> doInBackground(Void... params) {
            LauncherActivity launcher = queryInterface.getLauncher();
            if (SearchPref.get(launcher).hideHistory()) return new ArrayList<>();
            return SearchDataUtils.get(launcher).getAppHistory(launcher, SearchPref.get(launcher).maxSearchResult());
        }

        @Override
        protected void onPostExecute(List<? extends Model.BaseModel> results) {
            adapter.updateResults(results);
            queryInterface.updateHistory(results.isEmpty());
            queryInterface.resetTask();
        }
    }
}
