/*
 * Answers recent-contact requests from other components with a broadcast of up to ten recent share
 * groups. onReceive first requires both READ_EXTERNAL_STORAGE and READ_CONTACTS; if either is
 * missing, it opens PermissionDialogActivity naming the missing ones and sends no reply.
 * Otherwise, the two group-request actions get a reply intent that sendRecentGroupContacts fills
 * from three queries: distinct phone numbers in the recent-contacts table, the contacts Data rows
 * with those numbers, and the recent rows newest first, grouped by media_id. The reply is
 * broadcast only to receivers holding READ_CONTACTS.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.permission.PermissionDialogActivity;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.view.ContactThumbnailRenderer;

import java.util.ArrayList;
import java.util.Hashtable;

public class RecentContactProviderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The array order matters: the loop maps index 0 to PERMISSION_STORAGE and index 1 to
        // PERMISSION_CONTACTS.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
        };
        ArrayList<String> permissionList = new ArrayList<String>();
        for(int count = 0; count < permissions.length ; count++) {
            if (ActivityCompat.checkSelfPermission(context, permissions[count]) == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("sendNormalChatRequest. PERMISSION_GRANTED ", TAG);
            } else {
                Logger.debug("sendNormalChatRequest. PERMISSION_DENIED ", TAG);
                if(count == 0)
                    permissionList.add("PERMISSION_STORAGE");
                if(count == 1)
                    permissionList.add("PERMISSION_CONTACTS");
            }
        }

        // Example: storage granted and contacts denied sends the list [PERMISSION_CONTACTS] to the
        // dialog and ends without replying to the request.
        if(permissionList.size() != 0) {
            Intent permissionIntent = new Intent(context, PermissionDialogActivity.class);
            permissionIntent.putExtra("packagename", "com.samsung.android.app.simplesharing");
            // An ArrayList<String> here resolves to the Serializable putExtra overload.
            permissionIntent.putExtra("permission", permissionList); //Passing permission array list to Activity
            // A receiver Context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
        } else {
            String action = intent.getAction();
            Logger.debug("Msg is received " + action, TAG);
            if (action == null) {
                Logger.debug("action null ", TAG);
                return;
            } else if (action.equals("com.sec.rshareshell.requestrecentcontacts")
                    || action.equals("com.samsung.android.coreapps.rshare.requestrecentcontacts")) {
                // Nothing is sent back for the single recent contacts request

            } else if (action.equals("com.sec.rshareshell.requestrecentgroupcontacts")) {
                // The legacy and current group requests differ only in the reply action. Both
                // replies are sent even when the method adds no extras, for example when the
                // recent table is empty.
                Intent responeIntent = new Intent();
                responeIntent.setAction("com.sec.rshareshell.responserecentgroupcontacts");
                sendRecentGroupContacts(context, responeIntent);
                // The permission argument limits delivery to receivers that hold READ_CONTACTS.
                context.sendBroadcast(responeIntent, Manifest.permission.READ_CONTACTS);
            } else if (action.equals("com.samsung.android.coreapps.rshare.requestrecentgroupcontacts")) {
                Intent responeIntent = new Intent("com.samsung.android.coreapps.rshare.responserecentgroupcontacts");
                sendRecentGroupContacts(context, responeIntent);
                context.sendBroadcast(responeIntent, Manifest.permission.READ_CONTACTS);
            }
        }



    }

    public static final String TAG = RecentContactProviderReceiver.class.getSimpleName();

    /**
     * Adds the recent group extras to responeIntent. It returns early, leaving the intent without
     * extras, when the context is null, when the first query returns no cursor, or when the recent
     * table has no phone numbers.
     */
    private void sendRecentGroupContacts(Context context, Intent responeIntent) {

        if (context == null) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        StringBuffer strBufInCon = null;
        // DISTINCT(phone_numbers) yields each stored number once; these are used only to build the
        // IN selection.
        Cursor cursorMacter = cr.query(
                RecentContactsContract.RecentContactsTable.contentUri
                , PHONE_NUMBER_PROJECTION
                , null
                , null
                , null);

        if (cursorMacter == null) {
            return;
        }

        Cursor contactCursor = null;
        if (cursorMacter != null) {
            if (cursorMacter.moveToFirst()) {
                // Builds a literal IN list from the numbers, doubling single quotes so each stays
                // one SQL string. For example, 111 and O'B give data1 IN ( '111' , 'O''B').
                // String.valueOf turns a null column into the text null.
                strBufInCon = new StringBuffer(ContactsContract.Data.DATA1);
                strBufInCon.append(" IN ( '");
                strBufInCon.append(String.valueOf(cursorMacter.getString(0)).replace("'", "''") + "'");

                while (cursorMacter.moveToNext()) {
                    strBufInCon.append(" , '");
                    strBufInCon.append(String.valueOf(cursorMacter.getString(0)).replace("'", "''") + "'");
                }
                strBufInCon.append(")");
            }
            cursorMacter.close();
            cursorMacter = null;
        }

        if (strBufInCon == null) {
            return;
        }

        // Keys are the Data row's DATA1 value; several contacts can share one number, so each key
        // holds a list.
        Hashtable<String, ArrayList<ProfileData>> phoneNumberToProfileDataListMap = new Hashtable<String, ArrayList<ProfileData>>();

        contactCursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                DATA_PROJECTION,
                strBufInCon.toString(),
                null,
                null);

        // get all contacts of recent media
        if (contactCursor != null) {
            if (contactCursor.moveToFirst()) {
                do {

                    ProfileData.Builder builder = new ProfileData.Builder();
                    // Column indexes follow DATA_PROJECTION order.
                    builder.setId(contactCursor.getLong(0))
                            .setLookup(contactCursor.getString(1))
                            .setContactId(contactCursor.getString(2))
                            .setPhoneNumber(contactCursor.getString(3))
                            .setNormalizedNumber(contactCursor.getString(4))
                            .setDisplayName(contactCursor.getString(5));
                    builder.build();
                    ProfileData profileData = builder.build();

                    ArrayList<ProfileData> contactArray = phoneNumberToProfileDataListMap.get(profileData.getPhoneNumber());
                    if (contactArray == null) {
                        contactArray = new ArrayList<ProfileData>();
                        contactArray.add(profileData);
                        phoneNumberToProfileDataListMap.put(profileData.getPhoneNumber(), contactArray);
                    } else {
                        contactArray.add(profileData);
                    }

                } while (contactCursor.moveToNext());
            }

            contactCursor.close();
            contactCursor = null;
        }

        // Rows come newest first. The loop below opens a new group whenever media_id differs from
        // the previous row, so it relies on the rows of one media_id being adjacent in this order.
        Cursor mediaCursor = cr.query(RecentContactsContract.RecentContactsTable.contentUri,
                MEDIA_PROJECTION, null, null,"time_stamp DESC");

        // At most this many groups are reported; the fixed arrays and the extra key suffixes 0 to
        // 9 both use it.
        final int MAX_ITEM_COUNT = 10;
        String groupDataIds[] = new String[MAX_ITEM_COUNT];
        long groupContactIds[] = new long[MAX_ITEM_COUNT];
        ArrayList<ArrayList<String> > array_group_names = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<Uri>> array_group_thumb = new ArrayList<ArrayList<Uri> >();
        // Index of the group being filled; -1 means none has been opened yet, and removing a
        // failed group moves it back by one.
        int index_array_group_count = -1;
        // Set when a row cannot be matched to a contact. Later rows with the same media_id are
        // then skipped, so a group with any unmatched member is dropped whole. It is cleared when
        // the next group opens.
        boolean continuousError = false;
        long preMediaId = 0;
        if (mediaCursor != null) {
            if(mediaCursor.moveToFirst()) {
                do {
                    long media_id = mediaCursor.getLong( mediaCursor.getColumnIndex("media_id"));

                    String lookupUri = mediaCursor.getString(mediaCursor.getColumnIndex("lookup_uris"));

                    String phoneNumbers = mediaCursor.getString(mediaCursor.getColumnIndex("phone_numbers"));

                    // The recent row's phone_numbers text must equal a Data row's DATA1 exactly
                    // for any candidates to be found.
                    ArrayList<ProfileData> contactsListForMedia = phoneNumberToProfileDataListMap.get(phoneNumbers);
                    ProfileData profileData = null;

                        if (continuousError && preMediaId == media_id) {
                            Logger.error("Some members are deleted in the group.", TAG);
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // row is skipped, not retried.
                            continue;
                        }


                    if (contactsListForMedia != null) {
                        boolean hasUripath = false;
                        // Among the contacts with that number, the one whose lookup key equals the
                        // row's lookup_uris value is taken.
                        for (ProfileData profileDataEntry : contactsListForMedia) {
                            if (profileDataEntry.getLookup().equals(lookupUri)) {
                                profileData = profileDataEntry;
                                hasUripath = true;
                                break;
                            }
                        }

                        if (!hasUripath) {
                            Logger.error("Can't found recent contact for  " + phoneNumbers, TAG);
                            continuousError = true;
                            // If an earlier matched row already opened this media's group, that
                            // group is removed and the index rolled back, so the next media reuses
                            // the slot.
                            if (preMediaId == media_id) {
                                if (index_array_group_count >= 0) {
                                    array_group_names.remove(index_array_group_count);
                                    array_group_thumb.remove(index_array_group_count);
                                    index_array_group_count--;
                                }
                            }
                            // Recorded before continue because the shared assignment at the end of
                            // the loop body is skipped.
                            preMediaId = media_id;
                            continue;
                        }

                        if (preMediaId != media_id) { // 다른 미디어아이디
                            // Pre-increment: the eleventh distinct media_id makes the index 10 and
                            // stops the scan before writing past the arrays.
                            if (++index_array_group_count >= MAX_ITEM_COUNT) {
                                break;
                            }

                            array_group_names.add(new ArrayList<String>());
                            array_group_thumb.add(new ArrayList<Uri>());
                            groupDataIds[index_array_group_count] ="";
                            try {
                                // The group's contact id is that of its first matched member. If
                                // that id is not a number, the group is kept with one empty name
                                // and a null photo uri, and the scan ends.
                                groupContactIds[index_array_group_count] = Long.parseLong(profileData.getContactId());
                            } catch(NumberFormatException e) {
                                Logger.error("parseLong fail," + e , TAG);
                                mediaCursor.close();
                                array_group_names.get(index_array_group_count).add("");
                                array_group_thumb.get(index_array_group_count).add(null);
                                break;
                            }

                            String name = profileData.getDisplayName();
                            // Accumulates contact ids, each followed by a semicolon, for example
                            // 12;34; for a two-member group.
                            groupDataIds[index_array_group_count] += (profileData.getContactId() + ";");
                            array_group_names.get(index_array_group_count).add(name);
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, groupContactIds[index_array_group_count]);
                            Uri uri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                            array_group_thumb.get(index_array_group_count).add(uri);
                            continuousError = false;
                        } else { // 같은 미디어아이디
                            // A later member of the open group is appended to its name, photo and
                            // id lists. If its contact id is not a number, the scan ends and the
                            // group keeps the members gathered so far.
                            long id = 0;
                            try {
                                id = Long.parseLong(profileData.getContactId());
                            } catch(NumberFormatException e) {
                                Logger.error("parseLong fail," + e , TAG);
                                mediaCursor.close();
                                break;
                            }

                            String name = profileData.getDisplayName();
                            array_group_names.get(index_array_group_count).add(name);
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                            Uri uri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                            array_group_thumb.get(index_array_group_count).add(uri);
                            groupDataIds[index_array_group_count] += (profileData.getContactId() + ";");
                        }
                    } else {

                        Logger.error("getRecentContacts : profileDataList = null, phoneNumber = [ " + phoneNumbers + " ], lookupUri = [ " + lookupUri + " ]", TAG);
                        // No contact has this number at all; this is handled like an unmatched
                        // lookup key above.
                        continuousError = true;
                        if (preMediaId == media_id) {
                            if (index_array_group_count >= 0) {
                                array_group_names.remove(index_array_group_count);
                                array_group_thumb.remove(index_array_group_count);
                                index_array_group_count--;
                            }
                        }
                        preMediaId = media_id;
                        continue;
                    }

                    preMediaId = media_id;
                } while (mediaCursor.moveToNext());
            }
            mediaCursor.close();
            mediaCursor = null;
        }
        // Copies each group to extras suffixed with its index; groups that were not filled (cnt 0)
        // add nothing. For example, two groups give keys ending in 0 and 1, with recentgroupnames
        // holding the first member's name and recentgroupcount the member count.
        for (int i = 0 ; i < MAX_ITEM_COUNT ; i++) {
            int cnt = 0;
            if ( i < array_group_names.size() ) {
                cnt = array_group_names.get(i).size();
            }
            if ( cnt != 0 ) {
                try {
                    responeIntent.putExtra("recentgroupnames"+i, array_group_names.get(i).get(0)); //group name of "recentgroupnames"
                    responeIntent.putExtra("recentgroupnamelist"+i, array_group_names.get(i)); // name list of the group's name
                    responeIntent.putExtra("recentgroupcontactids"+i, groupContactIds[i]); // the group id in the contacts provider "recentgroupcontactids"
                    responeIntent.putExtra("recentgroupdataids"+i, groupDataIds[i]); // the group id in the contacts provider "recentgroupdataids"
                    responeIntent.putExtra("recentgroupcount"+i, cnt);
                } catch(ArrayIndexOutOfBoundsException e) {
                    Logger.info("Error while accessing recent contact list: " + e, TAG);
                }

                // The thumbnail is built only when names and photo uris line up one to one; a null
                // bitmap or byte array leaves the thumbnail extra out.
                if (array_group_names.get(i).size() != array_group_thumb.get(i).size()) {
                    Logger.error("ERROR: Something wrong has happened while accessing the Recent contact info", TAG);
                } else {
                    Bitmap thumb = ContactThumbnailRenderer.createThumbnail(context, array_group_thumb.get(i), array_group_names.get(i), 0);
                    if (thumb != null) {
                        byte[] bytearray = ContactThumbnailRenderer.toByteArray(thumb);
                        if (bytearray != null) {
                            responeIntent.putExtra("recentgroupthumbnail"+i, bytearray);
                        }
                    }
                }
            }
        }
    }

    /**
     * These columns are read by name through getColumnIndex in the media loop.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
            "media_id",
            "lookup_uris",
            "phone_numbers",
            "group_count",
    };

    private static final String[] PHONE_NUMBER_PROJECTION = new String[] {
            "DISTINCT(phone_numbers)"
    };

    /**
     * This order fixes the getLong/getString indexes used when building ProfileData; DATA1 holds
     * the number matched by the IN selection.
     */
    private static final String[] DATA_PROJECTION = new String[] {
            ContactsContract.Data._ID,
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DISPLAY_NAME_PRIMARY,
    };

    /**
     * Same texts as the extra key prefixes written in sendRecentGroupContacts.
     */
    public final String groupNamesKey = "recentgroupnames";
    public final String groupNameListKey = "recentgroupnamelist";
    public final String groupThumbnailKey = "recentgroupthumbnail";
    public final String groupDataIdsKey = "recentgroupdataids";
    public final String groupContactIdsKey = "recentgroupcontactids";
    public final String groupCountKey = "recentgroupcount";

}
