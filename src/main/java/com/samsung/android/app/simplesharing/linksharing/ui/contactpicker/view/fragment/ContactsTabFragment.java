/*
 * Lists the contacts that have a phone number, one row per contact, optionally narrowed by the
 * search text. A tap toggles that contact in the shared contact model.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller.ContactModel;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The contacts with a phone number, by name, one row each (its default number shown). */
public class ContactsTabFragment extends TabFragment {

    @Override
    protected List<ContactData> loadRows(Context context, String query) {
        List<ContactData> rows = new ArrayList<>();
        Set<String> contacts = new HashSet<>();
        // An empty query means no filter. Otherwise the text may match anywhere in the name or the
        // number, for example "an" matches "Dana".
        String selection = query.isEmpty() ? null : Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
        String[] args = query.isEmpty() ? null : new String[]{"%" + query + "%", "%" + query + "%"};
        // Rows are sorted by name, then super-primary first, so each contact's default number
        // comes before its other numbers and is the row the dedup below keeps.
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, ContactModel.PHONE_COLUMNS,
                selection, args, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC, " + Phone.IS_SUPER_PRIMARY + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // The second column of ContactModel.PHONE_COLUMNS serves as the contact key.
                // Set.add is false for a key already seen, so later numbers of the same contact
                // are skipped.
                if (contacts.add(cursor.getString(1))) {
                    rows.add(ContactModel.fromCursor(cursor));
                }
            }
        }
        return rows;
    }

    @Override
    protected void onRowClicked(ContactData row) {
        contactModel.toggle(row);
    }
}
