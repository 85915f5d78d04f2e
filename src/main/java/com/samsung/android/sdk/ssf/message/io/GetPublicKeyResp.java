/*
 * Holds a chat id with its public key and sign key as strings, all in public fields.
 */
package com.samsung.android.sdk.ssf.message.io;

public class GetPublicKeyResp {
    public String chatid;
    public String publickey;
    public String signkey;

    @Override
    public String toString() {
        // Joins the three fields with ';', so "7", "pk" and "sk" give "7;pk;sk". A null field
        // prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(this.chatid).append(';');
        sb.append(this.publickey).append(';');
        sb.append(this.signkey);
        return sb.toString();
    }
}
