/*
 * Exception carrying a numeric code. Building it with a code found in loggableCodes also logs the
 * message with the caller's class, method and line.
 */
package com.samsung.android.sdk.scloud.exception;

import com.samsung.android.sdk.scloud.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SamsungCloudException extends Exception {
    private static final Map<Long, Boolean> loggableCodes = new HashMap();
    private long code;

    static {
        loggableCodes.put(999000001L, true);
        loggableCodes.put(999000002L, true);
        loggableCodes.put(999000004L, true);
        loggableCodes.put(999000008L, true);
        loggableCodes.put(999000009L, true);
    }

    public SamsungCloudException() {
        this(" Unknown Exception.", 999000010L);
    }

    public SamsungCloudException(String message, long code) {
        super(message);
        this.code = code;
        Boolean val = (Boolean)loggableCodes.get(code);
        if(val != null && val) {
            StackTraceElement[] ste = this.getStackTrace();
            // Frame 1 is the one just below the top of the captured trace. The length check keeps
            // a trace with a single frame from being indexed past its end.
            if(ste.length > 1) {
                StackTraceElement el = ste[1];
                Logger.log(el.getClassName(), "[" + el.getMethodName() + "][" + el.getLineNumber() + "]:" + message);
            }
        }

    }

    public SamsungCloudException(Throwable t) {
        this(t, 999000010L);
    }

    public SamsungCloudException(Throwable t, long code) {
        // Only t's message is kept; t is not attached as the cause.
        this(t.getMessage(), code);
    }

    public long getCode() {
        return this.code;
    }

    public static final class ErrorCodes {

        public static long build(int serviceId, long code) {
            // The service id is widened to long before multiplying, so large ids don't overflow
            // int; build(12, 345) gives 12000345.
            return (long)serviceId * 1000000L + code;
        }
    }
}
