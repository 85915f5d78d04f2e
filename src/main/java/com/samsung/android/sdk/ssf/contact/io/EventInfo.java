package com.samsung.android.sdk.ssf.contact.io;

/**
 * An event (e.g. a birthday) of a contact.
 */
public class EventInfo {
}
