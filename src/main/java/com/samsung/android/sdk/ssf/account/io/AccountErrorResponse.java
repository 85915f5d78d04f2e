/*
 * Adds a left_blocking_hour value to the error body and translates the inherited rcode and rmsg
 * into this SDK's integer status codes. getStatusCode looks at the code and message only when the
 * HTTP status is 400. Checks run in a fixed order and the first match wins. Anything unmatched
 * yields 11003.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.text.TextUtils;

public class AccountErrorResponse extends ErrorResponse {
    protected int left_blocking_hour;

    public int getLeftBlockingHour() {
        return this.left_blocking_hour;
    }

    public int getStatusCode(int status) {
        switch(status) {
            case 400:
                // Most branches accept either the numeric rcode or the exact message text. So a
                // response whose rcode matches a later branch but whose rmsg equals this message
                // still returns 20009. TextUtils.equals treats a null rmsg as no match.
                if(this.rcode == 4000401152L || TextUtils.equals(this.rmsg, "Dormant user.")) {
                    return 20009;
                }

                if(this.rcode == 4000401131L || TextUtils.equals(this.rmsg, "The device has not been authenticated.")) {
                    return 20001;
                }

                if(this.rcode == 4000401151L || TextUtils.equals(this.rmsg, "Deactivated user.")) {
                    return 20008;
                }

                if(this.rcode == 4000401031L || TextUtils.equals(this.rmsg, "Invalid request body.")) {
                    return 20030;
                }

                if(this.rcode == 4000401121L || TextUtils.equals(this.rmsg, "Invalid phone number.")) {
                    return 20031;
                }

                if(this.rcode == 4000401112L || TextUtils.equals(this.rmsg, "Invalid access_token.")) {
                    return 20010;
                }

                if(this.rcode == 4000401122L || TextUtils.equals(this.rmsg, "The authentication code was requested, right before.")) {
                    return 20007;
                }

                if(this.rcode == 4000401123L || TextUtils.equals(this.rmsg, "You have reached your daily SMS limit.")) {
                    return 20005;
                }

                if(this.rcode == 4000401124L || TextUtils.equals(this.rmsg, "You have reached your daily ACS limit.")) {
                    return 20006;
                }

                // Two different rcodes map to 20002 here.
                if(this.rcode == 4000401111L || this.rcode == 4000402111L || TextUtils.equals(this.rmsg, "Invalid refresh_token.")) {
                    return 20002;
                }

                if(this.rcode == 4000401132L || TextUtils.equals(this.rmsg, "The auth code is incorrect.")) {
                    return 20004;
                }

                // These three branches share rcode 4000401011 and need both the code and the exact
                // message. For example, rcode 4000401011 with rmsg "Parameter csc - required."
                // gives 20021. The same rcode with any other unmatched message reaches 11003.
                if(this.rcode == 4000401011L && TextUtils.equals(this.rmsg, "Parameter device_id - required.")) {
                    return 20022;
                }

                if(this.rcode == 4000401011L && TextUtils.equals(this.rmsg, "Parameter csc - required.")) {
                    return 20021;
                }

                if(this.rcode == 4000401011L && TextUtils.equals(this.rmsg, "Parameter mcc - required.")) {
                    return 20020;
                }

                if(this.rcode == 4000401135L || TextUtils.equals(this.rmsg, "Unauthorized model_number.")) {
                    return 20032;
                }

                if(this.rcode == 4000401062L || TextUtils.equals(this.rmsg, "Invalid sid.")) {
                    return 20033;
                }

                if(this.rcode == 4000401125L || TextUtils.equals(this.rmsg, "You have reached your daily 2FA limit.")) {
                    return 20011;
                }

                if(this.rcode == 4000401241L || TextUtils.equals(this.rmsg, "Invalid guid.")) {
                    return 20034;
                }
        }

        // Reached for every status other than 400, and for a 400 whose code and message match no
        // branch above.
        return 11003;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Error [rcode=").append(this.rcode).append(", rmsg=").append(this.rmsg).append("]");
        return builder.toString();
    }
}
