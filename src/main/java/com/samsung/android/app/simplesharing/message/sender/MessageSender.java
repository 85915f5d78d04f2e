/*
 * Sends one MessageRequest as a text message or as a multimedia message; the caller picks the
 * method. A text goes straight to SmsManager. A multimedia message is first encoded into a
 * send-request byte array, written to a file named after the request in the cache directory,
 * exposed through the app's FileProvider and handed to SmsManager by content uri. Both paths
 * attach the same broadcast PendingIntent, so the result reaches MessageResponseReceiver tagged
 * with the request's id, caller package and bearer type.
 */
package com.samsung.android.app.simplesharing.message.sender;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.message.model.MessageRequest;
import com.samsung.android.app.simplesharing.message.receiver.MessageResponseReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends a queued request through the platform's SmsManager; the platform answers through
 * MessageResponseReceiver with the request's id, caller and bearer.
 */
public class MessageSender {

    public static void sendSms(Context context, MessageRequest request) {
        Logger.debug("sendSms id=" + request.getBgRequestId(), "MessageSender");
        // The null service centre leaves the choice to the platform, and the null delivery intent
        // means only the sent result is reported.
        SmsManager.getDefault().sendTextMessage(request.getTo(), null, request.getMsgBody(),
                sentIntent(context, request), null);
    }

    /** Writes the MMS send request (m-send-req: recipients, subject, one text part) and sends it. */
    public static void sendMms(Context context, MessageRequest request) {
        Logger.debug("sendMms id=" + request.getBgRequestId(), "MessageSender");
        File pdu = new File(context.getCacheDir(), "mms_" + request.getBgRequestId() + ".pdu");
        try (FileOutputStream out = new FileOutputStream(pdu)) {
            // Here "to" must hold a JSON array of strings, e.g. ["123","456"] gives two
            // recipients; the whole PDU is built in memory before the single write.
            out.write(sendRequestPdu(new Gson().fromJson(request.getTo(), String[].class),
                    request.getSubject(), request.getMsgBody()));
        } catch (IOException e) {
            // On a write failure nothing is sent and no sent intent is created, so the receiver
            // never hears of this request.
            Logger.error("MMS not written", e, "MessageSender");
            return;
        }
        // the platform's MMS service reads the PDU through the app's provider
        Uri content = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdu);
        // The content uri is readable only by packages granted access, so the phone package gets
        // read permission before the send.
        context.grantUriPermission("com.android.phone", content, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SmsManager.getDefault().sendMultimediaMessage(context, content, null, null, sentIntent(context, request));
    }

    private static PendingIntent sentIntent(Context context, MessageRequest request) {
        Intent intent = new Intent(context, MessageResponseReceiver.class);
        intent.putExtra("extra_bgrequest_id", request.getBgRequestId());
        intent.putExtra("extra_caller_package_name", request.getCallerPackageName());
        intent.putExtra("extra_selected_bearer_type", request.getBearerType());
        // The id's low 32 bits become the request code, so request 5 gets code 5; with
        // FLAG_UPDATE_CURRENT another request with the same code reuses that PendingIntent and
        // replaces its extras.
        return PendingIntent.getBroadcast(context, (int) request.getBgRequestId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // WAP-209 encoding: message type m-send-req, transaction id, version 1.2, From (insert
    // address), To per recipient, Subject, multipart/mixed content with one text/plain part.
    private static byte[] sendRequestPdu(String[] recipients, String subject, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x8C);
        pdu.write(0x80);
        pdu.write(0x98);
        text(pdu, "T" + Long.toHexString(System.currentTimeMillis()));
        pdu.write(0x8D);
        pdu.write(0x92);
        pdu.write(0x89);
        pdu.write(0x01);
        pdu.write(0x81);
        for (String recipient : recipients == null ? new String[0] : recipients) {
            pdu.write(0x97);
            text(pdu, recipient + "/TYPE=PLMN");
        }
        if (subject != null) {
            pdu.write(0x96);
            text(pdu, subject);
        }
        pdu.write(0x84);
        pdu.write(0xA3);
        byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        pdu.write(0x01);
        pdu.write(0x04);
        // The part's data length goes in as a variable-length integer, e.g. a 300-byte body gives
        // 0x82 0x2C, and must match the bytes written last.
        uintvar(pdu, data.length);
        pdu.write(0x03);
        pdu.write(0x83);
        pdu.write(0x81);
        pdu.write(0xEA);
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void uintvar(ByteArrayOutputStream out, int value) {
        int shift = 28;
        // Skips leading zero groups: for 300 the shift falls from 28 to 7, where 300 >>> 7 = 2 is
        // the first non-zero group; for 0 or anything under 128 it falls to 0 and only the final
        // byte is written.
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(0x80 | ((value >>> shift) & 0x7F));
        }
        // The last group has its high bit clear, marking the end: 300 & 0x7F = 44, so 0x2C follows
        // 0x82.
        out.write(value & 0x7F);
    }
}
