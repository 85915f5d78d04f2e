package com.samsung.android.app.simplesharing.domain.model;

/**
 * Position of one file in a box.
 */
public class FileIndex {
    private final int index;

    public FileIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
