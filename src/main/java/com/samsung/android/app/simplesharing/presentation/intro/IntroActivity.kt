/*
 * Works as a pass-through launcher: on creation it asks another package for its link list screen
 * by explicit component, marks the request as coming from outside, then closes its own task stack
 * so no screen of this app remains.
 */
package com.samsung.android.app.simplesharing.presentation.intro

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.samsung.android.app.simplesharing.common.SLog

class IntroActivity: AppCompatActivity() {

    companion object {
        private const val TAG: String = "IntroActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SLog.i(TAG ,"onCreate()")

        startLinkList()

        // Runs whether or not the launch succeeded, so a missing target still leaves nothing of
        // this app on screen.
        finishAffinity()
    }

    private fun startLinkList() {
        SLog.i(TAG , "start LinkList")
        try {
            startActivity(Intent("com.samsung.android.app.sharelive.action.VIEW_LINK_LIST").also { intent ->
                intent.component = ComponentName("com.samsung.android.app.sharelive",
                    "com.samsung.android.app.sharelive.linkpresentation.history.LinkListActivity")
                intent.putExtra("from_external", true)
            })
        } catch (e : ActivityNotFoundException) {
            // A missing target is only logged; no fallback screen is shown.
            SLog.e(TAG, e.message)
        }
    }
}
