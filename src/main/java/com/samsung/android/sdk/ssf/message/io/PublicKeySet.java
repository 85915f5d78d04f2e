/*
 * Holds the same three values as GetPublicKeyResp, but in private fields set once by a constructor
 * that takes chatId first, then publickey, then signkey.
 */
package com.samsung.android.sdk.ssf.message.io;

public class PublicKeySet {


    private String publickey;
    private String signkey;
    private String chatId;

    public PublicKeySet(String chatId, String publickey, String signkey) {
        this.chatId = chatId;
        this.publickey = publickey;
        this.signkey = signkey;
    }

    public String getChatId() {
        return chatId;
    }


    public String getPublickey() {
        return publickey;
    }

    public String getSignkey() {
        return signkey;
    }
}
