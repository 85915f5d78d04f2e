/*
 * Carries boxes between this device and the link-sharing server over HttpURLConnection, with Gson
 * for JSON bodies. Sending runs in steps: bind pairs the box id with the server address, upload
 * asks the server for a link and records it in BoxStore, and observeProgress PUTs each file under
 * the box's link id. Receiving runs fetchContents to list a link's files, trackProgress to fetch
 * each one into the box's work directory, and downloadFiles to move them into the download folder.
 * Every request goes through exchange, which adds the access token only for the configured server
 * and turns failures into TransferException.
 */
package com.samsung.android.app.simplesharing.data.source.remote;

import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.FileIndex;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.model.error.StorageException;
import com.samsung.android.app.simplesharing.domain.model.error.TransferException;
import com.samsung.android.app.simplesharing.domain.usecase.BoxUploader;
import com.samsung.android.app.simplesharing.domain.usecase.SessionBinder;
import com.samsung.android.app.simplesharing.domain.usecase.download.DownloadRepository;
import com.samsung.android.app.simplesharing.domain.usecase.download.FileRepository;
import com.samsung.android.app.simplesharing.domain.usecase.task.UploadLimiter;
import com.samsung.android.app.simplesharing.domain.usecase.transfer.SendToPcRepository;
import com.samsung.android.app.simplesharing.linksharing.working.service.ServiceWorkHandler;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Exchanges boxes with the link-sharing server (its address is the {@code server_url} setting):
 * creates links, sends (with their names) and fetches their files, lists a received link's files,
 * sends files to the user's PC.
 */
@Singleton
public class TransferClient implements SessionBinder, BoxUploader, UploadLimiter, DownloadRepository,
        FileRepository, SendToPcRepository {
    /**
     * Source of boxes, their files, the work directory and local file records; every operation
     * reads and writes box state through it.
     */
    private final BoxStore boxStore;
    /**
     * Gives the server address, access token and chosen storage, read on each call, so a changed
     * setting applies to the next request.
     */
    private final SettingsStore settings;
    /**
     * One instance serves every request; Gson can be shared across threads.
     */
    private final Gson gson = new Gson();

    @Inject
    public TransferClient(BoxStore boxStore, SettingsStore settings) {
        this.boxStore = boxStore;
        this.settings = settings;
    }

    @Override
    public Single<Pair<Long, String>> bind(long boxId) {
        // Runs when subscribed: the box must exist, and its id plus the current server address
        // make the session that upload later takes as its second part.
        return Single.fromCallable(() -> Pair.create(boxStore.getBox(boxId).id, settings.getServerUrl()));
    }

    @Override
    public Completable upload(Pair<Boolean, Pair<Long, String>> permittedSession) {
        return Completable.fromAction(() -> {
            // Only the session's second part is read: the box id and the server address that bind
            // captured.
            long boxId = permittedSession.second.first;
            BoxEntity box = boxStore.getBox(boxId);
            JsonObject request = new JsonObject();
            // Tells the server the box's file count and total size before any file is sent.
            request.addProperty("totalContentsCount", box.contentCount);
            request.addProperty("totalContentsSize", box.size);
            // The reply must be a JSON object with linkId, linkUrl and expiredTime; if a field is
            // missing, get returns null and the Completable fails.
            JsonObject link = gson.fromJson(new String(exchange("POST", permittedSession.second.second + "/links",
                    gson.toJson(request).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), JsonObject.class);
            boxStore.setLink(boxId, link.get("linkId").getAsString(), link.get("linkUrl").getAsString(),
                    link.get("expiredTime").getAsLong());
        });
    }

    @Override
    public Observable<Integer> observeProgress(long boxId) {
        // Each subscription reads and sends every file again, in getContents order; the index i
        // becomes the file's slot under the link.
        return Observable.create(emitter -> {
            BoxEntity box = boxStore.getBox(boxId);
            List<ContentEntity> contents = boxStore.getContents(boxId);
            for (int i = 0; i < contents.size(); i++) {
                byte[] data;
                // The whole file is held in memory, since exchange takes a byte array.
                try (InputStream in = boxStore.openLocal(contents.get(i))) {
                    data = readAll(in);
                }
                exchange("PUT", settings.getServerUrl() + "/links/" + box.linkId + "/files/" + i, data, contents.get(i).fileName);
                // Percent of files sent, not of bytes: with 3 files it emits 33, 66, then 100 by
                // integer division. A box with no files just completes.
                emitter.onNext((i + 1) * 100 / contents.size());
            }
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> trackProgress(long boxId) {
        return Observable.create(emitter -> {
            BoxEntity box = boxStore.getBox(boxId);
            List<ContentEntity> contents = boxStore.getContents(boxId);
            File workDir = boxStore.getWorkDir(boxId);
            // Creates the work directory when it is absent and leaves it as it is when it exists.
            workDir.mkdirs();
            for (int i = 0; i < contents.size(); i++) {
                ContentEntity content = contents.get(i);
                // Files already marked downloaded are not fetched again, so a new subscription
                // after a failure picks up the rest, yet they still count in the progress.
                if (!content.isDownloaded) {
                    // An address the server listed wins; otherwise the file is fetched by position
                    // under the link, e.g. index 2 gives box.url + "/files/2".
                    String url = content.remoteUri != null ? content.remoteUri : box.url + "/files/" + i;
                    // Named by content id so downloadFiles can find it without the original name;
                    // a file left from an earlier attempt is overwritten.
                    try (OutputStream out = new FileOutputStream(new File(workDir, String.valueOf(content.id)))) {
                        out.write(exchange("GET", url, null));
                    }
                    // Marked only after the bytes are written; a failed request leaves the flag
                    // clear and ends the stream with the error.
                    boxStore.setDownloaded(content.id);
                }
                emitter.onNext((i + 1) * 100 / contents.size());
            }
            emitter.onComplete();
        });
    }

    @Override
    public Completable downloadFiles(long boxId) {
        return Completable.fromAction(() -> {
            File workDir = boxStore.getWorkDir(boxId);
            // Nothing was fetched for this box, so the call completes without error.
            if (!workDir.isDirectory()) {
                return;
            }
            File target = getDownloadDir();
            // Goes on only with an existing directory or one created now.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new StorageException(StorageException.StorageErrorCode.STORAGE_NO_SPACE, "cannot write " + target);
            }
            for (ContentEntity content : boxStore.getContents(boxId)) {
                File file = new File(workDir, String.valueOf(content.id));
                // Files that trackProgress did not fetch are skipped.
                if (!file.exists()) {
                    continue;
                }
                File moved = ServiceWorkHandler.freeFile(target, content.fileName);
                // renameTo fails when the work directory and target are on different volumes, e.g.
                // when the target is the SD card; then the bytes are copied and the work copy
                // deleted.
                if (!file.renameTo(moved)) {
                    try {
                        Files.copy(file.toPath(), moved.toPath());
                    } catch (IOException e) {
                        throw new StorageException(StorageException.StorageErrorCode.STORAGE_NO_SPACE, "cannot move " + file);
                    }
                    file.delete();
                }
                // Each file's new location is recorded as soon as it moves, so after a failure the
                // earlier files keep their new paths and the later ones stay in the work
                // directory.
                boxStore.setLocalFile(content, moved);
            }
        });
    }

    private File getDownloadDir() {
        // One entry per storage volume, with the primary volume first; an entry is null for a
        // volume that is not available.
        File[] dirs = boxStore.getContext().getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        // The SD card is used only when the setting asks for it and a second volume is present;
        // otherwise files go to the primary volume.
        boolean sdCard = settings.getStorageInfo().getStorageType() == StorageInfo.StorageType.SD_CARD
                && dirs.length > 1 && dirs[1] != null;
        return sdCard ? dirs[1] : dirs[0];
    }

    @Override
    public Completable send(long boxId, List<FileIndex> indexes) {
        return Completable.fromAction(() -> {
            BoxEntity box = boxStore.getBox(boxId);
            JsonObject request = new JsonObject();
            // Sends only each FileIndex's index, e.g. files 0 and 2 give {"indexes":[0,2]}.
            request.add("indexes", gson.toJsonTree(indexes.stream().map(FileIndex::getIndex).collect(Collectors.toList())));
            exchange("POST", settings.getServerUrl() + "/links/" + box.linkId + "/pc",
                    gson.toJson(request).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * The files of a received link as the server lists them (a GET on the link's address): each
     * with its name, type, size and address; the box takes their count, size, the link's expiry
     * and its sender.
     */
    public List<ContentEntity> fetchContents(BoxEntity box) throws TransferException {
        // box.url is the received link's address, and the JSON reply is mapped onto the SDK's
        // response type.
        GetSharedContentsInfoResponse link = gson.fromJson(new String(exchange("GET", box.url, null), StandardCharsets.UTF_8),
                GetSharedContentsInfoResponse.class);
        List<ContentEntity> contents = new ArrayList<>();
        for (ContentsTokenDetail file : link.contents) {
            ContentEntity content = new ContentEntity();
            content.fileName = file.original;
            content.mimeType = file.content_type;
            content.fileSize = file.size;
            content.remoteUri = file.url;
            contents.add(content);
            // Adds to box.size as it stands, so the total is the box's earlier size plus every
            // listed file.
            box.size += file.size;
        }
        // Count, expiry and sender are only set on the caller's box object; nothing is saved here.
        box.contentCount = contents.size();
        box.expireTime = link.expired_time;
        box.sender = link.from_msisdn;
        return contents;
    }

    private byte[] exchange(String method, String url, byte[] body) throws TransferException {
        // No file name, so the request carries no Content-Disposition header.
        return exchange(method, url, body, null);
    }

    /**
     * One request (a file's bytes with its name); a failed connection is a CONNECT error, a refusal
     * carries the server's error code.
     */
    private byte[] exchange(String method, String url, byte[] body, String fileName) throws TransferException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // 10 s to connect and 30 s for each read; a timeout is an IOException and so becomes a
            // CONNECT error.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            String token = settings.getAccessToken();
            // The token goes only to the configured server's host and scheme, so a file address on
            // another host is fetched without it.
            if (token != null && isServerUrl(url)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Every body is sent as raw bytes under this type, the JSON requests included.
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                if (fileName != null) {
                    // The filename* form carries any Unicode name; URLEncoder writes a space as
                    // '+', so that becomes %20, e.g. "my photo.jpg" is sent as my%20photo.jpg.
                    connection.setRequestProperty("Content-Disposition",
                            "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status sends the request and waits for the reply.
            int status = connection.getResponseCode();
            // A 5xx reply gives INTERNAL with code UNKNOWN and a message of method, path and
            // status, e.g. "PUT /links/7/files/0: 503".
            if (status >= 500) {
                throw new TransferException(TransferException.ErrorKind.INTERNAL, TransferException.ErrorCode.UNKNOWN,
                        method + " " + Uri.parse(url).getPath() + ": " + status, null);
            }
            // A 4xx reply gives SERVER, with the code the server put in its error body.
            if (status >= 400) {
                throw new TransferException(TransferException.ErrorKind.SERVER, errorCode(connection.getErrorStream()),
                        method + " " + Uri.parse(url).getPath() + ": " + status, null);
            }
            // Any status below 400 counts as success, and its body is returned whole.
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            throw new TransferException(TransferException.ErrorKind.CONNECT, TransferException.ErrorCode.UNKNOWN,
                    e.toString(), e);
        } finally {
            if (connection != null) {
                // Disconnects after success and failure alike.
                connection.disconnect();
            }
        }
    }

    private boolean isServerUrl(String url) {
        // Only host and scheme are compared; port and path are not.
        Uri target = Uri.parse(url);
        Uri server = Uri.parse(settings.getServerUrl());
        // A server address without a host or scheme matches nothing, so no request gets the token.
        return server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
                && server.getScheme() != null && server.getScheme().equalsIgnoreCase(target.getScheme());
    }

    private TransferException.ErrorCode errorCode(InputStream errorBody) {
        try (InputStream in = errorBody) {
            JsonObject error = gson.fromJson(new String(readAll(in), StandardCharsets.UTF_8), JsonObject.class);
            // Expects a body like {"error":"NAME"}, where NAME is an ErrorCode constant; no body,
            // bad JSON, no error field or an unknown name all give UNKNOWN.
            return TransferException.ErrorCode.valueOf(error.get("error").getAsString());
        } catch (Exception e) {
            return TransferException.ErrorCode.UNKNOWN;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // A null stream gives an empty array; otherwise the data is read in 8 KB chunks until the
        // stream ends.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
