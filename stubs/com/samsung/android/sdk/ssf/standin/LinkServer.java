/*
 * Stand-in for the link-sharing server (the SDK's file and share services), which is outside
 * code: a small HTTP server on 127.0.0.1 with the calls the app's client makes, in the bodies of
 * the SDK's own request and response classes (ssf file/io, ssf share/io). It issues upload
 * tokens, keeps the uploaded bytes, makes a link (id, URL, expiry) for a set of uploads, adds
 * recipients (each needs an SMS: nobody is registered for push here), lists a link's files,
 * serves them back, deletes links and refuses expired ones. It lists the calling device's PCs (the
 * account server's, as it authorized them) and sends a link to them
 * (the link lists the PCs it went to). Errors carry the SDK's error body
 * {rcode, rmsg} and, for the newest generation's client, "error". The newest generation's own
 * paths (/links...) reach the same store (a file's name, as with the SDK's upload, in its
 * Content-Disposition). It keeps its uploads and links in memory, or in a file with keepIn: read
 * at the start, written at each call that changes them.
 */
package com.samsung.android.sdk.ssf.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;
import com.samsung.android.sdk.ssf.share.io.AddRecipientsRequest;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LinkServer {

    /** One uploaded file (or one announced by its upload token and not sent yet). */
    static class Upload implements java.io.Serializable {
        String name;
        String contentType;
        long size;
        String hash;
        byte[] data;
    }

    static class Link implements java.io.Serializable {
        String id;
        String shareCode;
        String from;
        long expiredTime;
        long createdTime;
        int shareType;
        String title;
        String description;
        final List<Upload> files = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<String> toList = new ArrayList<>();
        final List<String> toPcs = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final HttpServer server;
    private long dailyQuota = 2L * 1024 * 1024 * 1024;
    private long maxFileSize = 1024L * 1024 * 1024;
    private long usedToday;
    private String sender;
    private File store; // the file the server keeps its uploads and links in (null: in memory only)

    private LinkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static LinkServer start(int port) throws IOException {
        LinkServer linkServer = new LinkServer(port);
        linkServer.server.start();
        return linkServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps the uploads and links in this file: read now (when it is there), written as they change. */
    @SuppressWarnings("unchecked")
    public synchronized void keepIn(File file) throws IOException, ClassNotFoundException {
        store = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                uploads.putAll((Map<String, Upload>) in.readObject());
                links.putAll((Map<String, Link>) in.readObject());
            }
        }
    }

    /** The bytes a day's uploads may take; more is refused. */
    public synchronized void setDailyQuota(long bytes) {
        dailyQuota = bytes;
    }

    /** The phone number of the device whose calls make the next links (a server knows it by its token). */
    public synchronized void setSender(String msisdn) {
        sender = msisdn;
    }

    public synchronized List<String> linkIds() {
        return new ArrayList<>(links.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        byte[] body = readAll(exchange.getRequestBody());
        try {
            synchronized (this) {
                route(exchange, method, path, body);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(4000, "bad request: " + e, "UNKNOWN"));
        }
        exchange.close();
    }

    private void route(HttpExchange exchange, String method, String[] path, byte[] body) throws IOException {
        String first = path[0];
        int n = path.length;
        if (method.equals("POST") && first.equals("file") && n == 2 && path[1].equals("upload-token")) {
            issueTokens(exchange, gson.fromJson(text(body), JsonObject.class));
        } else if (method.equals("PUT") && first.equals("file") && n == 3 && path[1].equals("upload")) {
            String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
            upload(exchange, path[2], body, disposition == null ? null
                    : java.net.URLDecoder.decode(disposition.replaceAll(".*filename\\*?=(UTF-8'')?\"?([^\";]*)\"?.*", "$2"), "UTF-8"));
        } else if (method.equals("POST") && first.equals("share") && n == 2 && path[1].equals("contents")) {
            share(exchange, gson.fromJson(text(body), ShareContentsRequest.class));
        } else if (method.equals("GET") && first.equals("share") && n == 2 && path[1].equals("policy")) {
            JsonObject policy = new JsonObject();
            policy.addProperty("quota", String.valueOf(dailyQuota));
            policy.addProperty("max_file_size", String.valueOf(maxFileSize));
            policy.addProperty("apk_file_supported", "0");
            reply(exchange, 200, policy);
        } else if (method.equals("GET") && first.equals("share") && n == 2 && path[1].equals("devices")) {
            JsonArray devices = new JsonArray();
            List<String[]> own = AccountServer.pcsOf(sender);
            for (int i = 0; i < own.size(); i++) {
                JsonObject device = new JsonObject();
                device.addProperty("duid", own.get(i)[0]);
                device.addProperty("device_idx", i + 1);
                device.addProperty("model_number", own.get(i)[1]);
                devices.add(device);
            }
            JsonObject response = new JsonObject();
            response.add("duids", devices);
            reply(exchange, 200, response);
        } else if ((first.equals("share") && n >= 3 && path[1].equals("contents")) || (first.equals("s") && n >= 2)
                || (first.equals("links") && n >= 2)) {
            String id = first.equals("share") ? path[2] : path[1];
            int rest = first.equals("share") ? 3 : 2;
            Link link = links.get(id);
            if (link == null || link.expiredTime <= System.currentTimeMillis()) {
                if (link != null) {
                    links.remove(id);
                }
                reply(exchange, link == null ? 404 : 410, error(link == null ? 4041 : 4100,
                        link == null ? "no such link" : "link expired", "PUBLIC_TOKEN_INVALID_VALUE"));
            } else {
                linkCall(exchange, method, link, path, rest, body);
            }
        } else if (method.equals("GET") && first.equals("share") && n == 3 && path[1].equals("code")) {
            Link found = null;
            for (Link link : links.values()) {
                if (link.shareCode.equalsIgnoreCase(path[2]) && link.expiredTime > System.currentTimeMillis()) {
                    found = link;
                }
            }
            if (found == null) {
                reply(exchange, 404, error(4042, "no link with this share code", "SHARE_CODE_INVALID_VALUE"));
            } else {
                reply(exchange, 200, listing(found));
            }
        } else if (method.equals("POST") && first.equals("links") && n == 1) {
            JsonObject request = gson.fromJson(text(body), JsonObject.class);
            Link link = newLink(3, 7L * 24 * 3600 * 1000);
            for (int i = 0; i < request.get("totalContentsCount").getAsInt(); i++) {
                link.files.add(null);
                link.names.add("file" + i);
            }
            JsonObject created = new JsonObject();
            created.addProperty("linkId", link.id);
            created.addProperty("linkUrl", getUrl() + "/s/" + link.id);
            created.addProperty("expiredTime", link.expiredTime);
            created.addProperty("createdTime", link.createdTime);
            reply(exchange, 200, created);
        } else {
            reply(exchange, 404, error(4040, "no such call: " + method + " " + String.join("/", path), "UNKNOWN"));
        }
    }

    /** Calls on one link: list, files, recipients, delete; the newest generation's file PUT and PC send. */
    private void linkCall(HttpExchange exchange, String method, Link link, String[] path, int rest, byte[] body)
            throws IOException {
        int n = path.length;
        if (method.equals("GET") && n == rest) {
            reply(exchange, 200, listing(link));
        } else if (n == rest + 2 && path[rest].equals("files")) {
            int index = Integer.parseInt(path[rest + 1]);
            if (index < 0 || index >= link.files.size()) {
                reply(exchange, 404, error(4042, "no such file", "FILE_NOT_EXIST"));
            } else if (method.equals("PUT")) {
                Upload upload = new Upload();
                upload.size = body.length;
                upload.data = body;
                upload.contentType = "application/octet-stream";
                link.files.set(index, upload);
                String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
                if (disposition != null) {
                    link.names.set(index, java.net.URLDecoder.decode(
                            disposition.replaceAll(".*filename\\*?=(UTF-8'')?\"?([^\";]*)\"?.*", "$2"), "UTF-8"));
                }
                reply(exchange, 200, new JsonObject());
            } else if (link.files.get(index) == null || link.files.get(index).data == null) {
                reply(exchange, 404, error(4042, "file not uploaded", "FILE_NOT_EXIST"));
            } else {
                Upload file = link.files.get(index);
                exchange.getResponseHeaders().set("Content-Type", file.contentType);
                exchange.sendResponseHeaders(200, file.data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.data);
                }
            }
        } else if (method.equals("POST") && n == rest + 1 && path[rest].equals("recipients")) {
            AddRecipientsRequest request = gson.fromJson(text(body), AddRecipientsRequest.class);
            JsonObject response = new JsonObject();
            response.addProperty("url", getUrl() + "/s/" + link.id);
            response.addProperty("contents_token", link.id);
            response.addProperty("expired_time", link.expiredTime);
            response.add("push_status", addRecipients(link, request.to_list));
            reply(exchange, 200, response);
        } else if (method.equals("POST") && n == rest + 1 && path[rest].equals("pc")) {
            JsonObject request = gson.fromJson(text(body), JsonObject.class);
            List<String[]> own = AccountServer.pcsOf(link.from);
            List<String> to = new ArrayList<>();
            for (JsonElement pc : request != null && request.has("pc_ids") ? request.getAsJsonArray("pc_ids") : new JsonArray()) {
                if (pc.getAsInt() < 1 || pc.getAsInt() > own.size()) {
                    reply(exchange, 404, error(4045, "no such PC: " + pc, "DEVICE_NOT_EXIST"));
                    return;
                }
                to.add(own.get(pc.getAsInt() - 1)[1]);
            }
            link.toPcs.addAll(to);
            reply(exchange, 200, new JsonObject());
        } else if (method.equals("DELETE") && n == rest) {
            links.remove(link.id);
            JsonObject deleted = new JsonObject();
            deleted.add("push_status", new JsonArray());
            reply(exchange, 200, deleted);
        } else {
            reply(exchange, 404, error(4040, "no such call", "UNKNOWN"));
        }
    }

    private void issueTokens(HttpExchange exchange, JsonObject request) throws IOException {
        long asked = 0;
        for (JsonElement file : request.getAsJsonArray("file_list")) {
            asked += file.getAsJsonObject().get("size").getAsLong();
        }
        if (usedToday + asked > dailyQuota) {
            reply(exchange, 403, error(4030, "daily upload quota exceeded", "OVERFLOW_DAILY_UPLOAD_QUOTA"));
            return;
        }
        JsonArray files = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("file_list")) {
            JsonObject file = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            Upload upload = new Upload();
            upload.size = file.get("size").getAsLong();
            upload.contentType = file.has("content_type") ? file.get("content_type").getAsString() : "application/octet-stream";
            upload.hash = file.has("hash") ? file.get("hash").getAsString() : null;
            if (upload.size > maxFileSize) {
                answer.addProperty("rcode", 4131);
                answer.addProperty("rmsg", "file too large");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                uploads.put(token, upload);
                answer.addProperty("rcode", 0);
                answer.addProperty("upload_token", token);
                answer.addProperty("url", getUrl() + "/file/upload/" + token);
            }
            files.add(answer);
        }
        JsonObject quota = new JsonObject();
        quota.addProperty("total", dailyQuota);
        quota.addProperty("free", dailyQuota - usedToday);
        quota.addProperty("quota_check", true);
        JsonObject response = new JsonObject();
        response.add("file_list", files);
        response.add("quota", quota);
        reply(exchange, 200, response);
    }

    private void upload(HttpExchange exchange, String token, byte[] body, String name) throws IOException {
        Upload upload = uploads.get(token);
        if (upload == null) {
            reply(exchange, 404, error(4043, "no such upload token", "FILE_NOT_EXIST"));
        } else if (body.length != upload.size || (upload.hash != null && !upload.hash.equals(sha256(body)))) {
            reply(exchange, 400, error(4001, "size or hash differs from the token's", "UNKNOWN"));
        } else {
            upload.data = body;
            upload.name = name;
            usedToday += body.length;
            JsonObject response = new JsonObject();
            response.addProperty("rcode", 0);
            response.addProperty("url", getUrl() + "/file/upload/" + token);
            response.addProperty("hash", sha256(body));
            response.addProperty("content_range", "bytes 0-" + (body.length - 1) + "/" + body.length);
            reply(exchange, 200, response);
        }
    }

    private void share(HttpExchange exchange, ShareContentsRequest request) throws IOException {
        if (request.contents == null || request.contents.isEmpty()) {
            reply(exchange, 400, error(4002, "no contents", "FILE_NOT_EXIST"));
            return;
        }
        long duration = request.duration_time == null ? 2L * 24 * 3600 : Long.parseLong(request.duration_time);
        Link link = newLink(request.share_type, duration * 1000);
        link.title = request.title;
        link.description = request.description;
        for (ContentForShare content : request.contents) {
            Upload upload = uploads.get(content.getOriginal());
            if (upload == null || upload.data == null) {
                links.remove(link.id);
                reply(exchange, 400, error(4044, "content not uploaded: " + content.getOriginal(), "FILE_NOT_EXIST"));
                return;
            }
            link.files.add(upload);
            link.names.add(upload.name != null ? upload.name : content.getOriginal());
        }
        JsonObject response = new JsonObject();
        response.addProperty("url", getUrl() + "/s/" + link.id);
        response.addProperty("share_code", link.shareCode);
        response.addProperty("contents_token", link.id);
        response.addProperty("expired_time", link.expiredTime);
        response.addProperty("updated_time", link.createdTime);
        response.addProperty("share_type", link.shareType);
        response.add("push_status", addRecipients(link, request.to_list));
        response.add("to_list", gson.toJsonTree(link.toList));
        reply(exchange, 200, response);
    }

    private Link newLink(int shareType, long durationMillis) {
        Link link = new Link();
        link.id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        link.shareCode = String.format("%06d", Math.abs(link.id.hashCode()) % 1000000);
        link.createdTime = System.currentTimeMillis();
        link.expiredTime = link.createdTime + durationMillis;
        link.shareType = shareType;
        link.from = sender;
        links.put(link.id, link);
        return link;
    }

    /** Adds the recipients; none of them can get a push from here, so each needs an SMS. */
    private JsonArray addRecipients(Link link, List<PhoneNumber> toList) {
        JsonArray statuses = new JsonArray();
        if (toList == null) {
            return statuses;
        }
        for (int i = 0; i < toList.size(); i++) {
            PhoneNumber number = toList.get(i);
            // a number is kept as given; its country (to_ccc) tells how to read a local one
            String msisdn = number.getTo_number();
            link.toList.add(msisdn);
            JsonObject status = new JsonObject();
            status.addProperty("to_msisdn", msisdn);
            status.addProperty("need_to_sms", true);
            status.addProperty("pushable", false);
            status.addProperty("push_failed_reason", 1);
            status.addProperty("to_index", i);
            statuses.add(status);
        }
        return statuses;
    }

    private JsonObject listing(Link link) {
        JsonArray contents = new JsonArray();
        for (int i = 0; i < link.files.size(); i++) {
            Upload file = link.files.get(i);
            JsonObject content = new JsonObject();
            content.addProperty("original", link.names.get(i));
            content.addProperty("content_type", file == null ? null : file.contentType);
            content.addProperty("size", file == null ? 0 : file.size);
            content.addProperty("url", getUrl() + "/s/" + link.id + "/files/" + i);
            contents.add(content);
        }
        JsonObject info = new JsonObject();
        info.addProperty("contents_token", link.id);
        info.addProperty("url", getUrl() + "/s/" + link.id);
        info.addProperty("expired_time", link.expiredTime);
        info.addProperty("updated_time", link.createdTime);
        info.addProperty("share_type", link.shareType);
        info.addProperty("share_code", link.shareCode);
        info.addProperty("from_msisdn", link.from);
        info.addProperty("title", link.title);
        info.addProperty("description", link.description);
        info.addProperty("contents_total", link.files.size());
        info.add("contents", contents);
        info.add("to_list", gson.toJsonTree(link.toList));
        info.add("to_pcs", gson.toJsonTree(link.toPcs));
        return info;
    }

    private static JsonObject error(long rcode, String rmsg, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("rcode", rcode);
        body.addProperty("rmsg", rmsg);
        body.addProperty("error", error);
        return body;
    }

    private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        if (store != null && !exchange.getRequestMethod().equals("GET")) { // kept before the caller hears the answer
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
                out.writeObject(uploads);
                out.writeObject(links);
            }
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
