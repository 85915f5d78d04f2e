package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.Manifest;

/**
 * Runtime permissions the SDK screens need.
 */
public class Permissions {
    /** Phone sign-up that reads the verification SMS. */
    public static final String[] PRIMARY = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
    /** Phone sign-up without the SMS permission. */
    public static final String[] SECONDARY = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] DEFAULT_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] SAMSUNG_DEVICE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
}
