/*
 * Carries a failure kind and a server error code along with the message and cause; callers test
 * the code with hasCode, or with hasAnyCode to accept several codes at once.
 */
package com.samsung.android.app.simplesharing.domain.model.error;

import java.util.Arrays;

/**
 * A failed exchange with the server: the connection failed, the server failed, or the server
 * refused with an error code.
 */
public class TransferException extends Exception {
    public enum ErrorKind {
        CONNECT,
        INTERNAL,
        SERVER
    }

    public enum ErrorCode {
        UNKNOWN,
        OVERFLOW_DAILY_UPLOAD_QUOTA,
        FILE_NOT_EXIST,
        PUBLIC_TOKEN_INVALID_VALUE,
        EXCEED_DOWNLOAD_COUNT
    }

    private final ErrorKind kind;
    private final ErrorCode code;

    public TransferException(ErrorKind kind, ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.code = code;
    }

    public ErrorKind getKind() {
        return kind;
    }

    public boolean hasCode(ErrorCode errorCode) {
        return code == errorCode;
    }

    /**
     * Same test as hasCode, under another name.
     */
    public boolean hasErrorCode(ErrorCode errorCode) {
        return hasCode(errorCode);
    }

    /**
     * Example: code FILE_NOT_EXIST with arguments (UNKNOWN, FILE_NOT_EXIST) gives true; with no
     * arguments the result is false.
     */
    public boolean hasAnyCode(ErrorCode... errorCodes) {
        return Arrays.asList(errorCodes).contains(code);
    }
}
