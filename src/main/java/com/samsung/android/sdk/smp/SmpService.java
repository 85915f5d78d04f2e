/*
 * Background IntentService that rebuilds TaskData from each intent's extras and passes it to
 * TaskDispatcher, the same path SmpJobService takes for each work item.
 */
package com.samsung.android.sdk.smp;

import android.app.IntentService;
import android.content.Intent;

import com.samsung.android.sdk.smp.task.TaskData;
import com.samsung.android.sdk.smp.task.TaskDispatcher;

/**
 * The class which handles tasks on background
 */
public class SmpService extends IntentService {
    public SmpService() {
        super("SmpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that are null or have no extras are ignored.
        if (intent != null && intent.getExtras() != null) {
            TaskData taskData = TaskData.fromBundle(intent.getExtras());
            TaskDispatcher.dispatch(getApplicationContext(), taskData);
        }
    }
}
