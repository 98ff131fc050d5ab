/*
 * Builds one settings entry per intent action in ACTIONS, pairing each with the name at the same
 * index of R.array.search_settings_names; Results.Result.launch later starts an intent with that
 * action.
 */
package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The system settings screens, named by R.array.search_settings_names (same order as ACTIONS).
 */
public class SettingsProvider extends Provider<Model.SettingModel> {
    /**
     * The order here must match the names array; the last entry opens the main settings screen.
     */
    private static final String[] ACTIONS = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
            Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_SOUND_SETTINGS,
            Intent.ACTION_POWER_USAGE_SUMMARY, Settings.ACTION_APPLICATION_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_DATE_SETTINGS, Settings.ACTION_LOCALE_SETTINGS,
            Settings.ACTION_INTERNAL_STORAGE_SETTINGS, Settings.ACTION_DEVICE_INFO_SETTINGS, Settings.ACTION_SETTINGS};

    public SettingsProvider() {
        super("settings", "setting://");
    }

    @Override
    protected List<Model.SettingModel> loadPojos(Context context) {
        String[] names = context.getResources().getStringArray(R.array.search_settings_names);
        List<Model.SettingModel> settings = new ArrayList<>();
        // ACTIONS drives the loop, so the names array needs at least ACTIONS.length (14) entries
        // or this throws ArrayIndexOutOfBoundsException; extra names are ignored.
        for (int i = 0; i < ACTIONS.length; i++) {
            Model.SettingModel setting = new Model.SettingModel();
            setting.action = ACTIONS[i];
            setting.name = names[i];
            // The prefix matches the one given to the constructor, and each action appears once,
            // so the ids are distinct.
            setting.id = "setting://" + ACTIONS[i];
            settings.add(setting);
        }
        return settings;
    }
}
