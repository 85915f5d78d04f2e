/*
 * Supplies direct-share targets for the Android share sheet from the recently used contact groups.
 * onCreate starts LoadTargetsTask on a shared executor to build the list in the background and
 * keep it in the static recentTargets. onGetChooserTargets uses that list, or, if the task has not
 * finished, cancels it and builds the list on the calling thread. Each build turns up to five
 * recent entries into labelled, scored targets with a group icon and extras naming the recipients,
 * then starts UpdateProfilesTask. That task re-renders each group image and writes back, in one
 * batch, only those that differ from the stored image.
 */
package com.samsung.android.app.simplesharing.service;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import com.samsung.android.app.simplesharing.common.AsyncContentHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contact.ContactEntry;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.executor.ExecutorProvider;
import com.samsung.android.app.simplesharing.util.ContactHelper;
import com.samsung.android.app.simplesharing.view.ContactThumbnailRenderer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareChooserTargetService extends ChooserTargetService {
    public static final String TAG = ShareChooserTargetService.class.getSimpleName();
    /**
     * Static, so the task started in onCreate is the one onGetChooserTargets checks and may
     * cancel.
     */
    private static LoadTargetsTask loadTask;
    /**
     * Static and shared between the background load and onGetChooserTargets; null means nothing is
     * built yet, and once set the list is reused by later calls.
     */
    private static ArrayList<ChooserTargetData> recentTargets;
    /**
     * Runs the batched group-image updates queued by UpdateProfilesTask; created in onCreate.
     */
    private AsyncContentHelper profileStore;

    /**
     * Holds everything a ChooserTarget needs except the component, so targets can be built before
     * the component is known.
     */
    class ChooserTargetData {
        Bundle extras;
        Icon icon;
        String label;
        float score;
    }

    // The following is array data class to contain recently used contact group information
    class ContactGroup {
        /**
         * Key used to find the row in the recent contacts table when a new group image is written.
         */
        long mediaId;
        /**
         * The stored group image, or null; UpdateProfilesTask compares a fresh render against it.
         */
        Bitmap image;
        ArrayList<String> names;
        ArrayList<Uri> uris;
    }

    /**
     * Builds the targets off the main thread. The result reaches recentTargets only through
     * onPostExecute, which AsyncTask skips once the task has been cancelled.
     */
    class LoadTargetsTask extends AsyncTask<Void,Void,ArrayList<ChooserTargetData>> {
        private Context context;

        public LoadTargetsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<ChooserTargetData> doInBackground(Void[] aVoid) {
            return loadTargets(aVoid);
        }

        @Override
        protected void onPostExecute(ArrayList<ChooserTargetData> chooserTargetDatas) {
            storeTargets(chooserTargetDatas);
        }

        protected ArrayList<ChooserTargetData> loadTargets(Void... params) {
            return buildChooserTargets(context);
        }

        protected void storeTargets(ArrayList<ChooserTargetData> loadedTargets) {
            // Runs on the main thread and replaces whatever list is cached.
            recentTargets = loadedTargets;
        }
    }

    /**
     * Brings stored group images up to date with the current contact photos and names, off the
     * main thread.
     */
    class UpdateProfilesTask extends AsyncTask<Void,Void,Void> {
        private Context context;
        private ArrayList<ContactGroup> groups;

        public UpdateProfilesTask(Context context, ArrayList<ContactGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        protected Void doInBackground(Void[] aVoid) {
            return updateProfiles(aVoid);
        }

        protected Void updateProfiles(Void... params) {
            ArrayList<ContentProviderOperation> arrayList = new ArrayList();
            for (ContactGroup group : this.groups) {
                Bitmap image = ContactThumbnailRenderer.createGroupImage(this.context, group.uris, group.names, 0);
                // A stored image of null never matches, so such groups are always written; an
                // identical render is skipped.
                if (image != null && !image.sameAs(group.image)) {
                    Logger.debug("Updating profile for: " + group.mediaId, ShareChooserTargetService.TAG);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG ignores the quality argument, so the stored bytes are lossless.
                    image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("media_id", Long.valueOf(group.mediaId));
                    contentValues.put("group_image", byteArray);
                    // One update per changed group, matched by media_id, so the whole set reaches
                    // the provider in a single batch.
                    arrayList.add(ContentProviderOperation
                            .newUpdate(RecentContactsContract.RecentContactsTable.CONTENT_URI).withValues(contentValues)
                            .withSelection("media_id = ?",new String[]{String.valueOf(group.mediaId)}).build());
                }
            }
            // Nothing is sent when every render matched its stored image.
            if (arrayList.size() > 0) {
                try {
                    // Token 1 with no cookie; the batch is applied under the app's provider
                    // authority.
                    ShareChooserTargetService.this.profileStore.startApplyBatch(1, null, "com.samsung.android.app.simplesharing", arrayList);
                } catch (SQLiteException e) {
                    Logger.info("sql lite exception, StoreRecentContact is failed", ShareChooserTargetService.TAG);
                }
            }
            return null;
        }
    }

    public void onCreate() {
        Logger.debug("onCreate: ShareChooserTargetService", TAG);
        // An empty anonymous subclass is enough, since only startApplyBatch is used.
        this.profileStore = new AsyncContentHelper(getContentResolver()) {
        };
        loadTask = new LoadTargetsTask(this);
        // Loading starts as soon as the service is created, so the first share-sheet query can
        // often use a list that is already built.
        loadTask.executeOnExecutor(ExecutorProvider.getInstance().getExecutor(), new Void[0]);
    }

    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName,
            IntentFilter matchedFilter) {
        // A task that is pending or running is cancelled and its result dropped, so the list is
        // rebuilt right here instead of waiting for it.
        if (!(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            Logger.debug("Cancel Async task and perform on main thread", TAG);
            loadTask.cancel(true);
            recentTargets = null;
        }
        if (recentTargets == null) {
            // Built on the calling thread, which also queues another UpdateProfilesTask.
            recentTargets = buildChooserTargets(this);
        }
        ArrayList<ChooserTarget> targets = new ArrayList();
        // Each cached entry becomes a ChooserTarget aimed at the activity the system asked about.
        for (int i = 0; i < recentTargets.size(); i++) {
            targets.add(new ChooserTarget(((ChooserTargetData) recentTargets.get(i)).label,
                    ((ChooserTargetData) recentTargets.get(i)).icon,
                    ((ChooserTargetData) recentTargets.get(i)).score, targetActivityName,
                    ((ChooserTargetData) recentTargets.get(i)).extras));
        }
        return targets;
    }

    private ArrayList<ChooserTargetData> buildChooserTargets(Context context) {
        ArrayList<ChooserTargetData> chooserTargets = new ArrayList();
        long startTime = System.currentTimeMillis();
        int index = 0;
        ArrayList<ContactGroup> contactGroups = new ArrayList();
        // A null result gives an empty list and starts no profile update.
        ArrayList<ContactEntry> contactEntries = ContactHelper.getRecentContacts(context, false);
        if (contactEntries == null) {
            return chooserTargets;
        }
        for (ContactEntry contactEntry : contactEntries) {
            // At most five groups are used, matching the five score steps computed below.
            if (index >= 5) {
                break;
            }
            ArrayList<ProfileData> profileDataList = contactEntry.getProfiles();
            ArrayList<Uri> imageUriList = new ArrayList();
            ArrayList<String> nameList = new ArrayList();
            ArrayList<String> directShareResults = new ArrayList<String>();
            String recipientDataIds = "";
            String targetName = "";
            // Gathers, per profile, the photo and name for the icon and the ids for the extras. An
            // entry needs at least one profile, because the trailing separators are cut off by
            // length below.
            for (ProfileData data : profileDataList) {
                imageUriList.add(data.getPhotoUri());
                nameList.add(data.getName());
                recipientDataIds = recipientDataIds + data.getDataId() + ";";
                targetName = targetName + data.getName() + ", ";

                // Each element has the form contactId;phone;type;dataId; and keeps the trailing
                // semicolon.
                directShareResults.add(
                          data.getContactId()
                        + ";" + data.getPhoneNumber()
                        + ";" + data.getPhoneType()
                        + ";" + data.getDataId()
                        + ";"
                );
            }
            // Drops the last ", " and ";": names Ann and Bo give "Ann, Bo", and data ids 12 and 34
            // give "12;34".
            String contactName = targetName.substring(0, targetName.length() - 2);
            String dataIds = recipientDataIds.substring(0, recipientDataIds.length() - 1);
            // The score is (5 - index) * 0.2, so indexes 0 to 4 give 1.0, 0.8, 0.6, 0.4 and 0.2.
            ChooserTargetData target = new ChooserTargetData();
            target.label = contactName;
            // More recent groups get a higher score
            target.score = ((float) (5 - index)) * 0.2f;
            // A stored group image is used as is; one is rendered here only when none is stored.
            Bitmap profileImage = contactEntry.getGroupImage() != null ? contactEntry.getGroupImage()
                    : ContactThumbnailRenderer.createGroupImage(context, imageUriList, nameList, 0);
            target.icon = Icon.createWithBitmap(profileImage);
            target.extras = new Bundle();
            target.extras.putString("recipientdataids", dataIds);
            target.extras.putStringArrayList("direct_share_result", directShareResults);
            chooserTargets.add(target);
            ContactGroup group = new ContactGroup();
            group.mediaId = contactEntry.getMediaId();
            // Keeps the stored image, not the one used for the icon, so UpdateProfilesTask can
            // tell whether the stored image is stale.
            group.image = contactEntry.getGroupImage();
            group.names = nameList;
            group.uris = imageUriList;
            contactGroups.add(group);
            index++;
        }
        Logger.debug("Time taken to create recent groups: " + (System.currentTimeMillis() - startTime)
                + ", Number of groups: " + index, TAG);
        // Started on every build, so stored images are refreshed each time targets are computed.
        new UpdateProfilesTask(this, contactGroups)
                .executeOnExecutor(ExecutorProvider.getInstance().getExecutor(), new Void[0]);
        return chooserTargets;
    }
}
