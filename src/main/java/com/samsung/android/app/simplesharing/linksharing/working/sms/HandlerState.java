/*
 * Base state for OrderedStateHandler with no-op enter, processMessage and exit hooks for
 * subclasses to override; toString returns mName (default "EmptySt"), which is used as the log tag
 * on entry.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sms;

import android.os.Message;

public class HandlerState {
    public String mName = "EmptySt";

    protected HandlerState() {}
    protected HandlerState(String stateName) {
        mName = stateName;
    }
    protected void enter(Message msg) {}
    protected void processMessage(Message msg) {}
    protected void exit(Message msg) {}
    public String toString() { return mName; }
}
