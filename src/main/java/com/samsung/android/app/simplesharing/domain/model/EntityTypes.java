package com.samsung.android.app.simplesharing.domain.model;

/**
 * A box as the notifications show it: its id, its number of files and a line that lists them.
 */
public class EntityTypes {
    public enum BoxType {
        SENT(0),
        RECEIVED(1);

        private final int value;

        BoxType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final long id;
    private final int contentCount;
    private final String summary;

    public EntityTypes(long id, int contentCount, String summary) {
        this.id = id;
        this.contentCount = contentCount;
        this.summary = summary;
    }

    public long getId() {
        return id;
    }

    public int getContentCount() {
        return contentCount;
    }

    public String getSummary() {
        return summary;
    }
}
