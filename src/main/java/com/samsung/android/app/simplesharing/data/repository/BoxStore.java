/*
 * Serves the domain layer's box interfaces from one Room database: box and content rows, progress
 * derived from download flags, a per-box cache work directory and local broadcasts on upload
 * results. Plain methods run at once on the caller's thread. The interface methods wrap the same
 * calls in Completable or Single, so their database work happens on subscription. Reads through
 * getBox turn a missing box into a StorageException, which reaches the subscriber as an error.
 */
package com.samsung.android.app.simplesharing.data.repository;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.domain.model.error.StorageException;
import com.samsung.android.app.simplesharing.domain.usecase.BoxRepository;
import com.samsung.android.app.simplesharing.domain.usecase.box.ContentListLoader;
import com.samsung.android.app.simplesharing.domain.usecase.box.PermissionChecker;
import com.samsung.android.app.simplesharing.domain.usecase.download.DeferredRepository;
import com.samsung.android.app.simplesharing.domain.usecase.notification.UploadNotifier;
import com.samsung.android.app.simplesharing.domain.usecase.task.UploadCleaner;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The boxes and their files in the app's store (the Room database).
 */
@Singleton
public class BoxStore implements com.samsung.android.app.simplesharing.domain.usecase.status.StatusRepository,
        com.samsung.android.app.simplesharing.domain.usecase.box.StatusRepository,
        com.samsung.android.app.simplesharing.domain.usecase.transfer.ProgressSource,
        com.samsung.android.app.simplesharing.domain.usecase.task.ProgressSource,
        com.samsung.android.app.simplesharing.domain.usecase.file.FileListRepository,
        DeferredRepository, ContentListLoader, PermissionChecker, UploadCleaner, BoxRepository, UploadNotifier {
    /**
     * Action sent by notifyBox, with the extras boxId (long) and success (boolean).
     */
    public static final String ACTION_BOX_UPDATED = "com.samsung.android.app.simplesharing.action.BOX_UPDATED";
    private static final String TAG = "BoxStore";

    private final Context context;
    private final LinkShareDatabase database;

    @Inject
    public BoxStore(Context context, LinkShareDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * An absent row becomes a RESOURCE_NOT_FOUND StorageException, so callers never get a null
     * box.
     */
    public BoxEntity getBox(long boxId) throws StorageException {
        BoxEntity box = database.getBoxDao().getBox(boxId);
        if (box == null) {
            throw new StorageException(StorageException.StorageErrorCode.RESOURCE_NOT_FOUND, "no box " + boxId);
        }
        return box;
    }

    public List<BoxEntity> getBoxes() {
        return database.getBoxDao().getBoxes();
    }

    public List<BoxEntity> getBoxes(LinkStatus status) {
        return database.getBoxDao().getBoxesByStatus(status.getValue());
    }

    public List<ContentEntity> getContents(long boxId) {
        return database.getContentDao().getContents(boxId);
    }

    /**
     * Inserts the box and its files in one transaction, so all rows are stored or none. Each
     * content's boxId is overwritten with the new id. The array holds the id because the lambda
     * may capture only effectively final locals.
     */
    public long addBox(BoxEntity box, List<ContentEntity> contents) {
        long[] id = new long[1];
        database.runInTransaction(() -> {
            id[0] = database.getBoxDao().insert(box);
            for (ContentEntity content : contents) {
                content.boxId = id[0];
                database.getContentDao().insert(content);
            }
        });
        return id[0];
    }

    public void setLink(long boxId, String linkId, String url, long expireTime) {
        database.getBoxDao().updateLink(boxId, linkId, url, expireTime);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Any failure, including a null stream or an unparsable uri, becomes RESOURCE_NOT_FOUND. The
     * caller must close the returned stream.
     */
    public InputStream openLocal(ContentEntity content) throws StorageException {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(content.localUri));
            if (in == null) {
                throw new IOException("no stream");
            }
            return in;
        } catch (Exception e) {
            throw new StorageException(StorageException.StorageErrorCode.RESOURCE_NOT_FOUND, "cannot read " + content.localUri);
        }
    }

    public void setDownloaded(long contentId) {
        database.getContentDao().setDownloaded(contentId, true);
    }

    /** The content now lies in file (a downloaded file). */
    public void setLocalFile(ContentEntity content, File file) {
        // Stores a file: uri and writes the whole entity back through the content DAO's insert.
        content.localUri = Uri.fromFile(file).toString();
        database.getContentDao().insert(content);
    }

    /** Deletes the expired boxes: received ones only, or sent ones too. */
    public int deleteExpired(boolean sentToo) {
        // The DAO deletes boxes whose type is at or above the value passed; now is wall-clock
        // milliseconds.
        return database.getBoxDao().deleteExpired(System.currentTimeMillis(),
                sentToo ? EntityTypes.BoxType.SENT.getValue() : EntityTypes.BoxType.RECEIVED.getValue());
    }

    @Override
    public Completable updateStatus(long boxId, LinkStatus status) {
        return Completable.fromAction(() -> database.getBoxDao().updateStatus(boxId, status.getValue()));
    }

    @Override
    public Completable setError(long boxId, Throwable throwable) {
        // Logs the throwable and marks the box ERROR; the throwable itself is not stored.
        return Completable.fromAction(() -> {
            Logger.warn(TAG, "box " + boxId + " failed: " + throwable);
            database.getBoxDao().updateStatus(boxId, LinkStatus.ERROR.getValue());
        });
    }

    @Override
    public Completable updateError(long boxId, Throwable throwable) {
        return setError(boxId, throwable);
    }

    /** Percent of the box's files (or of the given ones) already downloaded. */
    private int progress(long boxId, List<Long> contentIds) {
        // A null contentIds counts every file of the box. Otherwise only the listed ids count, and
        // listed ids outside the box are ignored.
        List<ContentEntity> contents = getContents(boxId).stream()
                .filter(c -> contentIds == null || contentIds.contains(c.id))
                .collect(Collectors.toList());
        if (contents.isEmpty()) {
            return 0;
        }
        // Percent rounded down: 2 of 3 downloaded gives 200 / 3 = 66. No files gives 0 and avoids
        // division by zero.
        return (int) (contents.stream().filter(c -> c.isDownloaded).count() * 100 / contents.size());
    }

    @Override
    public Single<Integer> pause(long boxId) {
        // getBox runs first, so an unknown box fails the Single; the value is the box's current
        // download percent.
        return Single.fromCallable(() -> progress(getBox(boxId).id, null));
    }

    @Override
    public Single<Integer> deferContents(long boxId, List<Long> contentIds) {
        return Single.fromCallable(() -> progress(getBox(boxId).id, contentIds));
    }

    @Override
    public Single<Integer> prepare(long boxId) {
        return Single.fromCallable(() -> progress(getBox(boxId).id, null));
    }

    @Override
    public Single<EntityTypes> load(long boxId) {
        return Single.fromCallable(() -> {
            List<ContentEntity> contents = getContents(getBox(boxId).id);
            return new EntityTypes(boxId, contents.size(),
                    contents.stream().map(c -> c.fileName).collect(Collectors.joining(", ")));
        });
    }

    @Override
    public Single<Boolean> check(long boxId, String packageName) {
        return Single.fromCallable(() -> {
            // Opens and closes each file's local stream. The first unreadable file fails the
            // Single with StorageException; otherwise the result is true.
            for (ContentEntity content : getContents(getBox(boxId).id)) {
                try (InputStream in = openLocal(content)) {
                    Logger.d(TAG, packageName + " reads " + content.fileName);
                }
            }
            return true;
        });
    }

    @Override
    public Completable clean(long boxId) {
        return Completable.fromAction(() -> deleteAll(getWorkDir(boxId)));
    }

    /** Where the transfers of a box keep their unfinished files. */
    public File getWorkDir(long boxId) {
        return new File(context.getCacheDir(), "box_" + boxId);
    }

    /**
     * Deletes depth-first, children before their directory, because a non-empty directory cannot
     * be deleted. listFiles returns null for plain files and missing paths, which ends the
     * recursion; delete results are ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    @Override
    public Completable updateBox(long boxId) {
        // Only reads the box, so the Completable fails when the box is missing and completes
        // otherwise.
        return Completable.fromAction(() -> getBox(boxId));
    }

    @Override
    public Completable onUploadFinished(long boxId) {
        return Completable.fromAction(() -> notifyBox(boxId, true));
    }

    @Override
    public Completable onUploadFailed(long boxId) {
        return Completable.fromAction(() -> notifyBox(boxId, false));
    }

    private void notifyBox(long boxId, boolean success) {
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BOX_UPDATED)
                .putExtra("boxId", boxId).putExtra("success", success));
    }
}
