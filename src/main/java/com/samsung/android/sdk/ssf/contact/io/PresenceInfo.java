package com.samsung.android.sdk.ssf.contact.io;

/**
 * This contains information about presence
 */
public enum PresenceInfo {
    /**
     * <b>Value:</b> <code>1001</code> <br/>
     * <b>Description:</b> Available.
     */
    PRESENCE_AVAILABLE(1001),
    /**
     * <b>Value:</b> <code>1002</code> <br/>
     * <b>Description:</b> Not available.
     */
    PRESENCE_NOT_AVAILABLE(1002),

    /**
     * <b>Value:</b> <code>1003</code> <br/>
     * <b>Description:</b> Emergency mode.
     */
    PRESENCE_EMERGENCY_MODE(1003),

    /**
     * <b>Value:</b> <code>1004</code> <br/>
     * <b>Description:</b> Car mode.
     */
    PRESENCE_CAR_MODE(1004),

    /**
     * <b>Value:</b> <code>1005</code> <br/>
     * <b>Description:</b> Roaming.
     */
    PRESENCE_ROAMING(1005),

    /**
     * <b>Value:</b> <code>1006</code> <br/>
     * <b>Description:</b> Blocking.
     */
    PRESENCE_BLOCKING(1006),

    /**
     * <b>Value:</b> <code>1007</code> <br/>
     * <b>Description:</b> Super save mode.
     */
    PRESENCE_SUPER_SAVE_MODE(1007),

    /**
     * <b>Value:</b> <code>1008</code> <br/>
     * <b>Description:</b> Low Battery.
     */
    PRESENCE_LOW_BATTERY(1008),

    /**
     * <b>Value:</b> <code>1009</code> <br/>
     * <b>Description:</b> Workout mode.
     */
    PRESENCE_WORKOUT_MODE(1009),

    /**
     * <b>Value:</b> <code>2000</code> <br/>
     * <b>Description:</b> Set Auto.
     */
    PRESENCE_MANUAL_SET_AUTO(2000),
    /**
     * <b>Value:</b> <code>2001</code> <br/>
     * <b>Description:</b> Available.
     */
    PRESENCE_MANUAL_AVAILABLE(2001),
    /**
     * <b>Value:</b> <code>2002</code> <br/>
     * <b>Description:</b> Busy.
     */
    PRESENCE_MANUAL_BUSY(2002),
    /**
     * <b>Value:</b> <code>2003</code> <br/>
     * <b>Description:</b> On Journey.
     */
    PRESENCE_MANUAL_ONJOURNEY(2003),
    /**
     * <b>Value:</b> <code>2004</code> <br/>
     * <b>Description:</b> In Conference.
     */
    PRESENCE_MANUAL_INCONFERENCE(2004),
    /**
     * <b>Value:</b> <code>2005</code> <br/>
     * <b>Description:</b> In Class.
     */
    PRESENCE_MANUAL_INCLASS(2005),
    /**
     * <b>Value:</b> <code>2006</code> <br/>
     * <b>Description:</b> At Cinema.
     */
    PRESENCE_MANUAL_ATCINEMA(2006),
    /**
     * <b>Value:</b> <code>2007</code> <br/>
     * <b>Description:</b> In Driving.
     */
    PRESENCE_MANUAL_INDRIVING(2007),
    /**
     * <b>Value:</b> <code>2008</code> <br/>
     * <b>Description:</b> Happy.
     */
    PRESENCE_MANUAL_HAPPY(2008),
    /**
     * <b>Value:</b> <code>2009</code> <br/>
     * <b>Description:</b> Sad.
     */
    PRESENCE_MANUAL_SAD(2009),
    /**
     * <b>Value:</b> <code>2010</code> <br/>
     * <b>Description:</b> Angry.
     */
    PRESENCE_MANUAL_ANGRY(2010),
    /**
     * <b>Value:</b> <code>2011</code> <br/>
     * <b>Description:</b> Sick.
     */
    PRESENCE_MANUAL_SICK(2011),
    /**
     * <b>Value:</b> <code>2012</code> <br/>
     * <b>Description:</b> Tired.
     */
    PRESENCE_MANUAL_TIRED(2012);
    private int value;

    private static PresenceInfo[] values = null;

    private PresenceInfo(int value) {
        this.value = value;
    }

    /**
     * Common method to retrieve value from its ordinal
     * 
     * @param keyInt ordinal
     */
    public static PresenceInfo fromInt(int keyInt) {
        if (null == values) {
            values = PresenceInfo.values();
        }
        return values[keyInt];
    }

    /**
     * Common method to convert integer to enum for method type
     * 
     * @param value integer value
     */
    public static PresenceInfo fromValue(int value) {
        for (PresenceInfo type : PresenceInfo.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Gets the value of the enum.
     * 
     * @return value of the enum.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Gets the string value of the enum
     * 
     * @return value of the enum.
     */
    public String getStringValue() {
        return String.valueOf(this.value);
    }

}
