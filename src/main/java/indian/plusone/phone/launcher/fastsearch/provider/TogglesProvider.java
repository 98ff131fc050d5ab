/*
 * Builds one toggle entry per key in TOGGLES, named from the same index of
 * R.array.search_toggles_names.
 */
package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick toggles (Results.Result.launch switches them), named by R.array.search_toggles_names.
 */
public class TogglesProvider extends Provider<Model.ToggleModel> {
    /**
     * Results.Result.launch compares against this key to switch the flashlight itself; every other
     * key opens the Wi-Fi screen.
     */
    public static final String TORCH = "torch";
    public static final String WIFI = "wifi";
    private static final String[] TOGGLES = {TORCH, WIFI};

    public TogglesProvider() {
        super("toggles", "toggle://");
    }

    @Override
    protected List<Model.ToggleModel> loadPojos(Context context) {
        String[] names = context.getResources().getStringArray(R.array.search_toggles_names);
        List<Model.ToggleModel> toggles = new ArrayList<>();
        // The names array must have at least TOGGLES.length (2) entries, in this order.
        for (int i = 0; i < TOGGLES.length; i++) {
            Model.ToggleModel toggle = new Model.ToggleModel();
            toggle.toggle = TOGGLES[i];
            toggle.name = names[i];
            toggle.id = "toggle://" + TOGGLES[i];
            toggles.add(toggle);
        }
        return toggles;
    }
}
