package com.andraskindler.quickscroll;

import android.database.DataSetObserver;

import java.util.ArrayList;

/**
 * Source of the labels and list positions of a TwLangIndexScrollView that is not in simple mode:
 * the index is split into sections, one of which is selected at a time.
 */
public abstract class a {

    /**
     * @return the sections, or null when there are none
     */
    public abstract Object[] a();

    /**
     * Selects a section.
     */
    public abstract void a(int section);

    /**
     * Selects the entry of a label of the selected section.
     */
    public abstract void a(String label);

    /**
     * @return the sub-labels under a label path, or null
     */
    public abstract ArrayList<a_2> a(String labels, boolean subIndex);

    public abstract void a(DataSetObserver observer);

    public abstract void b(DataSetObserver observer);

    /**
     * @return the selected section
     */
    public abstract int b();

    /**
     * @return the section of a label index
     */
    public abstract int b(int index);

    /**
     * @return the first list position of the selected section
     */
    public abstract int c();

    /**
     * @return the label index of the selected entry
     */
    public abstract int d();

    /**
     * @return the labels of the selected section
     */
    public abstract String[] e();

    /**
     * @return the entries of the selected section
     */
    public abstract ArrayList<a_2> f();

    /**
     * @return the number of list positions
     */
    public abstract int i();

    /**
     * One entry of the index.
     */
    public static class a_2 {
        /** The label. */
        public String a;
        /** Whether the label is shown. */
        public boolean b;
        /** The list position that the label points at. */
        public int c;
    }
}
