/*
 * Installs a global RxJava handler for errors that cannot reach a subscriber. On eng builds it
 * only logs a notice and keeps RxJava's default behaviour. Elsewhere the handler unwraps
 * UndeliverableException and ignores I/O and interruption errors. It passes likely programming
 * errors to the current thread's uncaught-exception handler.
 */
package com.samsung.android.app.simplesharing.common.reactive;

import android.os.Build;

import com.samsung.android.app.simplesharing.common.SLog;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

public class RxJavaErrorHandler {
    public static void init() {
        // With no handler set, RxJava's default sends undeliverable errors to the uncaught
        // handler, so eng builds surface every one.
        if ("eng".equals(Build.TYPE)) {
            SLog.e("RxJavaErrorHandler", "This is eng binary, Check for errors.");
        } else {
            RxJavaPlugins.setErrorHandler(e -> {
                if (e instanceof UndeliverableException) {
                    // Only the unwrapped cause is logged; a type that matches none of the checks
                    // below is reported again at the end.
                    e = e.getCause();
                    SLog.e("RxJavaErrorHandler", e);
                }
                if (e instanceof IOException) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                if (e instanceof NullPointerException || e instanceof IllegalArgumentException) {
                    // that's likely a bug in the application
                    SLog.e("RxJavaErrorHandler", "that's likely a bug in the application");
                    // Passing the error to the thread's uncaught handler makes it fail loudly
                    // instead of being swallowed.
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                    return;
                }
                if (e instanceof IllegalStateException) {
                    // that's a bug in RxJava or in a custom operator
                    SLog.e("RxJavaErrorHandler", "that's a bug in RxJava or in a custom operator");
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                    return;
                }
                SLog.e("RxJavaErrorHandler", "Undeliverable exception received, not sure what to do");
                SLog.e("RxJavaErrorHandler", e);
            });
        }
    }
}
