/*
 * Stand-in for the binder of the device's messaging app's background sender service
 * (com.android.mms.transaction.MessageBackgroundSenderService, in the messaging app's
 * package, action com.samsung.mms.transaction.IMessageBackgroundSender), which sends an SMS for
 * another app. It is not rebuilt: it records the SMS it would send for each request, one per
 * recipient (recipient, body), and sends nothing; it has no message states to report. The host
 * (a test or the start command) makes bindService reach it.
 */
package com.android.mms.transaction;

import android.content.Intent;

import com.android.a.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageBackgroundSender extends a.a_2 {

    /** One SMS as the sender was asked to send it. */
    public static class Sent {
        public final String recipient;
        public final String body;

        Sent(String recipient, String body) {
            this.recipient = recipient;
            this.body = body;
        }

        @Override
        public String toString() {
            return recipient + ": " + body;
        }
    }

    public static final String PACKAGE = "com.samsung.android.messaging";
    public static final String ACTION = "com.samsung.mms.transaction.IMessageBackgroundSender";
    private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<Sent>());

    public static List<Sent> sent() {
        return new ArrayList<>(SENT);
    }

    public static void clear() {
        SENT.clear();
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void a(int requestApp, int requestId, Intent request) {
        String[] recipients = request.getStringArrayExtra("recipients");
        for (String recipient : recipients == null ? new String[0] : recipients) {
            SENT.add(new Sent(recipient, request.getStringExtra("message")));
        }
    }
}
