package com.samsung.android.sdk.ssf;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.ssf.file.io.FileServerError;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileUsingTokenResponse;
import com.samsung.android.sdk.ssf.share.io.AddRecipientsRequest;
import com.samsung.android.sdk.ssf.share.io.DeleteSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Client that a request is sent through: the file service (upload tokens, uploads) and the share
 * service (links, recipients, listing, deletion, policy, the account's PCs) of the link-sharing server at the given
 * address. A request the server refuses throws {@link Refused} with the server's error; one that
 * does not reach it throws the IOException.
 */
public class SsfClient {

    /** Told how many bytes of an upload have gone. */
    public interface ProgressListener {
        void onProgress(long sent, long total);
    }

    /** The server answered with an error (its rcode and rmsg are in the error). */
    public static class Refused extends IOException {
        public final SsfError error;

        Refused(SsfError error) {
            super(error.toString());
            this.error = error;
        }
    }

    private final String serverUrl;
    private final Gson gson = new Gson();

    public SsfClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** One upload token per file (content type, size, sha-256 hash of the bytes). */
    public IssueUploadTokenResponse issueUploadToken(String[] contentTypes, long[] sizes, String[] hashes)
            throws IOException {
        JsonArray files = new JsonArray();
        for (int i = 0; i < sizes.length; i++) {
            JsonObject file = new JsonObject();
            file.addProperty("content_type", contentTypes[i]);
            file.addProperty("size", String.valueOf(sizes[i]));
            file.addProperty("hash", hashes[i]);
            files.add(file);
        }
        JsonObject request = new JsonObject();
        request.add("file_list", files);
        return call("POST", serverUrl + "/file/upload-token", gson.toJson(request), IssueUploadTokenResponse.class);
    }

    /** Sends a file's bytes to the url of its upload token. */
    public UploadFileUsingTokenResponse upload(String url, String fileName, InputStream in, long length,
                                               ProgressListener listener) throws IOException {
        HttpURLConnection connection = open("PUT", url);
        try {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Disposition",
                    "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
            long sent = 0;
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onProgress(sent, length);
                    }
                }
            }
            return gson.fromJson(new String(answer(connection), StandardCharsets.UTF_8), UploadFileUsingTokenResponse.class);
        } finally {
            connection.disconnect();
        }
    }

    /** Makes a link for uploaded files (the request's contents name their upload tokens). */
    public ShareContentsResponse shareContents(ShareContentsRequest request) throws IOException {
        return call("POST", serverUrl + "/share/contents", gson.toJson(request), ShareContentsResponse.class);
    }

    public UpdateSharedContentsResponse addRecipients(String contentsToken, AddRecipientsRequest request)
            throws IOException {
        return call("POST", serverUrl + "/share/contents/" + contentsToken + "/recipients", gson.toJson(request),
                UpdateSharedContentsResponse.class);
    }

    public GetSharedContentsInfoResponse getSharedContentsInfo(String contentsToken) throws IOException {
        return call("GET", serverUrl + "/share/contents/" + contentsToken, null, GetSharedContentsInfoResponse.class);
    }

    /** The shared contents that a share code stands for. */
    public GetSharedContentsInfoResponse getSharedContentsInfoByShareCode(String shareCode) throws IOException {
        return call("GET", serverUrl + "/share/code/" + URLEncoder.encode(shareCode, "UTF-8"), null,
                GetSharedContentsInfoResponse.class);
    }

    public DeleteSharedContentsInfoResponse deleteSharedContents(String contentsToken) throws IOException {
        return call("DELETE", serverUrl + "/share/contents/" + contentsToken, null,
                DeleteSharedContentsInfoResponse.class);
    }

    /** The share policy: quota, max_file_size and apk_file_supported. */
    public JsonObject getSharePolicy() throws IOException {
        return call("GET", serverUrl + "/share/policy", null, JsonObject.class);
    }

    /** The devices of this device's account: duids, each with its duid, device_idx (0: the phone) and model_number. */
    public JsonObject getDevices() throws IOException {
        return call("GET", serverUrl + "/share/devices", null, JsonObject.class);
    }

    /** Sends the link to the account's PCs with these device indexes. */
    public void sendToPcs(String contentsToken, List<Integer> pcIds) throws IOException {
        JsonObject request = new JsonObject();
        request.add("pc_ids", gson.toJsonTree(pcIds));
        call("POST", serverUrl + "/share/contents/" + contentsToken + "/pc", gson.toJson(request), JsonObject.class);
    }

    /** The bytes at a url of the server (a shared file). */
    /** Writes the file at url to out, telling the listener how many bytes came so far. */
    public void download(String url, OutputStream out, ProgressListener listener) throws IOException {
        HttpURLConnection connection = open("GET", url);
        try {
            if (connection.getResponseCode() >= 400) {
                answer(connection);
            }
            long total = connection.getContentLengthLong();
            long received = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (listener != null) {
                        listener.onProgress(received, total);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public byte[] download(String url) throws IOException {
        HttpURLConnection connection = open("GET", url);
        try {
            return answer(connection);
        } finally {
            connection.disconnect();
        }
    }

    private <T> T call(String method, String url, String json, Class<T> type) throws IOException {
        HttpURLConnection connection = open(method, url);
        try {
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return gson.fromJson(new String(answer(connection), StandardCharsets.UTF_8), type);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);
        return connection;
    }

    /** The reply's body; an error status throws Refused with the server's error body. */
    private byte[] answer(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status >= 400) {
            SsfResult result = new SsfResult();
            result.httpStatusCode = status;
            result.resultCode = status >= 500 ? 12000 : 13000;
            try (InputStream in = connection.getErrorStream()) {
                FileServerError error = gson.fromJson(new String(readAll(in), StandardCharsets.UTF_8), FileServerError.class);
                if (error != null) {
                    result.serverErrorCode = error.rcode;
                    result.serverErrorMsg = error.rmsg;
                }
            } catch (RuntimeException ignored) {
                // a body that is no error body leaves the status alone
            }
            throw new Refused(new SsfError(result));
        }
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
