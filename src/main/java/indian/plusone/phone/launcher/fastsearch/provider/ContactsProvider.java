package indian.plusone.phone.launcher.fastsearch.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts with a phone number (needs READ_CONTACTS; reloads once it is granted); found by name or
 * by digits of the number.
 */
public class ContactsProvider extends Provider<Model.ContactModel> {
    /**
     * Written on the loading thread and read in getResults, so volatile keeps the read current.
     */
    private volatile boolean permitted;

    public ContactsProvider() {
        super("contacts", "contact://");
    }

    private boolean hasPermission() {
        // Uses the provider's stored application context, so init must have run first.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected List<Model.ContactModel> loadPojos(Context context) {
        List<Model.ContactModel> contacts = new ArrayList<>();
        permitted = hasPermission();
        if (!permitted) return contacts;
        String[] columns = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Set<String> seen = new HashSet<>();
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            // A null cursor ends the loop at once, giving an empty list.
            while (c != null && c.moveToNext()) {
                // One row per contact: its first number.
                if (c.getString(2) == null || !seen.add(c.getString(1))) continue;
                Model.ContactModel contact = new Model.ContactModel();
                contact.contactId = c.getLong(0);
                contact.lookupKey = c.getString(1);
                contact.name = c.getString(2);
                contact.phone = c.getString(3);
                contact.id = "contact://" + contact.lookupKey;
                contacts.add(contact);
            }
        } catch (Exception ignored) {
        }
        // Any exception while querying ends the read, and the contacts gathered before it are
        // still returned.
        return contacts;
    }

    @Override
    public List<Model.ContactModel> getResults(String query) {
        // isLoaded keeps this from starting a second load while the first is still running; the
        // reload finishes later, so this call still answers from the current list.
        if (!permitted && isLoaded() && hasPermission()) reload();
        return super.getResults(query);
    }

    @Override
    protected int relevance(Model.ContactModel contact, String query) {
        if (PhoneProvider.isPhoneNumber(query)) {
            String digits = query.replaceAll("[^0-9]", "");
            // Digits are compared without signs, e.g. the query "(555) 12" gives "55512", which a
            // stored "+1 555-123" holds in its digits "1555123". A hit scores a flat 500, and any
            // other contact 0, even if its name matches.
            return contact.phone != null && contact.phone.replaceAll("[^0-9]", "").contains(digits) ? 500 : 0;
        }
        return match(contact.name, query);
    }
}
