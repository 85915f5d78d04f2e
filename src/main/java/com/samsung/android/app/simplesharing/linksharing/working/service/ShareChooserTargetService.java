/*
 * Supplies direct-share targets for the system share sheet, one per recent contact group and at
 * most five. onCreate starts a ProfileLoadTask on the shared image executor that builds the
 * entries and stores them in the static cachedTargets when it finishes. onGetChooserTargets reuses
 * that cache, or cancels an unfinished load and builds the entries on the calling thread. Every
 * build also starts a ProfileImageUpdater, which redraws each group's composite image and writes
 * the changed ones back to the groups table in one batch through contactStore.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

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

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroup;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.image.BitmapHelper;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageTaskExecutor;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.database.ContentQueryHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareChooserTargetService extends ChooserTargetService
{

    public static final String TAG = ShareChooserTargetService.class.getSimpleName();
    /**
     * Static, so each onCreate replaces it; onGetChooserTargets reads its status to decide whether
     * cachedTargets can be trusted.
     */
    private static ProfileLoadTask loadTask;
    /**
     * Null means not built yet, or dropped after a cancelled load; it is filled either by
     * ProfileLoadTask.onPostExecute or lazily by onGetChooserTargets.
     */
    private static ArrayList<ChooserEntry> cachedTargets;
    /**
     * Set in onCreate and used by ProfileImageUpdater for the batch write, so any build must
     * happen after onCreate.
     */
    private ContentQueryHandler contactStore;


    @Override
    public void onCreate()
    {
        Logger.debug("onCreate: ShareChooserTargetService", TAG);
        contactStore = new ContentQueryHandler(getContentResolver())
        {
        };
        // Starting the load at creation lets the first onGetChooserTargets call usually find
        // finished results instead of building on its own thread.
        loadTask = new ProfileLoadTask(this);
        loadTask.executeOnExecutor(ImageTaskExecutor.getInstance().getExecutor());
    }

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName componentName, IntentFilter intentFilter)
    {
        // If the background load is still running, cancel it and build the targets here
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            Logger.debug("Cancel Async task and perform on main thread", TAG);
            // A cancelled AsyncTask never runs onPostExecute, so the abandoned load cannot
            // overwrite the cache later; clearing cachedTargets forces the rebuild below.
            loadTask.cancel(true);
            cachedTargets = null;
        }

        // After a finished load the cache is reused as is, so later calls show the groups as they
        // were when it was built.
        if (cachedTargets == null)
        {
            cachedTargets = buildRecentTargets(this);
        }
        ArrayList<ChooserTarget> targets = new ArrayList<>();

        for (int i = 0; i < cachedTargets.size(); i++)
        {
            // ChooserEntry keeps everything except the target component, which is only known here;
            // each cached entry is paired with the componentName passed in.
            targets.add(new ChooserTarget(cachedTargets.get(i).label, cachedTargets.get(i).icon, cachedTargets.get(i).rank, componentName, cachedTargets.get(i).extras));
        }

        return targets;
    }

    /**
     * Reads the recent groups and turns the first five into entries in list order. Each entry gets
     * a comma-joined label, a rank, an icon and extras carrying recipient data. The same pass also
     * collects a RecentGroup for each entry so the images can be refreshed in the background.
     */
    private ArrayList<ChooserEntry> buildRecentTargets(Context context)
    {
        long timeNow = System.currentTimeMillis();
        ArrayList<ChooserEntry> choosers = new ArrayList<>();
        ArrayList<RecentGroup> recentGroups = new ArrayList<>();
        ArrayList<ContactGroup> data = ContactGroupProvider.getRecentGroups(context, false);
        if (data != null)
        {
            int index = 0;
            for (ContactGroup group : data)
            {
                // Caps the targets at five, which keeps the rank formula below positive.
                if (index >= 5)
                {
                    break;
                }
                ArrayList<ProfileData> groupRecipients = group.getProfiles();
                ArrayList<Uri> contactPhotoUris = new ArrayList<>();
                ArrayList<String> contactNames = new ArrayList<>();
                String groupId = "";
                ArrayList<String> recipients = new ArrayList<>();
                String names = "";
                for (ProfileData pData : groupRecipients)
                {
                    contactPhotoUris.add(pData.getThumbnailUri());
                    contactNames.add(pData.getDisplayName());
                    // Profile ids accumulate with a trailing separator, e.g. ids 11 and 12 give
                    // "11;12;", which is trimmed to "11;12" below.
                    groupId = groupId + pData.getId() + ";";
                    names = names + pData.getDisplayName() + ", ";
                    // Each recipient is encoded as "contactId;number;type;id;", and here the
                    // trailing semicolon is kept.
                    StringBuilder builder = new StringBuilder();
                    builder.append(pData.getContactId());
                    builder.append(";");
                    builder.append(pData.getNumber());
                    builder.append(";");
                    builder.append(pData.getType());
                    builder.append(";");
                    builder.append(pData.getId());
                    builder.append(";");
                    recipients.add(builder.toString());
                }
                // Drops the trailing ", " and ";". This needs at least one profile per group,
                // since with none the end index is negative.
                names = names.substring(0, names.length() - 2);
                String recipientIds = groupId.substring(0, groupId.length() - 1);
                ChooserEntry entry = new ChooserEntry();
                entry.label = names;
                // Rank falls linearly with list position: index 0 gives 5 * 0.2 = 1.0, and index 4
                // gives 1 * 0.2 = 0.2.
                float rank = (float) (5 - index);
                entry.rank = rank * 0.2F;
                Bitmap photoBitmap = null;
                // A stored group image is preferred; otherwise one is composed from the members'
                // thumbnails and names.
                if (group.getGroupImage() != null)
                {
                    photoBitmap = group.getGroupImage();
                }
                else
                {
                    photoBitmap = BitmapHelper.createGroupImage(context, contactPhotoUris, contactNames, 0);
                }
                entry.icon = Icon.createWithBitmap(photoBitmap);

                // ChooserTarget extras travel in the intent sent to the chosen component, so these
                // keys carry the recipients of the picked group.
                entry.extras = new Bundle();
                entry.extras.putString("recipientdataids", recipientIds);
                entry.extras.putStringArrayList("direct_share_result", recipients);
                choosers.add(entry);
                RecentGroup recentGroup = new RecentGroup();
                recentGroup.groupId = group.getMediaId();
                // Keeps the stored image, which may be null, next to its sources so the updater
                // can tell whether a regenerated image differs.
                recentGroup.photo = group.getGroupImage();
                recentGroup.names = contactNames;
                recentGroup.photoUris = contactPhotoUris;
                recentGroups.add(recentGroup);
                index++;
            }
            Logger.debug("Time taken to create recent groups: " + (System.currentTimeMillis() - timeNow) + ", Number of groups: " + index, TAG);
            // Runs after every build, including the one done on the calling thread in
            // onGetChooserTargets.
            ProfileImageUpdater imageUpdater = new ProfileImageUpdater(this, recentGroups);
            imageUpdater.executeOnExecutor(ImageTaskExecutor.getInstance().getExecutor());

        }

        return choosers;
    }

    class ChooserEntry
    {
        String label;
        Icon icon;
        float rank;
        Bundle extras;

    }

    /**
     * Builds the entries off the main thread; its result reaches the shared cache only through
     * onPostExecute.
     */
    class ProfileLoadTask extends AsyncTask<Void, Void, ArrayList<ChooserEntry>>
    {

        private Context context;

        public ProfileLoadTask(Context context)
        {
            this.context = context;
        }

        protected ArrayList<ChooserEntry> doInBackground(Void... unused)
        {
            return buildRecentTargets(context);
        }

        /**
         * Runs on the main thread and only if the task was not cancelled.
         */
        protected void onPostExecute(ArrayList<ChooserEntry> recentTargets)
        {
            // Save to Service
            storeTargets(recentTargets);
        }

        protected void storeTargets(ArrayList<ChooserEntry> targets)
        {
            cachedTargets = targets;
        }
    }

    class RecentGroup
    {
        long groupId;
        ArrayList<String> names;
        ArrayList<Uri> photoUris;
        Bitmap photo;
    }

    /**
     * Regenerates each recent group's composite image in the background and persists only the ones
     * that changed.
     */
    class ProfileImageUpdater extends AsyncTask<Void, Void, Void>
    {
        private Context context;
        private ArrayList<RecentGroup> groups;


        public ProfileImageUpdater(Context context, ArrayList<RecentGroup> groups)
        {
            this.context = context;
            this.groups = groups;
        }

        @Override
        protected Void doInBackground(Void... unused)
        {
            return updateProfiles();
        }

        /**
         * Builds one update operation per group whose fresh image differs, then applies them all
         * together. Bitmap.sameAs(null) returns false, so a group with no stored image is always
         * written. An image that fails to build (null) is skipped.
         */
        protected Void updateProfiles(Void... unused){
            ArrayList<ContentProviderOperation> bulkOperations = new ArrayList<>();
            for (RecentGroup group : groups){
                Bitmap updatedImage = BitmapHelper.createGroupImage(context, group.photoUris, group.names, 0);
                if (updatedImage != null && !updatedImage.sameAs(group.photo)){
                    Logger.debug("Updating profile for: " + group.groupId, TAG);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the stored bytes.
                    updatedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    ContentValues updateSetExpressions = new ContentValues();
                    updateSetExpressions.put("media_id", group.groupId);
                    updateSetExpressions.put("group_image", byteArray);

                    // The update matches rows on media_id and also rewrites media_id to the same
                    // value.
                    String whereQuery = "media_id = ?";
                    bulkOperations.add(ContentProviderOperation
                            .newUpdate(MediaContract.Groups.CONTENT_URI)
                            .withValues(updateSetExpressions)
                            .withSelection(whereQuery, new String[]{String.valueOf(group.groupId)})
                            .build());
                }
            }
            // Skips the call entirely when every image is unchanged.
            if (bulkOperations.size() > 0) {
                try {
                    // A SQLiteException is only logged, and that pass's updates are dropped.
                    contactStore.startApplyBatch(1, null, "com.samsung.android.app.simplesharing", bulkOperations);
                } catch (SQLiteException e) {
                    Logger.info("sql lite exception, StoreRecentContact is failed", TAG);
                }
            }
            return null;
        }

    }
}
