/*
 * Checked I/O exception whose getMessage returns the current contents of a private StringBuilder
 * each time it is called.
 */
package com.samsung.android.sdk.ssf.group.server;

import java.io.IOException;

public class GroupException extends IOException {

    private StringBuilder     messageBuilder = new StringBuilder();

    @Override
    public String getMessage() {
        return messageBuilder.toString();
    }
}
