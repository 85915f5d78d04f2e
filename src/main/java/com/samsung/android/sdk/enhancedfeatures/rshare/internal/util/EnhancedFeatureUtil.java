package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/** The device's storage for received files. */
public class EnhancedFeatureUtil {

    /** The mounted SD card (removable storage), or null when there is none. */
    public static StorageVolume getDevice(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return volume;
            }
        }
        return null;
    }
}
