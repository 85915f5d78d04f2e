package com.samsung.android.sdk.ssf.file.io;

/**
 * One file of a multipart upload.
 */
public class MultiPartUploadFile {
}
