package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A query that reads as a phone number gives one entry that dials it.
 */
public class PhoneProvider extends Provider<Model.PhoneModel> {

    public PhoneProvider() {
        super("phone", "phone://");
    }

    /** Digits with the dial signs (+ * # ( ) - . space), at least three digits. */
    public static boolean isPhoneNumber(String query) {
        return query.matches("[0-9+*#()\\-.\\s]+") && query.replaceAll("[^0-9]", "").length() >= 3;
    }

    @Override
    protected List<Model.PhoneModel> loadPojos(Context context) {
        return new ArrayList<>();
    }

    @Override
    public List<Model.PhoneModel> getResults(String query) {
        List<Model.PhoneModel> results = new ArrayList<>();
        if (isPhoneNumber(query)) {
            Model.PhoneModel phone = new Model.PhoneModel();
            phone.phone = query;
            phone.id = "phone://" + query;
            phone.name = context.getString(R.string.po_search_dial, query);
            phone.relevance = 1000;
            results.add(phone);
        }
        return results;
    }
}
