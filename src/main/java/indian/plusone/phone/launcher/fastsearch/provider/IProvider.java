package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;

/**
 * One source of search results, kept by SearchDataUtils under its name ("app", "contacts", ...).
 * A provider loads its data after init and then broadcasts FastSearchLayout.LOAD_OVER.
 */
public interface IProvider {
    void init(Context context);

    boolean isLoaded();

    boolean onLoadError();

    void onDestroy();

    String getName();

    Iterable<? extends Model.BaseModel> getResults(String query);

    boolean mayFindById(String id);

    Model.BaseModel findById(String id);
}
