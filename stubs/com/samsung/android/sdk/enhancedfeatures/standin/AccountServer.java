/*
 * Stand-in for the outside services of the sign-up SDK: the sign-in/registration server (phone
 * authentication, sign-in of a verified device, a PC's authorization by the code it shows, policy,
 * heart beat, service on/off; an authorized PC is registered with the link server) and the SMS
 * centre that delivers its verification SMS. Not rebuilt: it keeps what such a server keeps (the
 * codes it sent, the device unique ids and access tokens it gave, the PCs waiting for their code:
 * in memory, or in a file with keepIn, read at the start and written as it changes; the policy and
 * heart beat answers) and answers the SDK's JSON
 * requests with JSON bodies and HTTP statuses as the server does. A code asked for by SMS reaches
 * this device a second later as the SMS_RECEIVED broadcast, as the device delivers an SMS; a code
 * asked for by voice call is only spoken (spokenCode).
 */
package com.samsung.android.sdk.enhancedfeatures.standin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class AccountServer {
    public static final int DAILY_LIMIT = 10;
    private static final String SMS_SENDER = "15550100";
    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String[]> pending = new HashMap<>(); // imsi -> code, msisdn, type
    private static final Map<String, Integer> sentToday = new HashMap<>(); // msisdn, type, day -> count
    private static final Map<String, Long> duids = new HashMap<>(); // imsi -> duid
    private static final Set<String> servicesOn = new HashSet<>();
    private static final Map<String, String> pcCodes = new HashMap<>(); // imsi of the phone -> code the PC shows
    private static final Set<String> pcsApproved = new HashSet<>(); // imsi of the phone whose PC was authorized
    private static final Map<String, String> pcModels = new HashMap<>(); // imsi of the phone -> model of the PC waiting
    private static final Map<String, String> msisdns = new HashMap<>(); // imsi -> the number it verified
    private static final Map<String, ArrayList<String[]>> pcs = new HashMap<>(); // msisdn -> its authorized PCs {duid, model}
    private static final Object[] kept = {pending, sentToday, duids, servicesOn, pcCodes, pcsApproved, pcModels, msisdns, pcs};
    private static File store; // the file the server keeps what it knows in (null: in memory only)
    private static PolicyResponse policy = new PolicyResponse();
    private static AliveResponse aliveAnswer = new AliveResponse();

    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public static synchronized void setPolicy(PolicyResponse answer) {
        policy = answer;
    }

    public static synchronized void setAliveAnswer(AliveResponse answer) {
        aliveAnswer = answer;
    }

    /** The code that the voice call to this number spoke, null if none is waiting. */
    public static synchronized String spokenCode(String msisdn) {
        for (String[] p : pending.values()) {
            if (p[1].equals(msisdn) && "ACS".equals(p[2])) {
                return p[0];
            }
        }
        return null;
    }

    /** Keeps what the server knows in this file: read now (when it is there), written as it changes. */
    @SuppressWarnings("unchecked")
    public static synchronized void keepIn(File file) throws IOException, ClassNotFoundException {
        store = file;
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object[] saved = (Object[]) in.readObject();
            for (int i = 0; i < kept.length; i++) {
                if (kept[i] instanceof Map) {
                    ((Map<Object, Object>) kept[i]).putAll((Map<Object, Object>) saved[i]);
                } else {
                    ((Set<Object>) kept[i]).addAll((Set<Object>) saved[i]);
                }
            }
        }
    }

    private static void save() {
        if (store == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
            out.writeObject(kept);
        } catch (IOException e) {
            throw new IllegalStateException("account server store not written: " + store, e);
        }
    }

    /** A PC asks to be authorized by the phone with this imsi; the PC shows the code returned. */
    public static synchronized String requestPcAuth(String imsi) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        pcCodes.put(imsi, code);
        save();
        return code;
    }

    /** The same for a PC of this model; once authorized, the link server lists it among the account's PCs. */
    public static synchronized String requestPcAuth(String imsi, String model) {
        pcModels.put(imsi, model);
        return requestPcAuth(imsi);
    }

    /** The PCs authorized for the account with this number (the link server lists them). */
    public static synchronized List<String[]> pcsOf(String msisdn) {
        return new ArrayList<>(pcs.getOrDefault(msisdn, new ArrayList<>()));
    }

    public static synchronized boolean isPcApproved(String imsi) {
        return pcsApproved.contains(imsi);
    }

    public static synchronized Reply post(Context device, String path, String json) {
        Reply reply = answer(device, path, json);
        save();
        return reply;
    }

    private static Reply answer(Context device, String path, String json) {
        Uri uri = Uri.parse("https://account.server" + path);
        JsonObject body = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        switch (uri.getPath()) {
            case "/auth/code":
                return sendCode(device, uri.getQueryParameter("auth_type"), body);
            case "/auth/mt":
                return verify(body);
            case "/join":
                return join(body);
            case "/auth/2fa":
                return approvePc(body);
            case "/policy":
                return new Reply(200, gson.toJson(policy));
            case "/alive":
                for (JsonElement param : body.getAsJsonArray("list")) {
                    if (!isKnown(param.getAsJsonObject().get("duid").getAsString())) {
                        return notAuthenticated();
                    }
                }
                return new Reply(200, gson.toJson(aliveAnswer));
            case "/service":
                String duid = body.get("duid").getAsString();
                if (!isKnown(duid)) {
                    return notAuthenticated();
                }
                if (Boolean.parseBoolean(uri.getQueryParameter("on"))) {
                    servicesOn.add(duid);
                } else {
                    servicesOn.remove(duid);
                }
                return new Reply(200, "{}");
            default:
                return error(404, 0, "Not found.");
        }
    }

    private static Reply sendCode(Context device, String type, JsonObject body) {
        String phone = body.get("phone_number").getAsString();
        if (!phone.matches("[0-9]{4,15}")) {
            return error(400, 4000401121L, "Invalid phone number.");
        }
        String msisdn = "+" + body.get("ccc").getAsString() + phone;
        String countKey = msisdn + "|" + type + "|" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int sent = sentToday.containsKey(countKey) ? sentToday.get(countKey) : 0;
        if (sent >= DAILY_LIMIT) {
            return error(400, "ACS".equals(type) ? 4000401124L : 4000401123L, String.valueOf(DAILY_LIMIT));
        }
        sentToday.put(countKey, sent + 1);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        pending.put(body.get("imsi").getAsString(), new String[]{code, msisdn, type});
        if ("SMS".equals(type)) {
            final Context context = device.getApplicationContext();
            final Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[]{deliverPdu(SMS_SENDER, "Your verification code: " + code)})
                    .putExtra("format", "3gpp");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(sms);
                }
            }, 1000);
        }
        return new Reply(200, "{}");
    }

    private static Reply verify(JsonObject body) {
        String imsi = body.get("imsi").getAsString();
        String[] p = pending.get(imsi);
        if (p == null || !p[0].equals(body.get("auth_code").getAsString())) {
            return error(400, 4000401132L, "The auth code is incorrect.");
        }
        pending.remove(imsi);
        msisdns.put(imsi, p[1]);
        if (!duids.containsKey(imsi)) {
            duids.put(imsi, (random.nextLong() >>> 1) + 1);
        }
        AuthResponse response = new AuthResponse();
        response.setAuthStatus(1);
        response.setMsisdn(p[1]);
        response.setDuid(duids.get(imsi));
        return new Reply(200, gson.toJson(response));
    }

    private static Reply join(JsonObject body) {
        Long duid = duids.get(body.get("imsi").getAsString());
        if (duid == null) {
            return notAuthenticated();
        }
        JoinResponse response = new JoinResponse();
        response.setDeviceUniqueId(String.valueOf(duid));
        response.setAccessToken(Long.toHexString(random.nextLong()));
        response.setRefreshToken(Long.toHexString(random.nextLong()));
        return new Reply(200, gson.toJson(response));
    }

    private static Reply approvePc(JsonObject body) {
        String imsi = body.get("imsi").getAsString();
        if (!duids.containsKey(imsi)) {
            return notAuthenticated();
        }
        String code = pcCodes.get(imsi);
        if (code == null || !code.equals(body.get("auth_code").getAsString())) {
            return error(400, 4000401132L, "The auth code is incorrect.");
        }
        pcCodes.remove(imsi);
        pcsApproved.add(imsi);
        String model = pcModels.remove(imsi);
        pcs.computeIfAbsent(msisdns.get(imsi), k -> new ArrayList<>())
                .add(new String[]{String.valueOf((random.nextLong() >>> 1) + 1), model == null ? "PC" : model});
        return new Reply(200, "{}");
    }

    private static boolean isKnown(String duid) {
        for (Long known : duids.values()) {
            if (String.valueOf(known).equals(duid)) {
                return true;
            }
        }
        return false;
    }

    private static Reply notAuthenticated() {
        return error(400, 4000401131L, "The device has not been authenticated.");
    }

    private static Reply error(int status, long rcode, String rmsg) {
        JsonObject error = new JsonObject();
        error.addProperty("rcode", rcode);
        error.addProperty("rmsg", rmsg);
        return new Reply(status, error.toString());
    }

    /** A GSM SMS-DELIVER PDU (7-bit default alphabet; the text is plain ASCII letters, digits, ': '). */
    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(sender.length());
        out.write(0x81); // national number
        semiOctets(out, sender);
        out.write(0x00); // protocol id
        out.write(0x00); // 7-bit default alphabet
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        semiOctets(out, String.format(Locale.US, "%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        out.write(text.length());
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    private static void semiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (digits.charAt(i) - '0'));
        }
    }
}
