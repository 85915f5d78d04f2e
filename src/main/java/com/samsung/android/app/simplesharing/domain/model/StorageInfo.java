/*
 * Mutable holder of the user's storage and transfer settings; a fresh instance means internal
 * storage, with shortcut, auto-delete and the Wi-Fi requirement all off.
 */
package com.samsung.android.app.simplesharing.domain.model;

/**
 * The user's storage and transfer settings.
 */
public class StorageInfo {
    public enum StorageType {
        INTERNAL,
        SD_CARD
    }

    /**
     * Defaults to INTERNAL, so getStorageType returns non-null until a caller sets null.
     */
    private StorageType storageType = StorageType.INTERNAL;
    private boolean shortcutOn;
    private boolean autoDeleteOn;
    private boolean wifiRequired;

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public boolean isShortcutOn() {
        return shortcutOn;
    }

    public void setShortcutOn(boolean shortcutOn) {
        this.shortcutOn = shortcutOn;
    }

    public boolean isAutoDeleteOn() {
        return autoDeleteOn;
    }

    public void setAutoDeleteOn(boolean autoDeleteOn) {
        this.autoDeleteOn = autoDeleteOn;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    public void setWifiRequired(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }
}
