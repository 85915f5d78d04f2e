/*
 * Plays the sending phone in a link share against a server. For each file it works out a MIME
 * type, the size and a SHA-256 hex digest, and asks the server for upload tokens with those. It
 * then uploads every file to its token's URL and makes one share of kind "link" from the tokens
 * and types, returning the contents token.
 */
package com.samsung.android.app.simplesharing;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;

/** Another phone that shares files by link through the server (the sender of a received item). */
public class OtherPhone {

    /** Uploads the files and makes their link, as the app's client does; returns the link's id. */
    public static String shareLink(String serverUrl, File... files) throws Exception {
        SsfClient client = new SsfClient(serverUrl);
        String[] types = new String[files.length];
        long[] sizes = new long[files.length];
        String[] hashes = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String type = URLConnection.guessContentTypeFromName(files[i].getName());
            // guessContentTypeFromName returns null for names it does not know, such as a file
            // without an extension, so those files are sent as generic binary.
            types[i] = type == null ? "application/octet-stream" : type;
            sizes[i] = files[i].length();
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 gives a
            // 64-character string.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(files[i].toPath()))) {
                hex.append(String.format("%02x", b));
            }
            hashes[i] = hex.toString();
        }
        IssueUploadTokenResponse tokens = client.issueUploadToken(types, sizes, hashes);
        ArrayList<ContentForShare> contents = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Tokens are paired with files by list index, so the i-th token is used for the i-th
            // file.
            IssueUploadTokenResponse.File token = tokens.getFileList().get(i);
            try (InputStream in = new FileInputStream(files[i])) {
                client.upload(token.getUrl(), files[i].getName(), in, sizes[i], null);
            }
            contents.add(new ContentForShare(token.getUpload_token(), types[i]));
        }
        // The last argument is 2 * 24 * 3600 = 172800 seconds (two days), passed as a string.
        return client.shareContents(new ShareContentsRequest(null, "link", contents, null, null, 3,
                String.valueOf(2 * 24 * 3600))).getContentsToken();
    }
}
