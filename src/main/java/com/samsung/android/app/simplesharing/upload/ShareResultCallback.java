package com.samsung.android.app.simplesharing.upload;

import com.samsung.android.app.simplesharing.linksharing.ui.broker.ContactShareTask;

/** Told the shared item's id once the upload starts, or that it could not start (the core share task's callback). */
public interface ShareResultCallback extends ContactShareTask.Callback {
}
