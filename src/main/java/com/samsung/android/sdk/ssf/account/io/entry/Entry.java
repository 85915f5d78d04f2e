package com.samsung.android.sdk.ssf.account.io.entry;

/**
 * Base of the objects that XmlParser fills from an XML reply: each public field takes the text of
 * the child element of its name; a list field marked with EntryField takes one entry per element.
 */
public class Entry {
}
