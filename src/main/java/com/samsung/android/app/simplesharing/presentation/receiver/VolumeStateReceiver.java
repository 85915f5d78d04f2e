/*
 * Watches storage volume state changes and republishes them as a local broadcast that tells
 * whether an SD card is mounted. On a removal or mount, it scans all storage volumes for a mounted
 * removable SD volume. When none is found, it also moves a saved SD-card storage setting back to
 * internal storage.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.NotificationRepository;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.List;

public class VolumeStateReceiver extends BroadcastReceiver {
    private static String TAG = VolumeStateReceiver.class.getSimpleName();
    private static final String EXTRA_VOLUME_STATE = "extra_volume_state";

    @Inject
    NotificationRepository settingsRepository;
    @Inject
    FileListRepository storageSettingsRepository;

    /**
     * Calls semGetSubSystem through reflection. If the lookup or the call fails for any reason,
     * the exception is logged and " " is returned, which never equals "sd".
     */
    private static String getSubSystem(StorageVolume storageVolume) {
        String subSystem = " ";
        try {
            subSystem = (String) StorageVolume.class.getMethod("semGetSubSystem").invoke(storageVolume);
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
        }

        return subSystem;
    }

    private void saveToInternalStorage() {
        Logger.info(TAG, "setSaveToInternalStorage()");

        // Only an SD_CARD setting is rewritten; an INTERNAL one is left alone and nothing is
        // saved. The read goes through storageSettingsRepository and the write through
        // settingsRepository.
        StorageInfo storageInfo = storageSettingsRepository.execute();
        if (storageInfo.getStorageType() == StorageInfo.StorageType.SD_CARD) {
            storageInfo.setStorageType(StorageInfo.StorageType.INTERNAL);
            settingsRepository.execute(storageInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs for every broadcast, before the action and feature checks.
        AndroidInjection.inject(this, context);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        if (intent != null && "android.os.storage.action.VOLUME_STATE_CHANGED".equals(intent.getAction())) {
            if (storageManager == null) {
                return;
            }
            if (!FeatureFlags.isFeatureSupported(FeatureFlags.STORAGE_LOCATION)) {
                Logger.error(TAG, "unsupported " + VolumeStateReceiver.class.getSimpleName());
                return;
            }

            // -1 stands for a missing extra. Like every state other than 2 and 5, it produces no
            // broadcast.
            int volumeState = intent.getIntExtra("android.os.storage.extra.VOLUME_STATE", -1);
            Logger.debug(TAG, "volume state: " + volumeState);

            // 5: removed, 2: mounted
            if (volumeState == 5 ||
                    volumeState == 2) {
                boolean isSdCardMounted = false;
                final List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

                // A volume counts only if it is removable, currently mounted and reports subsystem
                // "sd". The flag is set if any volume qualifies, and the event's own state does
                // not affect the scan.
                for (StorageVolume storageVolume : storageVolumes) {
                    if (storageVolume.isRemovable() &&
                            (Environment.MEDIA_MOUNTED.equals(storageVolume.getState()))) {
                        if ("sd".equals(getSubSystem(storageVolume))) {
                            isSdCardMounted = true;
                        }
                    }
                }

                Intent volumeStateCustomIntent = new Intent("com.samsung.android.linksharing.action.VOLUME_STATE_CHANGED");
                // There are three outcomes. A mount with an SD volume found sends state 2. No SD
                // volume found, whether the event was 2 or 5, resets storage to internal and sends
                // 5. A removal while an SD volume is still mounted sends the intent with no state
                // extra.
                if (volumeState == 2 && isSdCardMounted) {
                    volumeStateCustomIntent.putExtra(EXTRA_VOLUME_STATE, 2);
                } else if (!isSdCardMounted) {
                    saveToInternalStorage();
                    volumeStateCustomIntent.putExtra(EXTRA_VOLUME_STATE, 5);
                }

                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(volumeStateCustomIntent);
            }
        }
    }
}
