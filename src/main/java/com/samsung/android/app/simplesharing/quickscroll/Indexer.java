package com.samsung.android.app.simplesharing.quickscroll;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Index of a sorted list of labels for TwIndexScrollView. Each group of handle chars given (e.g. one
 * alphabet per script) is one section; a char's item points at the first label that sorts at or
 * after it, as android.widget.AlphabetIndexer does. It is the bundled quickscroll library's index
 * source (a), so TwLangIndexScrollView takes it too.
 */
public class Indexer extends com.andraskindler.quickscroll.a {
    private final DataSetObservable observable = new DataSetObservable();
    private final String[] groups;
    private final String[] handleChars;
    private final int[] charSection;
    private final String[] labels;
    private int currentSection;
    private int currentChar;

    public Indexer(String[] sortedLabels, String... groups) {
        this.labels = sortedLabels;
        this.groups = groups;
        int count = 0;
        for (String group : groups) {
            count += group.length();
        }
        handleChars = new String[count];
        charSection = new int[count];
        int k = 0;
        for (int s = 0; s < groups.length; s++) {
            for (int i = 0; i < groups[s].length(); i++, k++) {
                handleChars[k] = groups[s].substring(i, i + 1);
                charSection[k] = s;
            }
        }
    }

    public Object[] getSections() {
        return groups;
    }

    public String[] getHandleChars() {
        return handleChars;
    }

    public int getItemCount() {
        return labels.length;
    }

    public int getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(int section) {
        currentSection = section;
        currentChar = getSectionStartChar(section);
    }

    /** @return the section of the handle char at this index */
    public int getSectionForPosition(int charIndex) {
        return charSection[charIndex];
    }

    public void setSelectedChar(String handleChar) {
        currentChar = Arrays.asList(handleChars).indexOf(handleChar);
    }

    public int getCurrentCharIndex() {
        return currentChar;
    }

    /** @return the list position where the current section starts */
    public int getStartOffset() {
        return positionOf(handleChars[getSectionStartChar(currentSection)]);
    }

    /** @return an item for each handle char of the current section */
    public ArrayList<IndexItem> getIndexItems() {
        ArrayList<IndexItem> items = new ArrayList<>();
        for (int k = 0; k < handleChars.length; k++) {
            if (charSection[k] == currentSection) {
                int offset = positionOf(handleChars[k]);
                items.add(new IndexItem(handleChars[k], offset, offset < labels.length && startsWith(labels[offset], handleChars[k])));
            }
        }
        return items;
    }

    /**
     * @return the items one level below a prefix: each next char of the labels that start with it
     * (upper case), at its first label; null for no prefix. TwIndexScrollView always asks for the
     * next level (nextLevel true).
     */
    public ArrayList<IndexItem> findItems(String prefix, boolean nextLevel) {
        if (prefix == null) {
            return null;
        }
        ArrayList<IndexItem> items = new ArrayList<>();
        String last = null;
        for (int i = positionOf(prefix); i < labels.length && startsWith(labels[i], prefix); i++) {
            if (labels[i].length() > prefix.length()) {
                String next = labels[i].substring(prefix.length(), prefix.length() + 1).toUpperCase();
                if (!next.equals(last)) {
                    items.add(new IndexItem(next, i, true));
                }
                last = next;
            }
        }
        return items;
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private int getSectionStartChar(int section) {
        int k = 0;
        while (k < charSection.length - 1 && charSection[k] < section) {
            k++;
        }
        return k;
    }

    private int positionOf(String text) {
        int i = 0;
        while (i < labels.length && labels[i].compareToIgnoreCase(text) < 0) {
            i++;
        }
        return i;
    }

    private static boolean startsWith(String label, String prefix) {
        return label.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    // the bundled library's index source, answered by the members above
    @Override public Object[] a() { return getSections(); }
    @Override public void a(int section) { setCurrentSection(section); }
    @Override public void a(String label) { setSelectedChar(label); }
    @Override public ArrayList<a_2> a(String prefix, boolean subIndex) { ArrayList<IndexItem> items = findItems(prefix, subIndex); return items == null ? null : new ArrayList<a_2>(items); }
    @Override public void a(DataSetObserver observer) { registerObserver(observer); }
    @Override public void b(DataSetObserver observer) { unregisterObserver(observer); }
    @Override public int b() { return getCurrentSection(); }
    @Override public int b(int index) { return getSectionForPosition(index); }
    @Override public int c() { return getStartOffset(); }
    @Override public int d() { return getCurrentCharIndex(); }
    @Override public String[] e() { return getHandleChars(); }
    @Override public ArrayList<a_2> f() { return new ArrayList<a_2>(getIndexItems()); }
    @Override public int i() { return getItemCount(); }
}
