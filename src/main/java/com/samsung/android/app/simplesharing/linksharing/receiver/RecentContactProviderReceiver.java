/*
 * Answers broadcast requests for recent contact groups by building a response intent that carries
 * up to ten groups, each with member names, contact and data ids and a composite thumbnail.
 * onReceive first checks storage and contacts permissions. If either is missing it opens a
 * permission dialog instead of replying; otherwise it picks the response action that matches the
 * request action. putRecentGroupExtras reads the distinct phone numbers stored by the recent-group
 * provider, queries contact phone rows for those numbers and indexes them by number. It then walks
 * the recent-group rows newest first, matching each member to a contact row and dropping a group
 * when a member cannot be matched, and writes each filled group into the intent under
 * index-suffixed keys.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.image.BitmapHelper;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.provider.RecentGroupContract;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionDialogActivity;
import com.samsung.android.app.simplesharing.linksharing.view.GroupThumbnailBuilder;

import java.util.ArrayList;
import java.util.Hashtable;

public class RecentContactProviderReceiver extends BroadcastReceiver {

    /**
     * Each key is a prefix; the group's slot index 0 to 9 is appended, so the first group's member
     * count is sent as recentgroupcount0.
     */
    public final String groupNamesKey = "recentgroupnames";
    public final String groupNameListKey = "recentgroupnamelist";
    public final String groupThumbnailKey = "recentgroupthumbnail";
    public final String groupDataIdsKey = "recentgroupdataids";
    public final String groupContactIdsKey = "recentgroupcontactids";
    public final String groupCountKey = "recentgroupcount";
    /**
     * media_id identifies the group a row belongs to, lookup_uris is compared with a contact id,
     * and phone_numbers links the row to contact phone data.
     */
    private static final String[] groupProjection = new String[] {
            "media_id",
            "lookup_uris",
            "phone_numbers",
            "group_count"
    };
    /**
     * Wrapping the column in DISTINCT yields each stored number once, so the IN list built from it
     * has no repeats.
     */
    private static final String[] phoneNumberProjection = new String[] {
            "DISTINCT(phone_numbers)"
    };

    /**
     * Column order matters: the loop over the contact rows reads these by position 0 to 5.
     */
    private static final String[] contactDataProjection = {
            ContactsContract.Data._ID,
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

    /**
     * A missing permission means no response is broadcast at all; the request is only answered
     * once both permissions are granted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         *  Check some permissions
         */
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS};
        ArrayList<String> permissionArr = new ArrayList<>();
        // Index 0 is storage and index 1 is contacts, and the branches below map those positions
        // to the labels the dialog receives.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permissions[i]) ==
                    PackageManager.PERMISSION_GRANTED) {
                AppLog.debug("sendNormalChatRequest. PERMISSION_GRANTED ", "RecentContactProviderReceiver");
            } else {
                AppLog.debug("sendNormalChatRequest. PERMISSION_DENIED ", "RecentContactProviderReceiver");
                if (i == 0) {
                    permissionArr.add("PERMISSION_STORAGE");
                }
                if (i == 1) {
                    permissionArr.add("PERMISSION_CONTACTS");
                }
            }
        }
        // Any denied permission diverts to the dialog; with both missing it gets
        // PERMISSION_STORAGE then PERMISSION_CONTACTS.
        if (permissionArr.size() != 0) {
            Intent intentPermission = new Intent(context, PermissionDialogActivity.class);
            intentPermission.putExtra("packagename", "com.samsung.android.app.simplesharing");
            intentPermission.putExtra("permission", permissionArr);
            // A receiver's context is not an activity, so starting an activity from it needs the
            // new-task flag.
            intentPermission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentPermission);
            return;
        }
        String action = intent.getAction();
        AppLog.debug("Msg is received " + action, "RecentContactProviderReceiver");
        if (action == null) {
            AppLog.debug("action null ", "RecentContactProviderReceiver");
        } else if (action.equals("com.sec.rshareshell.requestrecentcontacts")
                || action.equals("com.samsung.android.coreapps.rshare.requestrecentcontacts")) {
            // no response is sent for single recent contact requests
        } else if (action.equals("com.sec.rshareshell.requestrecentgroupcontacts")) {
            // Each request action family gets a reply in its own family, so the same payload is
            // built for both group request actions.
            Intent groupResponseIntent = new Intent(
                    "com.sec.rshareshell.responserecentgroupcontacts");
            putRecentGroupExtras(context, groupResponseIntent);
            // Passing READ_CONTACTS limits delivery to receivers holding that permission, since
            // the extras carry contact names and ids.
            context.sendBroadcast(groupResponseIntent, Manifest.permission.READ_CONTACTS);
        } else if (action.equals("com.samsung.android.coreapps.rshare.requestrecentgroupcontacts")) {
            Intent groupResponseIntent = new Intent(
                    "com.samsung.android.coreapps.rshare.responserecentgroupcontacts");
            putRecentGroupExtras(context, groupResponseIntent);
            context.sendBroadcast(groupResponseIntent, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Writes extras only when at least one recent-group number exists; an empty provider leaves
     * the intent without group extras.
     */
    private void putRecentGroupExtras(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        //the raw phone numbers
        StringBuffer selection = null;

        // Collects the numbers to look up so the contacts query below returns only phone rows for
        // members of recent groups.
        Cursor distinctDbcursor = resolver.query(RecentGroupContract.RecentGroups.CONTENT_URI,
                phoneNumberProjection, null, null, null);
        if (distinctDbcursor != null) {
            if (distinctDbcursor.moveToFirst()) {
                // sqlEscapeString quotes each value, so numbers 010 and 020 give data1 IN ( '010'
                // , '020'); a null number becomes the text null through String.valueOf.
                selection = new StringBuffer("data1 IN ( ");
                selection.append(DatabaseUtils.sqlEscapeString(String.valueOf(distinctDbcursor.getString(0))));
                while (distinctDbcursor.moveToNext()) {
                    selection.append(" , ");
                    selection.append(DatabaseUtils.sqlEscapeString(String.valueOf(distinctDbcursor.getString(0))));
                }
                selection.append(")");
            }
            distinctDbcursor.close();
        }

        // A null selection means the provider had no rows or could not be queried, and nothing is
        // added to the intent.
        if (selection != null) {
            // One number can belong to several contacts, so each number maps to every phone row
            // that carries it.
            Hashtable<String, ArrayList<ProfileData>> profileDataMap = new Hashtable<>();
            // data1 is the column that holds Phone.NUMBER, so this matches contact data rows whose
            // raw number equals a stored group number.
            Cursor dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    contactDataProjection,
                    selection.toString(),
                    null,
                    null);
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {
                    do {
                        ProfileData.Builder dataBuilder = new ProfileData.Builder();
                        long dataId = dataCursor.getLong(0);
                        String lookupKey = dataCursor.getString(1);
                        String contactId = dataCursor.getString(2);
                        String phoneNumber = dataCursor.getString(3);
                        String normalizedNumber = dataCursor.getString(4);
                        String displayName = dataCursor.getString(5);
                        dataBuilder.setId(dataId)
                                .setLookupKey(lookupKey)
                                .setContactId(contactId)
                                .setNumber(phoneNumber)
                                .setNormalizedNumber(normalizedNumber)
                                .setDisplayName(displayName);
                        dataBuilder.build();
                        ProfileData profileData = dataBuilder.build();

                        // Keys are the raw number exactly as stored, so lookup later succeeds only
                        // when the group row holds the same string.
                        ArrayList<ProfileData> list = profileDataMap.get(phoneNumber);
                        if (list == null) {
                            list = new ArrayList<ProfileData>();

                            list.add(profileData);
                            profileDataMap.put(phoneNumber, list);
                        } else {
                            list.add(profileData);
                        }
                    } while (dataCursor.moveToNext());
                }

                dataCursor.close();
            }

            // Newest groups come first, and the walk below relies on all rows of one group being
            // adjacent in this order.
            Cursor dbcursor = resolver.query(RecentGroupContract.RecentGroups.CONTENT_URI,
                    groupProjection, null, null,
                    "time_stamp DESC");
            // Index of the group currently being filled; it starts at -1 and becomes 0 when the
            // first group opens.
            int groupCount = -1;
            // Holds at most ten groups; each entry is the member data ids joined with a trailing
            // semicolon, for example 12;34;.
            String[] dataid_array = new String[10];
            String dataIdxDiv = ";";
            long[] contactId_array = new long[10];
            ArrayList<ArrayList<String>> nameLists = new ArrayList<>();
            ArrayList<ArrayList<Uri>> photoUrilists = new ArrayList<>();
            // Set once a member of the current group cannot be matched, so that group's remaining
            // rows are skipped.
            boolean isProblem = false;
            // A change of media_id from this value marks the start of a new group.
            long lastMediaId = 0;
            if (dbcursor != null) {
                if (dbcursor.moveToFirst()) {
                    do {
                        long mediaId = dbcursor.getLong(dbcursor.getColumnIndex
                                ("media_id"));
                        String lookupUri = dbcursor.getString(dbcursor.getColumnIndex
                                ("lookup_uris"));
                        String phoneNumber = dbcursor.getString(dbcursor.getColumnIndex
                                ("phone_numbers"));

                        // Null when no contact phone row carries this number, for example after
                        // the number was removed from contacts.
                        ArrayList<ProfileData> profileDatas = profileDataMap.get(phoneNumber);

                        // The current group is already rejected, so its remaining members are
                        // ignored.
                        if (isProblem && (lastMediaId == mediaId)) {
                            AppLog.warn("Some members are deleted in the group.", "RecentContactProviderReceiver");
                            continue;
                        }

                        ProfileData groupData = null;
                        if (profileDatas != null) {
                            for (ProfileData data : profileDatas) {
                                // A member is accepted only when the row's lookup_uris value
                                // equals the contact id of one of that number's phone rows.
                                if (data.getContactId().equals(lookupUri)) {
                                    groupData = data;
                                    break;
                                }
                            }

                            // If members of this group were already collected, its name and photo
                            // lists are removed and the index steps back, so the next group reuses
                            // the slot; the id entries are overwritten when the slot opens again.
                            if (groupData == null) {
                                AppLog.warn("Can't found recent contact for  " + phoneNumber, "RecentContactProviderReceiver");

                                isProblem = true;
                                // Same removal as above for a number with no contact rows at all.
                                if (lastMediaId == mediaId) {
                                    if (groupCount >= 0) {
                                        nameLists.remove(groupCount);
                                        photoUrilists.remove(groupCount);
                                        groupCount--;
                                    }
                                }
                                // Recording the media id lets the check at the top of the loop
                                // skip the rest of this group.
                                lastMediaId = mediaId;
                                continue;
                            }
                        } else {
                            AppLog.warn("getRecentContacts : profileDataList = null, phoneNumber = [ "
                                    + phoneNumber + " ], lookupUri = [ " + lookupUri + " ]", "RecentContactProviderReceiver");

                            isProblem = true;
                            if (lastMediaId == mediaId) {
                                if (groupCount >= 0) {
                                    nameLists.remove(groupCount);
                                    photoUrilists.remove(groupCount);
                                    groupCount--;
                                }
                            }
                            lastMediaId = mediaId;
                            continue;
                        }

                        // First matched member of a new group: open a slot, reset the problem flag
                        // and store this member's contact id as the group's id.
                        if (lastMediaId != mediaId) {
                            groupCount++;
                            isProblem = false;

                            // Only ten slots exist; reaching an eleventh group ends the walk.
                            if (groupCount < 10) {
                                nameLists.add(new ArrayList<String>());
                                photoUrilists.add(new ArrayList<Uri>());
                                dataid_array[groupCount] = "";
                            } else {
                                break;
                            }
                            try {
                                // A contact id that is not a number ends the walk; the slot just
                                // opened keeps one empty name and a null photo, so both lists stay
                                // the same size.
                                contactId_array[groupCount] = Long.parseLong(groupData.getContactId());
                            } catch (NumberFormatException e) {
                                AppLog.warn("parseLong fail," + e, "RecentContactProviderReceiver");
                                dbcursor.close();

                                nameLists.get(groupCount).add("");

                                photoUrilists.get(groupCount).add(null);
                                break;
                            }

                            String name_display = groupData.getDisplayName();

                            // The slot was reset to an empty string above, so the first member
                            // gives for example 12; before later members append theirs.
                            dataid_array[groupCount] +=
                                    groupData.getId()
                                            + dataIdxDiv;

                            nameLists.get(groupCount).add(name_display);

                            // The photo URI is the contact URI plus the photo directory; for
                            // contact 7 it ends in contacts/7/photo.
                            Uri person = ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    contactId_array[groupCount]);
                            Uri photoUri = Uri.withAppendedPath(person,
                                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                            photoUrilists.get(groupCount).add(photoUri);

                            lastMediaId = mediaId;
                        } else {
                            Long contact_id = null;
                            try {
                                contact_id = Long.parseLong(groupData.getContactId());
                            } catch (NumberFormatException e) {
                                AppLog.warn("parseLong fail," + e, "RecentContactProviderReceiver");
                                dbcursor.close();
                                break;
                            }
                            String name_display = groupData.getDisplayName();

                            nameLists.get(groupCount).add(name_display);

                            Uri person = ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    contact_id);
                            Uri photoUri = Uri.withAppendedPath(person,
                                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                            photoUrilists.get(groupCount).add(photoUri);

                            dataid_array[groupCount] +=
                                    groupData.getId()
                                            + dataIdxDiv;
                        }

                    } while (dbcursor.moveToNext());

                }
                dbcursor.close();
            }

            // Slots are visited in order, so index 0 is always the newest group that survived
            // matching.
            for (int groupIndex = 0; groupIndex < 10; groupIndex++) {
                int cngroupListSize = 0;
                if (groupIndex < nameLists.size()) {
                    cngroupListSize = nameLists.get(groupIndex).size();
                }

                // Slots beyond the collected groups, or groups with no names, get no extras.
                if (cngroupListSize == 0) {
                    continue;
                }

                try {
                    // The first member's name is sent on its own as well as in the full list.
                    intent.putExtra(groupNamesKey + groupIndex, nameLists.get(groupIndex).get(0));
                    intent.putExtra(groupNameListKey + groupIndex, nameLists.get(groupIndex));
                    intent.putExtra(groupContactIdsKey + groupIndex,
                            contactId_array[groupIndex]);
                    // The data id string keeps its trailing separator, so a two-member group sends
                    // 12;34;.
                    intent.putExtra(groupDataIdsKey + groupIndex, dataid_array[groupIndex]);
                    intent.putExtra(groupCountKey + groupIndex, cngroupListSize);

                } catch (ArrayIndexOutOfBoundsException e) {
                    AppLog.error("Error while accessing recent contact list: " + e, "RecentContactProviderReceiver");
                }

                // The thumbnail pairs each name with a photo, so a group whose lists differ in
                // size keeps its text extras but gets no image.
                if (nameLists.get(groupIndex).size() != photoUrilists.get(groupIndex).size()) {
                    AppLog.warn("ERROR: Something wrong has happened while accessing the Recent contact info",
                            "RecentContactProviderReceiver");
                    continue;
                }

                // Builds one composite image from the member photos, passing the names alongside;
                // a null result means no thumbnail extra for this group.
                Bitmap bitmap = BitmapHelper.createGroupImage(context, photoUrilists.get(groupIndex),
                        nameLists.get(groupIndex), 0);
                if (bitmap == null) {
                    continue;
                }
                // The image travels as a byte array because the extra is read by another app
                // through the broadcast.
                byte[] imageData = GroupThumbnailBuilder.toByteArray(bitmap);

                if (imageData != null) {
                    intent.putExtra(groupThumbnailKey + groupIndex, imageData);
                }
            }
        }
    }
}
