/*
 * Holds a numeric result code and a message string as public fields.
 */
package com.samsung.android.sdk.ssf.file.io;

public class FileServerError {
    public long rcode;
    public String rmsg;
}
