/*
 * Turns a search model into what a result row shows and does: getName and getIcon pick a label and
 * icon by the model's type, and launch builds the matching intent and starts it through
 * Utilities.startActivitySafely. The torch toggle is the exception: it switches the flashlight
 * through CameraUtils and starts nothing.
 */
package indian.plusone.phone.launcher.fastsearch.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.fastsearch.utils.CameraUtils;

/**
 * The rows the result adapters show and launch.
 */
public class Results {
    /**
     * Prefix for search engine entries whose url is empty; the encoded query is appended to it.
     */
    public static final String DEFAULT_SEARCH_URL = "https://www.google.com/search?q=";

    public static class Result {
        public final Model.BaseModel model;

        public Result(Model.BaseModel model) {
            this.model = model;
        }

        public String getName(Context context) {
            // Engine entries carry the typed query and get the string resource filled with the
            // engine name and query; the web address entry has a null query, so its name, the
            // address itself, is shown as is.
            if (model instanceof Model.SearchModel && ((Model.SearchModel) model).query != null) {
                return context.getString(R.string.po_search_web_entry, model.name, ((Model.SearchModel) model).query);
            }
            return model.name;
        }

        public Drawable getIcon(Context context) {
            if (model instanceof Model.AppModel) {
                // App icons come from the package manager; if the lookup throws, the default
                // activity icon is used so the row still gets one.
                try {
                    return context.getPackageManager().getActivityIcon(((Model.AppModel) model).getComponent());
                } catch (Exception e) {
                    return context.getPackageManager().getDefaultActivityIcon();
                }
            }
            // Each other type gets a fixed drawable, and any type not listed falls through to the
            // browser icon.
            int icon = model instanceof Model.ContactModel ? R.drawable.app_contact
                    : model instanceof Model.PhoneModel ? R.drawable.app_phone
                    : model instanceof Model.SettingModel ? R.drawable.app_system_settings
                    : model instanceof Model.ToggleModel ? R.drawable.app_flashlight : R.drawable.app_browser;
            return context.getResources().getDrawable(icon);
        }

        /** Opens the app, contact, dial screen, settings screen or web page, or switches the toggle. */
        public void launch(Activity activity) {
            Intent intent;
            if (model instanceof Model.AppModel) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(((Model.AppModel) model).getComponent())
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else if (model instanceof Model.ContactModel) {
                Model.ContactModel contact = (Model.ContactModel) model;
                intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.getLookupUri(contact.contactId, contact.lookupKey));
            } else if (model instanceof Model.PhoneModel) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(((Model.PhoneModel) model).phone)));
            } else if (model instanceof Model.SettingModel) {
                intent = new Intent(((Model.SettingModel) model).action);
            } else if (model instanceof Model.ToggleModel) {
                // The torch is switched in place and the method returns before any intent is
                // built; any other toggle opens Wi-Fi, as the system panel from Android 10 on and
                // as the Wi-Fi settings screen before it.
                if (TogglesProvider.TORCH.equals(((Model.ToggleModel) model).toggle)) {
                    CameraUtils.getCameraHandler().toggleTorch(activity);
                    return;
                }
                intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Panel.ACTION_WIFI : Settings.ACTION_WIFI_SETTINGS);
            } else {
                // Any model not matched above must be a SearchModel, or this cast throws.
                Model.SearchModel search = (Model.SearchModel) model;
                String url = search.query == null ? search.url
                        : (search.url.isEmpty() ? DEFAULT_SEARCH_URL : search.url) + Uri.encode(search.query);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            Utilities.startActivitySafely(activity, intent);
        }
    }
}
