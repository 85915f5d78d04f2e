package com.samsung.android.app.simplesharing.domain.model.error;

import java.util.Arrays;

/**
 * A file of a box could not be read or written on the device.
 */
public class StorageException extends Exception {
    public enum StorageErrorCode {
        RESOURCE_NOT_FOUND,
        STORAGE_NO_SPACE,
        STORAGE_NO_SPACE_PAUSE
    }

    private final StorageErrorCode errorCode;

    public StorageException(StorageErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public StorageErrorCode getErrorCode() {
        return errorCode;
    }

    public boolean hasAnyCode(StorageErrorCode... codes) {
        return Arrays.asList(codes).contains(errorCode);
    }
}
