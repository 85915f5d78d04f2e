/*
 * Supplies direct-share targets to the system chooser, one per contact group returned by
 * ContactLoader. onCreate starts LoadTargetsTask on the shared executor, which builds the targets
 * in the background and publishes them to the static cachedTargets. If that task has not finished
 * when onGetChooserTargets is called, the method cancels it and builds the list on the calling
 * thread instead; each cached TargetInfo is then wrapped in a ChooserTarget aimed at the matched
 * activity. Every build also queues UpdateProfilesTask, which regenerates group thumbnails and
 * batch-writes the changed ones to the profile group table through contentOperator.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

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

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.contact.ContactGroup;
import com.samsung.android.app.simplesharing.linksharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.executor.ExecutorHolder;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.settings.ContactLoader;
import com.samsung.android.app.simplesharing.linksharing.view.ThumbnailFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareChooserTargetService extends ChooserTargetService {
    public static final String TAG = ShareChooserTargetService.class.getSimpleName();
    /**
     * Static, so it outlives one service instance; it is written only by the rebuild in
     * onGetChooserTargets and by LoadTargetsTask.storeTargets.
     */
    private static ArrayList<TargetInfo> cachedTargets;
    private static LoadTargetsTask loadTask;
    /**
     * Used by UpdateProfilesTask to apply its batch update, so it must exist before any build
     * queues that task.
     */
    private ContentQueryHandler contentOperator;

    @Override
    public void onCreate() {
        AppLog.info("onCreate: ShareChooserTargetService", TAG);
        // Created before the load task starts, because the build that task runs queues
        // UpdateProfilesTask, which reads this field.
        contentOperator = new ContentQueryHandler(getContentResolver()) {
        };

        loadTask = new LoadTargetsTask(this);
        loadTask.executeOnExecutor(ExecutorHolder.getInstance().getExecutor());
    }

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {
        // A load that is still pending or running is abandoned: after cancel, AsyncTask skips
        // onPostExecute, so the late result cannot overwrite the list built below.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            AppLog.info("Cancel Async task and perform on main thread", TAG);
            loadTask.cancel(true);
            cachedTargets = null;
        }
        // Once the cache is set, later calls reuse it without rebuilding.
        if (cachedTargets == null) {
            cachedTargets = buildRecentTargets(this);
        }
        ArrayList<ChooserTarget> targets = new ArrayList<>();
        // The label, icon, score and extras come from the cache; only the component is taken from
        // this call.
        for (int i = 0; i < cachedTargets.size(); i++) {
            targets.add(new ChooserTarget(
                    cachedTargets.get(i).label,
                    cachedTargets.get(i).icon,
                    cachedTargets.get(i).score,
                    targetActivityName,
                    cachedTargets.get(i).extras));
        }
        return targets;
    }

    /**
     * Input for one thumbnail refresh: the group id, its members' photo URIs and names in profile
     * order, and the stored group image (possibly null) to compare against.
     */
    class GroupData {
        long groupId;
        ArrayList<Uri> contactUris;
        ArrayList<String> contactNames;
        Bitmap groupImage;
    }

    /**
     * For each group, regenerates the thumbnail from the member photos and names. Only images that
     * differ from the stored one are queued as updates on the row whose media_id matches. All
     * updates go out in one batch.
     */
    class UpdateProfilesTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ArrayList<GroupData> groups;

        public UpdateProfilesTask(Context context, ArrayList<GroupData> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (GroupData group : groups) {
                Bitmap bitmap = ThumbnailFactory.create(context,
                        group.contactUris, group.contactNames, 0);
                // Bitmap.sameAs returns false for a null argument, so a group without a stored
                // image is always written when a thumbnail is produced.
                if (bitmap != null && !bitmap.sameAs(group.groupImage)) {
                    AppLog.info("Updating profile for: " + group.groupId, TAG);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] data = stream.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put("media_id", group.groupId);
                    values.put("group_image", data);
                    operations.add(ContentProviderOperation.newUpdate(MediaContract.ProfileGroup.CONTENT_URI)
                            .withValues(values)
                            .withSelection("media_id = ?", new String[]{String.valueOf(group.groupId)})
                            .build());
                }
            }
            // No batch is sent when nothing changed. An SQLiteException is logged and swallowed,
            // leaving the old images in place.
            if (operations.size() > 0) {
                try {
                    contentOperator.applyBatch(1, null, "com.samsung.android.app.simplesharing", operations);
                } catch (SQLiteException e) {
                    AppLog.warn("sql lite exception, StoreRecentContact is failed", TAG);
                }
            }
            return null;
        }
    }


    /**
     * Holds the values that onGetChooserTargets copies into each ChooserTarget.
     */
    class TargetInfo {
        String label;
        Icon icon;
        float score;
        Bundle extras;
    }

    /**
     * Ranks groups in the order ContactLoader returns them and stops after five. Each target gets
     * a comma-joined label, a score that falls with rank, an icon, and extras that carry recipient
     * data ids and per-profile result strings.
     */
    private ArrayList<TargetInfo> buildRecentTargets(Context context) {
        long time = System.currentTimeMillis();
        ArrayList<TargetInfo> targets = new ArrayList<>();
        ArrayList<GroupData> groups = new ArrayList<>();

        ArrayList<ContactGroup> contactGroups = ContactLoader.loadContactGroups(context, false);

        int numberOfTargets = 0;
        if (contactGroups != null) {
            for (ContactGroup contactGroup: contactGroups) {
                // Caps the list at five targets; scores below depend on this limit.
                if (numberOfTargets >= 5) break;

                ArrayList<ProfileData> profiles = contactGroup.getProfiles();
                ArrayList<Uri> contactUris = new ArrayList<>();
                ArrayList<String> contactNames = new ArrayList<>();
                ArrayList<String> resultData = new ArrayList<>();

                String targetLabel = "";
                String targetIds = "";
                String name = "";

                // Builds a ";"-joined list of data ids, a ", "-joined list of names, and one
                // "contactId;address;addressType;dataId;" entry per profile.
                for (ProfileData profile : profiles) {
                    contactUris.add(profile.getPhotoUri());
                    contactNames.add(profile.getName());
                    targetIds += profile.getDataId() + ";";
                    name    += profile.getName() + ", ";
                    resultData.add(profile.getContactId() + ";" + profile.getAddress() + ";" + profile.getAddressType() + ";" + profile.getDataId() + ";");
                }

                // Strips the trailing separator. Names "Ann" and "Bo" give "Ann, Bo, ", which
                // becomes "Ann, Bo". Ids 12 and 34 give "12;34;", which becomes "12;34".
                targetLabel = name.substring(0, name.length() - 2);
                targetIds = targetIds.substring(0, targetIds.length() - 1);

                TargetInfo target = new TargetInfo();

                target.label = targetLabel;
                // Scores descend with rank: 0.2 × (5 − 0) = 1.0 for the first target, then 0.8,
                // 0.6 and 0.4, down to 0.2 for the fifth.
                target.score = 0.2f * (5 - numberOfTargets);
                Bitmap groupImage;

                // A generated thumbnail is used only for the icon. GroupData keeps the stored
                // image, so UpdateProfilesTask regenerates the thumbnail and persists it.
                if (contactGroup.getGroupImage() != null) {
                    groupImage = contactGroup.getGroupImage();
                } else {
                    groupImage = ThumbnailFactory.create(context, contactUris, contactNames, 0);
                }
                target.icon = Icon.createWithBitmap(groupImage);
                target.extras = new Bundle();
                target.extras.putString("recipientdataids", targetIds);
                target.extras.putStringArrayList("direct_share_result", resultData);

                targets.add(target);
                numberOfTargets++;


                // Records what UpdateProfilesTask needs to refresh this group's stored image.
                GroupData data = new GroupData();
                data.groupId = contactGroup.getGroupId();
                data.groupImage = contactGroup.getGroupImage();
                data.contactNames = contactNames;
                data.contactUris = contactUris;
                groups.add(data);
            }
            AppLog.info("Time taken to create recent groups: " + (System.currentTimeMillis() - time) + ", Number of groups: " + numberOfTargets, TAG);
            // Runs after every build, from either caller, but only when ContactLoader returned a
            // non-null list.
            new UpdateProfilesTask(this, groups).executeOnExecutor(ExecutorHolder.getInstance().getExecutor());
        }
        return targets;
    }


    /**
     * Runs buildRecentTargets off the main thread; onPostExecute then stores the result in the
     * static cache on the main thread.
     */
    class LoadTargetsTask extends AsyncTask<Void, Void, ArrayList<TargetInfo>> {
        private Context context;
        public LoadTargetsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<TargetInfo> doInBackground(Void... params) {
            return loadTargets(params);
        }

        @Override
        protected void onPostExecute(ArrayList<TargetInfo> result) {
            storeTargets(result);
        }

        protected ArrayList<TargetInfo> loadTargets(Void... params) {
            return buildRecentTargets(context);
        }

        protected void storeTargets(ArrayList<TargetInfo> result) {
            // Not reached if onGetChooserTargets cancelled the task first.
            cachedTargets = result;
        }
    }
}
