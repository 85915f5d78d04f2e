/*
 * An IOException subclass built from a single detail message.
 */
package com.samsung.android.app.common.exception;

import java.io.IOException;

public class CancelException extends IOException {
	public CancelException(String detailMessage) {
		super(detailMessage);
	}
}
