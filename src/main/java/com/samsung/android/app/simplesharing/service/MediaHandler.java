/*
 * Runs the download queue one file at a time. On NEXT, if no file is current and messages are
 * pending, it takes the oldest one and records its media id as the service's pending item. It then
 * picks a free file name in the app's download folder and starts the download with a new download
 * callback. That callback clears current and sends NEXT again, which starts the following file.
 */
package com.samsung.android.app.simplesharing.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;

import java.io.File;

/** The download queue: downloads the pending files of the service one after the other. */
class MediaHandler extends Handler {

    static final int NEXT = 1;
    static final int DOWNLOAD = 2;

    private final ActionTriggerService service;

    /** The file being downloaded (its message's data), null when none. */
    Bundle current;

    MediaHandler(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // DOWNLOAD messages are only held in pendingMessages and never handled here, and a NEXT
        // that arrives while a file is current is dropped, so at most one download runs.
        if (msg.what != NEXT || current != null || service.pendingMessages.isEmpty()) {
            return;
        }
        current = service.pendingMessages.remove(0).getData();
        service.pendingMediaId = current.getLong("media_id");
        File dir = service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // getName keeps only the last path segment of the given filename, which defaults to "file"
        // when absent.
        String name = new File(current.getString("filename", "file")).getName();
        File target = new File(dir, name);
        // If photo.jpg exists, the loop tries "(1) photo.jpg", then "(2) photo.jpg", and so on
        // until a name is free.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, "(" + i + ") " + name);
        }
        SimpleShareApplication.getRshareManager().a(current.getLong("_id"), current.getString("remote_uri"),
                target, service.createDownloadCallback());
    }
}
