package com.samsung.android.support.sesl.core.system.settings;

/**
 * Keys of the device's global settings that the sesl components read.
 */
public final class GlobalSettings {

    private GlobalSettings() {
    }

    /**
     * @return the key of the text size level (0 to 10) in Settings.Global
     */
    public static String getTextSizeKey() {
        return "text_size_level";
    }
}
