package com.samsung.android.app.simplesharing.linksharing.common;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/** The older receivers' name for the app's log (Logger): same lines, same levels. */
public class AppLog extends Logger {
}
