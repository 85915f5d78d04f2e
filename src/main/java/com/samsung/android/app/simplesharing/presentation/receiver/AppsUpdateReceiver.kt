/*
 * Listens for a store broadcast announcing an available update and only logs the installed version
 * beside the offered one; nothing else is done with the broadcast.
 */
package com.samsung.android.app.simplesharing.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.samsung.android.app.simplesharing.common.Feature
import com.samsung.android.app.simplesharing.common.SLog

class AppsUpdateReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_APP_UPDATE: String = "com.sec.android.app.samsungapps.UPDATE_EXISTS"
        private const val TAG: String = "AppsUpdateReceiver"

        private const val EXTRA_VERSION: String = "version"
        private const val EXTRA_VERSION_CODE: String = "versionCode"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SLog.i(TAG ,"onReceive")
        // A null intent gives a null action, which never equals the constant, so it is ignored
        // like any other action.
        if(intent?.action != ACTION_APP_UPDATE){
            return
        }
        // Both extras are read as strings; if the sender stored them as another type,
        // getStringExtra yields null and null is logged.
        SLog.d(TAG,
            "Installed version name = ${Feature.getVersionName()}code = ${Feature.getVersionCode()}" +
                    " New version name = ${intent?.getStringExtra(EXTRA_VERSION)} code = ${intent?.getStringExtra(
                        EXTRA_VERSION_CODE)}"
        )
    }
}
