package com.samsung.android.sdk.ssf.contact.io;

/**
 * enum which represents the privacy
 * 
 */
public enum Privacy {

    /**
     * PRIVACY_PUBLIC
     */
    PRIVACY_PUBLIC(0),

    /**
     * PRIVACY_PRIVATE
     */
    PRIVACY_PRIVATE(1),

    /**
     * PRIVACY_LIMITED_PUBLIC
     */
    PRIVACY_LIMITED_PUBLIC(2),

    /**
     * PRIVACY_SELECTED
     */
    PRIVACY_SELECTED(3),

    /**
     * PRIVACY_FAVORITES
     */
    PRIVACY_FAVORITES(4);

    private static Privacy[] values = null;

    private int value;

    private Privacy(int value) {
        this.value = value;
    }

    /**
     * Common method to retrieve value from its ordinal
     * 
     * @param keyInt ordinal
     * @return Privacy
     */
    public static Privacy fromInt(int keyInt) {
        if (null == values) {
            values = Privacy.values();
        }
        return values[keyInt];
    }

    /**
     * Common method to retrieve value from its ordinal
     * 
     * @param keyIntString ordinal
     * @return Privacy
     */
    public static Privacy fromString(String keyIntString) {
        if (null == values) {
            values = Privacy.values();
        }

        if (null == keyIntString) {
            return fromInt(PRIVACY_LIMITED_PUBLIC.getValue());

        }
        else {

            int keyInt;
            try {
                keyInt = Integer.valueOf(keyIntString);
                if ((0 > keyInt) || (4 < keyInt)) {
                    keyInt = PRIVACY_LIMITED_PUBLIC.getValue();
                }
            } catch (NumberFormatException e) {

                return fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
            }
            return values[keyInt];
        }
    }

    /**
     * Returns value of enum.
     * 
     * @return value as int
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Returns value of enum.
     * 
     * @return value as string
     */
    public String getStringValue() {
        return String.valueOf(this.value);
    }
}
