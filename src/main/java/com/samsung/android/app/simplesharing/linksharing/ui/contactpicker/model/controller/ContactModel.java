/*
 * Holds the picker's selection in memory and keeps the screen in step through the listener. Inside
 * the model, add and removeAt change the list, and each reports its change. toggle decides whether
 * to remove, ask for a number, or add. restoreState and saveInstanceState carry the picks, search
 * text and tab across recreation, and persistState keeps the tab for later launches. Contact rows
 * are read from the phones table with PHONE_COLUMNS, whose order fromCursor relies on.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contact picker's state: the picked contacts (one phone number each, at most the caller's
 * maximum), the search text and the tab; it reads contacts from the device's contacts and gives
 * the picked ones back as the result ("lookupKey;number;label;dataId" each).
 */
public class ContactModel {

    /** The picker screen as the model tells it about changes. */
    public interface ContactModelListener {
        void onContactsAdded(List<ContactData> addedContacts);

        void onContactsRemoved(List<Integer> removedIndexes);

        void showProgressDialog();

        void hideProgressDialog();

        boolean isProgressDialogShowing();

        void onDataBrowseRequested(List<ContactItem> contactItems, ContactData contact, String title);

        void updateContactStatus();
    }

    /**
     * fromCursor reads columns by position, so this order must be kept; a new column goes at the
     * end.
     */
    public static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.NORMALIZED_NUMBER, Phone.TYPE, Phone.LABEL, Phone.LOOKUP_KEY, Phone.PHOTO_THUMBNAIL_URI,
            Phone.IS_SUPER_PRIMARY, Phone.STARRED, ContactsContract.RawContacts.ACCOUNT_TYPE};

    private final Context context;
    private final ContactModelListener listener;
    private final ArrayList<ContactData> selected = new ArrayList<>();
    /**
     * Used when the caller's intent has no maxRecipientCount.
     */
    private int maxSelectCount = 100;
    private int currentTab;
    private String searchQuery = "";
    private boolean loading;
    /**
     * The numbers of the contact last shown in the numbers dialog; setAsDefault indexes into this
     * list.
     */
    private List<ContactItem> browsedItems;

    /**
     * The screen serves as both the context and the listener, which the bound on T requires.
     */
    public <T extends Context & ContactModelListener> ContactModel(T screen) {
        this.context = screen;
        this.listener = screen;
    }

    /** A contact's row of the phones table as the picker's contact. */
    public static ContactData fromCursor(Cursor cursor) {
        ContactData contact = new ContactData();
        // Indexes follow PHONE_COLUMNS: 0 is the row id, 2 the name, 3 the number, 6 the label and
        // 7 the lookup key.
        contact.setId(cursor.getString(0));
        contact.setName(cursor.getString(2));
        contact.setNumber(cursor.getString(3));
        contact.setLabel(cursor.getString(6));
        contact.setLookupKey(cursor.getString(7));
        if (cursor.getString(8) != null) {
            contact.setPhotoUri(Uri.parse(cursor.getString(8)));
        }
        contact.setPrimary(cursor.getInt(9));
        // A starred value of 1 marks a favorite.
        contact.setFavorite(cursor.getInt(10) == 1);
        contact.setAccountType(cursor.getString(11));
        return contact;
    }

    private SharedPreferences state() {
        return context.getSharedPreferences("contact_picker", Context.MODE_PRIVATE);
    }

    /** The maximum from the caller; the picked contacts, search and tab from a saved state. */
    public void restoreState(Intent intent, Bundle savedInstanceState) {
        // Read on every restore, so the maximum comes from the intent even without saved state.
        maxSelectCount = intent.getIntExtra("maxRecipientCount", maxSelectCount);
        // The tab saved by persistState is the default; a saved instance state's tab takes
        // precedence over it.
        currentTab = state().getInt("current_tab", 0);
        if (savedInstanceState != null) {
            final ArrayList<ContactData> saved = savedInstanceState.getParcelableArrayList("selected_contacts");
            searchQuery = savedInstanceState.getString("search_query", "");
            currentTab = savedInstanceState.getInt("current_tab", currentTab);
            if (saved != null && !saved.isEmpty()) {
                reload(saved);
            }
        }
    }

    /** Reads the saved picks again from the contacts (gone ones drop out), off the main thread. */
    private void reload(final List<ContactData> saved) {
        // loading stays true until the reloaded picks have been added, and isLoading reports it.
        loading = true;
        listener.showProgressDialog();
        new AsyncTask<Void, Void, List<ContactData>>() {
            @Override
            protected List<ContactData> doInBackground(Void... params) {
                List<ContactData> current = new ArrayList<>();
                for (ContactData contact : saved) {
                    // One query per saved pick, by its phone row id; a deleted row returns nothing
                    // and that pick is dropped.
                    try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_COLUMNS,
                            Phone._ID + " = ?", new String[]{contact.getId()}, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            current.add(fromCursor(cursor));
                        }
                    }
                }
                return current;
            }

            @Override
            protected void onPostExecute(List<ContactData> current) {
                loading = false;
                if (listener.isProgressDialogShowing()) {
                    listener.hideProgressDialog();
                }
                // Runs on the main thread, and add still applies the maximum.
                add(current);
                listener.updateContactStatus();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void saveInstanceState(Bundle outState, String query) {
        outState.putParcelableArrayList("selected_contacts", selected);
        outState.putString("search_query", query);
        outState.putInt("current_tab", currentTab);
    }

    /** The tab that was open, for the next time the picker opens. */
    public void persistState() {
        state().edit().putInt("current_tab", currentTab).apply();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        // A null query is stored as "", so callers always get text.
        this.searchQuery = searchQuery == null ? "" : searchQuery;
    }

    public boolean isLoading() {
        return loading;
    }

    public List<ContactData> getSelectedContacts() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    private int indexOf(String id) {
        for (int i = 0; i < selected.size(); i++) {
            // Matches only the phone row id, so another number of the same contact is not found
            // here.
            if (selected.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSelected(ContactData contact) {
        // A contact counts as picked when its row id or its lookup key matches a pick, so a
        // contact counts even when a different one of its numbers was picked.
        return indexOf(contact.getId()) >= 0 || indexOfContact(contact) >= 0;
    }

    private int indexOfContact(ContactData contact) {
        for (int i = 0; i < selected.size(); i++) {
            String lookup = selected.get(i).getLookupKey();
            if (lookup != null && lookup.equals(contact.getLookupKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks a contact, or unpicks it when it is picked; a contact with several numbers first
     * asks which one.
     */
    public void toggle(ContactData contact) {
        // Each search returns -1 when it finds nothing, so the larger value is a found index
        // whenever either search finds one.
        int index = Math.max(indexOf(contact.getId()), indexOfContact(contact));
        if (index >= 0) {
            removeAt(Collections.singletonList(index));
            return;
        }
        browsedItems = numbersOf(contact);
        // With one number, or none found, the contact is added as given. With more, the screen is
        // asked to show the numbers, and selectItem then takes the chosen one.
        if (browsedItems.size() > 1) {
            listener.onDataBrowseRequested(browsedItems, contact, contact.getName());
        } else {
            add(Collections.singletonList(contact));
        }
    }

    /** Picks these contacts (a group), leaving out those already picked. */
    public void addAll(List<ContactData> contacts) {
        List<ContactData> added = new ArrayList<>();
        for (ContactData contact : contacts) {
            if (!isSelected(contact)) {
                added.add(contact);
            }
        }
        add(added);
    }

    private void add(List<ContactData> contacts) {
        List<ContactData> added = new ArrayList<>();
        for (ContactData contact : contacts) {
            // Stops at the maximum, so only part of the list may be added: with a maximum of 100
            // and 99 picks, adding 3 adds only the first.
            if (selected.size() >= maxSelectCount) {
                break;
            }
            contact.setSelected(true);
            selected.add(contact);
            added.add(contact);
        }
        // The listener hears nothing when nothing was added.
        if (!added.isEmpty()) {
            listener.onContactsAdded(added);
        }
    }

    public void removeContact(ContactData contact) {
        // Unlike toggle, this matches only the row id.
        int index = indexOf(contact.getId());
        if (index >= 0) {
            removeAt(Collections.singletonList(index));
        }
    }

    private void removeAt(List<Integer> indexes) {
        List<Integer> removed = new ArrayList<>(indexes);
        // Removing from the highest index down keeps the lower indexes valid; removing index 1
        // first would shift what was at 3 down to 2.
        Collections.sort(removed, Collections.reverseOrder());
        for (int index : removed) {
            selected.remove(index).setSelected(false);
        }
        // The listener gets the indexes in this descending order.
        listener.onContactsRemoved(removed);
    }

    /** The number the user chose in the numbers dialog. */
    public void selectItem(ContactItem item) {
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_COLUMNS,
                Phone._ID + " = ?", new String[]{item.getDataId()}, null)) {
            // A number deleted since the dialog opened adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                add(Collections.singletonList(fromCursor(cursor)));
            }
        }
    }

    /** The number at this place of the last numbers dialog becomes its contact's default. */
    public void setAsDefault(int position) {
        if (browsedItems == null || position < 0 || position >= browsedItems.size()) {
            return;
        }
        ContentValues values = new ContentValues();
        // Both default flags are set on the Data row that has the chosen number's id.
        values.put(Phone.IS_SUPER_PRIMARY, 1);
        values.put(Phone.IS_PRIMARY, 1);
        context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                ContactsContract.Data._ID + " = ?", new String[]{browsedItems.get(position).getDataId()});
    }

    private List<ContactItem> numbersOf(ContactData contact) {
        List<ContactItem> items = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_COLUMNS,
                Phone.LOOKUP_KEY + " = ?", new String[]{String.valueOf(contact.getLookupKey())},
                Phone.IS_SUPER_PRIMARY + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Each item keeps the row id, the number and the label (columns 0, 3 and 6).
                items.add(new ContactItem(cursor.getString(0), cursor.getString(3), cursor.getString(6)));
            }
        }
        return items;
    }

    /** The picked contacts for the caller: "lookupKey;number;label;dataId" each. */
    public Intent getResultIntent() {
        ArrayList<String> result = new ArrayList<>();
        for (ContactData contact : selected) {
            // A missing label leaves that field empty, as in "k1;123;;7".
            result.add(contact.getLookupKey() + ";" + contact.getNumber() + ";"
                    + (contact.getLabel() == null ? "" : contact.getLabel()) + ";" + contact.getId());
        }
        // The strings follow the order in which the contacts were picked.
        return new Intent().putStringArrayListExtra("result", result);
    }
}
