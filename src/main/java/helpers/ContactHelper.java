/*
 * Reads every phone number from the device's contacts provider into a LinkedHashSet, so repeated
 * numbers collapse and the order in which they were first seen is kept.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContactHelper {

    private final Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }

    /** The phone numbers of the device's contacts, each once. */
    public Set<String> getContactList() {
        Set<String> numbers = new LinkedHashSet<>();
        // Only the NUMBER column is requested, so index 0 is the number. With no selection, every
        // phone row of every contact is returned.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, null, null, null);
        // The query may return null, and then the set comes back empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            cursor.close();
        }
        return numbers;
    }
}
