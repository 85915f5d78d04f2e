/*
 * Installs a default uncaught-exception handler that appends a timestamp, the thread name and the
 * stack trace to diagmon.log in the app's data directory, asks DiagMonBinderService to upload that
 * file under the configured service id, then passes the exception to the handler installed before.
 */
package com.sec.android.diagmonagent.log.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Crash logging: an uncaught exception is appended to diagmon.log in the app's data directory,
 * handed to DiagMonBinderService for upload with the configured service id, and then passed on
 * to the handler that was there before.
 */
public class DiagMonSDK {
    /**
     * Read only when a crash happens, so a later setDefaultConfiguration still changes what is
     * sent; null until set.
     */
    private static String serviceId;

    public static void setDefaultConfiguration(Context context, String id) {
        serviceId = id;
    }

    public static void enableUncaughtExceptionLogging(Context context) {
        final Context app = context.getApplicationContext();
        // Captured before replacement so the chain continues; enabling twice chains two handlers,
        // each logging and uploading.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            File log = new File(app.getApplicationInfo().dataDir, "diagmon.log");
            // Append mode keeps earlier crashes in the same file.
            try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
                out.println(System.currentTimeMillis() + " " + thread.getName());
                throwable.printStackTrace(out);
            } catch (IOException e) {
                Log.e("DiagMonSDK", "cannot write " + log, e);
            }
            Bundle upload = new Bundle();
            upload.putString("serviceId", serviceId);
            upload.putString("logPath", log.getAbsolutePath());
            try {
                app.startService(new Intent(app, DiagMonBinderService.class).putExtra("uploadMO", upload));
            } catch (IllegalStateException e) {
                Log.e("DiagMonSDK", "cannot start upload service", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
