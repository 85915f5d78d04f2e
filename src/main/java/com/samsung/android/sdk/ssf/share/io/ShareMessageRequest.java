/*
 * Message request with a recipient list and message text, built through the nested Builder, which
 * checks the list and fills in a missing message.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class ShareMessageRequest {

    public ArrayList<RecipientData> to_list;
    public String message;

    public static class Builder {
        private ArrayList<RecipientData> to_list;
        private String message;

        public Builder() {
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(ArrayList<RecipientData> receipientData) {
            this.to_list = receipientData;
            return this;
        }

        /**
         * to_list must be set, though it may be empty; a null or empty message is replaced by
         * System.currentTimeMillis() as decimal text, and that value is also kept in the builder,
         * so getMessage returns it afterwards.
         */
        public ShareMessageRequest build() {
            if (to_list == null)
                throw new IllegalArgumentException("to_list is mandatory");

            if (message == null || message.equals(""))
                message = "" + System.currentTimeMillis();

            ShareMessageRequest request = new ShareMessageRequest();
            request.message = message;
            request.to_list = to_list;

            return request;
        }

        public ArrayList<RecipientData> getRecipientList() {
            return to_list;
        }

        public String getMessage() {
            return message;
        }


    }
}
