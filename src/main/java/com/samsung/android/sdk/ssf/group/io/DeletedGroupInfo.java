package com.samsung.android.sdk.ssf.group.io;

/**
 * A group named in the group deletion response.
 */
public class DeletedGroupInfo {
}
