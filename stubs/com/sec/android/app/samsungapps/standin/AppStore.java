/*
 * Stand-in for the app store (Samsung Apps) and its update check, which is outside code: a small
 * HTTP server on 127.0.0.1 that keeps the latest version code of each app it was given (publish)
 * and answers GET /update-check?appId=<package>&versionCode=<installed code> in the XML that the
 * SDK's update-check answer reads (ssf account/io StubUpdateCheckList): a <result> with one
 * <appInfo> for the app asked (appId, resultCode, resultMsg, versionCode). resultCode 2: it has a
 * newer version than the installed one; 1: the installed one is its latest; 0: it does not know
 * the app. The start command's -Dstore=<versionCode> publishes the app with that version code.
 */
package com.sec.android.app.samsungapps.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppStore {

    private final Map<String, Integer> latest = new HashMap<>();
    private final HttpServer server;

    private AppStore(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update-check", this::check);
    }

    /** Starts a store on 127.0.0.1 (port 0: any free port). */
    public static AppStore start(int port) throws IOException {
        AppStore store = new AppStore(port);
        store.server.start();
        return store;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The store now offers this version of the app (its latest). */
    public synchronized void publish(String appId, int versionCode) {
        latest.put(appId, versionCode);
    }

    private synchronized void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String appId = query.get("appId");
        String installed = query.getOrDefault("versionCode", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
        int status = 200;
        if (appId == null || !installed.matches("\\d{1,9}")) {
            status = 400;
            xml.append("<resultMsg>appId and versionCode are needed</resultMsg>");
        } else {
            Integer newest = latest.get(appId);
            xml.append("<appInfo><appId>").append(escape(appId)).append("</appId>");
            if (newest == null) {
                xml.append("<resultCode>0</resultCode><resultMsg>unknown app</resultMsg>");
            } else if (newest > Integer.parseInt(installed)) {
                xml.append("<resultCode>2</resultCode><resultMsg>a newer version exists</resultMsg>");
            } else {
                xml.append("<resultCode>1</resultCode><resultMsg>the latest version is installed</resultMsg>");
            }
            if (newest != null) {
                xml.append("<versionCode>").append(newest).append("</versionCode>");
            }
            xml.append("</appInfo>");
        }
        byte[] body = xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
