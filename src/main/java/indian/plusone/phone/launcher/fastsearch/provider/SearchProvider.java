/*
 * Supplies the web entries of the search list. loadPojos reads the engine list from resources, and
 * getResults copies each engine into a fresh entry carrying the query, with a direct-open entry
 * first when the whole query looks like a web address.
 */
package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;
import android.util.Patterns;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Web entries for a query: the search engines of R.array.search_engine_names / _urls, and, when
 * the query is a web address, an entry that opens it.
 */
public class SearchProvider extends Provider<Model.SearchModel> {

    public SearchProvider() {
        super("search", "search://");
    }

    @Override
    protected List<Model.SearchModel> loadPojos(Context context) {
        String[] names = context.getResources().getStringArray(R.array.search_engine_names);
        String[] urls = context.getResources().getStringArray(R.array.search_engine_urls);
        List<Model.SearchModel> engines = new ArrayList<>();
        // names drives the loop, so urls needs at least as many entries, kept in the same order.
        for (int i = 0; i < names.length; i++) {
            Model.SearchModel engine = new Model.SearchModel();
            engine.name = names[i];
            engine.url = urls[i];
            engine.id = "search://" + names[i];
            engines.add(engine);
        }
        return engines;
    }

    @Override
    public List<Model.SearchModel> getResults(String query) {
        List<Model.SearchModel> results = new ArrayList<>();
        if (Patterns.WEB_URL.matcher(query).matches()) {
            Model.SearchModel site = new Model.SearchModel();
            site.name = query;
            site.url = query.contains("://") ? query : "http://" + query;
            site.id = "search://" + site.url;
            // 1100 against the engines' 10 gives the address entry the higher relevance.
            site.relevance = 1100;
            results.add(site);
        }
        for (Model.SearchModel pojo : pojos) {
            // Fresh copies keep the query off the stored engine entries that later searches reuse.
            Model.SearchModel engine = new Model.SearchModel();
            engine.name = pojo.name;
            engine.url = pojo.url;
            engine.id = pojo.id;
            engine.query = query;
            engine.relevance = 10;
            results.add(engine);
        }
        return results;
    }
}
