/*
 * Lists runtime permission names grouped for requests: storage, storage with audio media, and
 * contacts.
 */
package com.samsung.android.app.simplesharing.util.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for, by group.
 */
public final class PermissionGroups {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Adds audio-media read access to the two permissions of STORAGE_PERMISSIONS.
     */
    public static final String[] STORAGE_AUDIO_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_AUDIO};
    public static final String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    private PermissionGroups() {
    }
}
