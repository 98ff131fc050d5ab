/*
 * Base for search providers. init keeps the application context and starts a load, which runs
 * loadPojos on a worker thread and, back on the main thread, swaps in the new list, marks the
 * provider loaded and broadcasts FastSearchLayout.LOAD_OVER within this package. Queries walk the
 * current list, write each item's relevance into the item itself and keep those above zero. match
 * scores text against a query after lowercasing it and removing accents.
 */
package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;
import android.content.Intent;

import indian.plusone.phone.launcher.cleaner.BetterAsyncTask;
import indian.plusone.phone.launcher.fastsearch.FastSearchLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the providers: loads the items off the main thread, then broadcasts LOAD_OVER; a query
 * gives the items whose name matches it, each with its relevance.
 */
public abstract class Provider<T extends Model.BaseModel> implements IProvider {
    protected Context context;
    /**
     * Replaced whole rather than changed, and volatile, so a query on another thread sees either
     * the old list or the new one.
     */
    protected volatile List<T> pojos = new ArrayList<>();
    /**
     * Set when the first load finishes and never cleared, so it stays true during a reload.
     */
    private volatile boolean loaded = false;
    private final String name;
    private final String idScheme;

    protected Provider(String name, String idScheme) {
        this.name = name;
        this.idScheme = idScheme;
    }

    protected abstract List<T> loadPojos(Context context);

    @Override
    public void init(Context context) {
        // loadPojos receives this application context, so loads hold no Activity.
        this.context = context.getApplicationContext();
        reload();
    }

    public void reload() {
        new BetterAsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                return loadPojos(context);
            }

            @Override
            protected void onPostExecute(List<T> result) {
                pojos = result;
                loaded = true;
                Intent intent = new Intent(FastSearchLayout.LOAD_OVER);
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }.execute();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean onLoadError() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<T> getResults(String query) {
        List<T> results = new ArrayList<>();
        for (T pojo : pojos) {
            // Relevance is stored on the shared item, so a later query overwrites the scores of
            // items an earlier call returned.
            pojo.relevance = relevance(pojo, query);
            if (pojo.relevance > 0) results.add(pojo);
        }
        return results;
    }

    protected int relevance(T pojo, String query) {
        return match(pojo.name, query);
    }

    @Override
    public boolean mayFindById(String id) {
        return id != null && id.startsWith(idScheme);
    }

    @Override
    public Model.BaseModel findById(String id) {
        for (T pojo : pojos) {
            // Linear scan that needs every item to have a non-null id; returns null when not found
            // or not yet loaded.
            if (pojo.id.equals(id)) return pojo;
        }
        return null;
    }

    static String normalize(String s) {
        // NFD splits accented letters into a base letter plus marks, and removing \p{M} drops the
        // marks, e.g. "Café" becomes "cafe".
        return Normalizer.normalize(s.toLowerCase(Locale.getDefault()), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * 0 when text does not hold query. Else: the whole text 1200, its start 1100, a word's start
     * 1050 (both above the web entry's 1000), elsewhere 500; less the more text is left over.
     */
    public static int match(String text, String query) {
        if (text == null || query == null || query.isEmpty()) return 0;
        String t = normalize(text), q = normalize(query);
        // extra counts leftover characters, capped at 99 so a prefix match never falls below 1001,
        // e.g. text "calculator" and query "calc" give extra 6 and a score of 1094.
        int extra = Math.min(99, Math.max(0, t.length() - q.length()));
        if (t.equals(q)) return 1200;
        if (t.startsWith(q)) return 1100 - extra;
        // Starts at the first hit and steps on through later ones; a hit counts as a word start
        // when the character before it is not a letter or digit. E.g. "google maps" and "map" find
        // index 7 after a space, with extra 8, giving 1050 - 4 = 1046.
        for (int i = t.indexOf(q); i > 0; i = t.indexOf(q, i + 1)) {
            if (!Character.isLetterOrDigit(t.charAt(i - 1))) return 1050 - extra / 2;
        }
        // The mid-word case, e.g. "Instagram" and "gram" give extra 5 and 495; the cap on extra
        // keeps it at 401 or more.
        return t.contains(q) ? 500 - extra : 0;
    }
}
