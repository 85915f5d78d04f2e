package com.samsung.android.sdk.enhancedfeatures.internal.common.util.event;

/**
 * The device's emergency-mode broadcast and the reasons it carries in its "reason" extra.
 */
public class EmEvent {
    public static final String ACTION_EM_EVENT = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";

    /** Emergency mode started: background alarms are cancelled. */
    public static final int REASON_CANCEL_ALARMS = 2;

    /** Emergency mode ended: background alarms are scheduled again. */
    public static final int REASON_SCHEDULE_ALARMS = 5;
}
