/*
 * Lists contact groups, each with its member count, filtered by title. A group row is checked only
 * when every member with a phone number is selected in the contact model, and a tap passes those
 * members to the model. Members are found in two steps: membership data rows give the contact ids,
 * then one phone query per contact gives its default number.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller.ContactModel;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;

import java.util.ArrayList;
import java.util.List;

/** The contact groups (name and size); a tap picks the group's members. */
public class GroupsTabFragment extends TabFragment {

    @Override
    protected List<ContactData> loadRows(Context context, String query) {
        List<ContactData> rows = new ArrayList<>();
        // The summary uri supplies SUMMARY_COUNT, the member count shown in the number slot.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_COUNT},
                query.isEmpty() ? null : ContactsContract.Groups.TITLE + " LIKE ?",
                query.isEmpty() ? null : new String[]{"%" + query + "%"}, ContactsContract.Groups.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                ContactData group = new ContactData();
                // The "group:" prefix keeps group ids apart from contact ids, and members() strips
                // it again to get the group row id.
                group.setId("group:" + cursor.getString(0));
                group.setName(cursor.getString(1));
                // The count is used twice: once to pick the plural form and once as the value
                // formatted into it. For example, 3 gives the form for 3, filled with 3.
                group.setNumber(context.getResources().getQuantityString(R.plurals.group_members,
                        cursor.getInt(2), cursor.getInt(2)));
                rows.add(group);
            }
        }
        return rows;
    }

    @Override
    protected boolean isChecked(ContactData row) {
        // The member queries run on each call, which happens each time the row is drawn.
        List<ContactData> members = members(row);
        for (ContactData member : members) {
            if (!contactModel.isSelected(member)) {
                return false;
            }
        }
        // Without this check, a group with no members would pass the loop and show as checked.
        return !members.isEmpty();
    }

    @Override
    protected void onRowClicked(ContactData row) {
        // Unlike the contacts tab, a tap does not toggle: the members go to contactModel.addAll.
        contactModel.addAll(members(row));
    }

    private List<ContactData> members(ContactData group) {
        List<ContactData> members = new ArrayList<>();
        // The id must carry the prefix set in loadRows, or the substring would cut real
        // characters.
        String groupId = group.getId().substring("group:".length());
        List<String> contactIds = new ArrayList<>();
        // Data rows with the group-membership mimetype and this group's row id give the ids of the
        // member contacts.
        try (Cursor cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{GroupMembership.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
                new String[]{GroupMembership.CONTENT_ITEM_TYPE, groupId}, null)) {
            // All ids are collected and this cursor is closed before the per-contact queries
            // start.
            while (cursor != null && cursor.moveToNext()) {
                contactIds.add(cursor.getString(0));
            }
        }
        for (String contactId : contactIds) {
            // A contact with no phone row returns no row and is left out, so the members can be
            // fewer than the count shown. Super-primary first makes the first row the default
            // number.
            try (Cursor cursor = getContext().getContentResolver().query(Phone.CONTENT_URI, ContactModel.PHONE_COLUMNS,
                    Phone.CONTACT_ID + " = ?", new String[]{contactId}, Phone.IS_SUPER_PRIMARY + " DESC")) {
                if (cursor != null && cursor.moveToFirst()) {
                    members.add(ContactModel.fromCursor(cursor));
                }
            }
        }
        return members;
    }
}
