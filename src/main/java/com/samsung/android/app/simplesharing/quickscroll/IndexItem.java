package com.samsung.android.app.simplesharing.quickscroll;

/**
 * One item of an Indexer: a handle text, the list position it points at and whether a label starts
 * with it. It is the bundled quickscroll library's index entry (a.a_2), under the names that
 * TwIndexScrollView reads.
 */
public class IndexItem extends com.andraskindler.quickscroll.a.a_2 {
    public String text;
    public int offset;
    public boolean visible;

    public IndexItem(String text, int offset, boolean visible) {
        this.text = a = text;
        this.offset = c = offset;
        this.visible = b = visible;
    }
}
