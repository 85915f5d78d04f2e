package com.samsung.android.app.simplesharing.domain.model;

/**
 * Transfer state of a box, stored in the {@code status} column of the box table.
 */
public enum LinkStatus {
    NONE(0),
    PREPARING(1),
    UPLOADING(2),
    DOWNLOADING(3),
    DEFER(4),
    COMPLETE(5),
    ERROR(6);

    private final int value;

    LinkStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
