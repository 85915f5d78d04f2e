/*
 * Turns each recent share group from ContactGroupProvider into one row that joins its recipients'
 * names and numbers. For each row it also keeps the recipients found in the contacts, stored in a
 * map by row id. loadRows fills that map on TabFragment's background thread, while isChecked and
 * taps read it on the main thread, so every access locks the map. A row is checked when all of its
 * found contacts are selected, and a tap passes them to the model.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroup;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller.ContactModel;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The recipients of recent shares, a group a row; a tap picks them again. */
public class RecentTabFragment extends TabFragment {

    /**
     * Keyed by "recent:" plus the group's media id. Entries are added only for rows that pass the
     * search.
     */
    private final Map<String, List<ContactData>> members = new LinkedHashMap<>();

    @Override
    protected List<ContactData> loadRows(Context context, String query) {
        List<ContactData> rows = new ArrayList<>();
        for (ContactGroup group : ContactGroupProvider.getRecentGroups(context, false)) {
            List<String> names = new ArrayList<>();
            List<String> numbers = new ArrayList<>();
            List<ContactData> contacts = new ArrayList<>();
            // Every profile adds its name and number to the row text, but only profiles whose
            // number matches a contact become members.
            for (ProfileData profile : group.getProfiles()) {
                names.add(profile.getDisplayName());
                numbers.add(profile.getNumber());
                // A number with no matching contact is left out of the members, but its name and
                // number still appear in the row text.
                ContactData contact = byNumber(context, profile.getNumber());
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            ContactData row = new ContactData();
            row.setId("recent:" + group.getMediaId());
            // For example, profiles Ann/111 and Bob/222 give the name "Ann, Bob" and the number
            // "111, 222".
            row.setName(TextUtils.join(", ", names));
            row.setNumber(TextUtils.join(", ", numbers));
            // The name match ignores case. The number match is a plain substring of the joined
            // text, so "11" matches "111, 222".
            if (query.isEmpty() || row.getName().toLowerCase().contains(query.toLowerCase())
                    || row.getNumber().contains(query)) {
                rows.add(row);
                // The map is written here on the loading thread and read on the main thread, hence
                // the lock.
                synchronized (members) {
                    members.put(row.getId(), contacts);
                }
            }
        }
        return rows;
    }

    private static ContactData byNumber(Context context, String number) {
        // Numbers are compared with the provider's PHONE_NUMBERS_EQUAL function rather than plain
        // string equality, and the first matching row is used.
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, ContactModel.PHONE_COLUMNS,
                "PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ", ?)", new String[]{number}, null)) {
            return cursor != null && cursor.moveToFirst() ? ContactModel.fromCursor(cursor) : null;
        }
    }

    private List<ContactData> membersOf(ContactData row) {
        synchronized (members) {
            List<ContactData> contacts = members.get(row.getId());
            // A row with no stored entry yields an empty list, which isChecked shows as unchecked.
            return contacts == null ? new ArrayList<ContactData>() : contacts;
        }
    }

    @Override
    protected boolean isChecked(ContactData row) {
        List<ContactData> contacts = membersOf(row);
        for (ContactData contact : contacts) {
            if (!contactModel.isSelected(contact)) {
                return false;
            }
        }
        // An empty list would pass the loop, so it is reported unchecked explicitly.
        return !contacts.isEmpty();
    }

    @Override
    protected void onRowClicked(ContactData row) {
        contactModel.addAll(membersOf(row));
    }
}
