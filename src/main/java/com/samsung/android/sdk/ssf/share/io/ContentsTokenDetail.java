package com.samsung.android.sdk.ssf.share.io;

/**
 * One content of a shared contents token.
 */
public class ContentsTokenDetail {
}
