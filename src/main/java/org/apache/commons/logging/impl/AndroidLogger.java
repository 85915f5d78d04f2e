/*
 * Declares a commons-logging Log that is also Serializable, keeping tag strings for subclasses and
 * leaving error and info output that carries a throwable to two abstract hooks. The constructor,
 * every level check, every logging method and both static methods throw RuntimeException, so no
 * call returns and no subclass instance can finish construction.
 */
package org.apache.commons.logging.impl;

import java.io.Serializable;

import org.apache.commons.logging.Log;

public abstract class AndroidLogger implements Serializable, Log {

    /**
     * Protected tag strings that a subclass may read or set directly; this class assigns neither.
     */
    protected String logTag;
    protected String logTagGba;

    /**
     * A concrete subclass supplies these two hooks for error and info messages that carry a
     * throwable.
     */
    protected abstract void androidLogErrorMessageWithException(Object message, Throwable exception);

    protected abstract void androidLogInfoMessageWithException(Object message, Throwable exception);

    public static void indicateGbaService() {
        throw new RuntimeException("Stub!");
    }

    public AndroidLogger(String tag) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Each isXEnabled check below throws instead of returning, so a caller that guards a log call
     * with it gets the exception before any message is built.
     */
    @Override
    public boolean isDebugEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isErrorEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isFatalEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isInfoEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isTraceEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isWarnEnabled() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void trace(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void trace(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void debug(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void debug(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void info(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void info(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void warn(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void warn(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void error(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void error(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void fatal(Object message) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void fatal(Object message, Throwable exception) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Static like indicateGbaService, so it can be called without an instance, but it throws
     * RuntimeException instead of returning a result.
     */
    public static boolean isAndroidLoggingAvailable() {
        throw new RuntimeException("Stub!");
    }
}
