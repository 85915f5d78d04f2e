package com.samsung.android.app.simplesharing.common

import android.os.Build

object PlatformUtil {
    private const val TAG = "PlatformUtil"

    private var SEM_INT = 0

    private var SEM_PLATFORM_INT = 0

    /**
     * Both fields are read by reflection because they exist only on some builds; when a lookup
     * fails the value stays 0, so isSepDevice() returns false.
     */
    init {
        try {
            val field = Build.VERSION::class.java.getField("SEM_INT")
            SEM_INT = field.getInt(Build.VERSION::class.java)
        } catch (e: NoSuchFieldException) {
            SLog.e(TAG, e)
        } catch (e: IllegalAccessException) {
            SLog.e(TAG, e)
        }

        try {
            val field = Build.VERSION::class.java.getField("SEM_PLATFORM_INT")
            SEM_PLATFORM_INT = field.getInt(Build.VERSION::class.java)
        } catch (e: NoSuchFieldException) {
            SLog.e(TAG, e)
        } catch (e: IllegalAccessException) {
            SLog.e(TAG, e)
        }
    }

    /**
     * A zero SEM_INT means the field was missing or unreadable, which is treated as a non-SEP
     * device.
     */
    @JvmStatic
    fun isSepDevice(): Boolean = SEM_INT != 0

    /**
     * check samsung sep platform version. [sepVersion]
     *
     * @return If this device's sep platform version is over or equal to [sepVersion],
     * it returns true. If not, it returns false.
     */
    @JvmStatic
    fun isSamsungSepOverOrEqual(sepVersion: Int): Boolean = SEM_PLATFORM_INT >= sepVersion
}
