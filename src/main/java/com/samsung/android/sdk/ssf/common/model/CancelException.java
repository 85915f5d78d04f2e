/*
 * An IOException subclass built from a message alone, usable wherever IOException is thrown.
 */
package com.samsung.android.sdk.ssf.common.model;

import java.io.IOException;

public class CancelException extends IOException {

    public CancelException(String message) {
        super(message);
    }
}
