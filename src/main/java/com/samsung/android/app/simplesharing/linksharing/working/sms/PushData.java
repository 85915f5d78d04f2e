package com.samsung.android.app.simplesharing.linksharing.working.sms;

/** Data that goes to a share's recipients outside the server's push (e.g. by SMS). */
public abstract class PushData {
}
