/*
 * Reads one category of media-store files into contents, alongside a list of section labels at the
 * same indexes. buildRows then groups file indices into header rows and rows of at most
 * columnCount files. load must run before buildRows, and buildRows must run again after a reload
 * or a column change; the getters return the live lists. Photos and videos are sorted newest first
 * and grouped by day. The other categories are sorted by name ignoring case and grouped by
 * upper-cased first letter.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The files of one picker tab, read from the device's media store, and the rows the tab's list
 * shows: for each section (a day for photos and videos, a first letter for the other tabs) a
 * header row, then rows of up to getColumnCount() files.
 */
public class ContentPickerDataManager {

    /**
     * Categories 0 and 1 make a grid. Any value outside 0 to 4 takes the "others" branch in load.
     */
    public static final int CATEGORY_IMAGES = 0;
    public static final int CATEGORY_VIDEOS = 1;
    public static final int CATEGORY_AUDIO = 2;
    public static final int CATEGORY_DOCUMENTS = 3;
    public static final int CATEGORY_APPS = 4;
    public static final int CATEGORY_OTHERS = 5;

    /** Row type of a section header; a row of files has its section's index as its type. */
    public static final int ROW_HEADER = -1;

    /**
     * Used twice: as the IN list for documents and as the NOT IN list for others.
     */
    static final List<String> DOCUMENT_TYPES = Arrays.asList("application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/rtf", "application/x-hwp", "text/plain", "text/csv", "text/html");

    static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * read and sectionOf use these columns by index: 0 id, 1 path, 2 name, 3 mime type, 4 size, 5
     * date modified.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};

    private final Context context;
    private final int category;
    /**
     * contents and contentSections stay index-aligned, because each cursor row adds one entry to
     * each.
     */
    private final ArrayList<ContentData> contents = new ArrayList<>();
    private final ArrayList<String> contentSections = new ArrayList<>();
    /**
     * Each entry holds indices into contents; header rows hold an empty list.
     */
    private final ArrayList<ArrayList<Integer>> rows = new ArrayList<>();
    /**
     * Same length as rows: ROW_HEADER for a header row, otherwise the index of the row's section.
     */
    private final ArrayList<Integer> rowTypes = new ArrayList<>();
    private final ArrayList<String> sections = new ArrayList<>();
    /**
     * The index in rows of each section's header.
     */
    private final ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Stays 1 until buildRows is called.
     */
    private int columnCount = 1;
    private int itemWidth;

    public ContentPickerDataManager(Context context, int category) {
        this.context = context;
        this.category = category;
    }

    public boolean isGrid() {
        return category == CATEGORY_IMAGES || category == CATEGORY_VIDEOS;
    }

    /** Reads the tab's files: photos and videos newest first, the others by name. */
    public void load() {
        // Both lists are cleared together to stay aligned. The rows built from them are not
        // rebuilt here.
        contents.clear();
        contentSections.clear();
        Uri uri;
        String selection = null;
        List<String> args = new ArrayList<>();
        String order = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        switch (category) {
            case CATEGORY_IMAGES:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case CATEGORY_VIDEOS:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case CATEGORY_AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                // The files table holds every kind of file, so the selection below narrows it to
                // the category.
                uri = MediaStore.Files.getContentUri("external");
                if (category == CATEGORY_DOCUMENTS) {
                    // With the 12 document types this gives twelve "?" marks joined by commas,
                    // bound in the same order from args.
                    selection = MediaStore.MediaColumns.MIME_TYPE + " IN (" + placeholders(DOCUMENT_TYPES.size()) + ")";
                    args.addAll(DOCUMENT_TYPES);
                } else if (category == CATEGORY_APPS) {
                    selection = MediaStore.MediaColumns.MIME_TYPE + " = ?";
                    args.add(APK_TYPE);
                } else {
                    // "Others" means files the media store gives no media type, that have a MIME
                    // type and are not documents.
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.MediaColumns.MIME_TYPE
                            + " IS NOT NULL AND " + MediaStore.MediaColumns.MIME_TYPE + " NOT IN (" + placeholders(DOCUMENT_TYPES.size()) + ")";
                    // The constant is passed as text because selection arguments are strings.
                    args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE));
                    args.addAll(DOCUMENT_TYPES);
                }
                break;
        }
        // List tabs sort by display name instead of date.
        if (!isGrid()) {
            order = MediaStore.MediaColumns.DISPLAY_NAME + " COLLATE NOCASE";
        }
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection,
                args.toArray(new String[0]), order)) {
            while (cursor != null && cursor.moveToNext()) {
                contents.add(read(cursor, uri));
                contentSections.add(sectionOf(cursor));
            }
        } catch (RuntimeException e) {
            Logger.error("media store not read: " + uri, e, "ContentPickerDataManager");
        }
    }

    /** Lays the files out in rows of columnCount, each file itemWidth wide. */
    public void buildRows(int columnCount, int itemWidth) {
        this.columnCount = columnCount;
        this.itemWidth = itemWidth;
        rows.clear();
        rowTypes.clear();
        sections.clear();
        sectionPositions.clear();
        ArrayList<Integer> row = null;
        for (int i = 0; i < contents.size(); i++) {
            String section = contentSections.get(i);
            // A new section starts whenever the label differs from the previous one. For example,
            // labels A, A, A, B with 2 columns give rows [] [0,1] [2] [] [3], rowTypes
            // -1,0,0,-1,1, and sectionPositions 0,3. A label that returns after a different one
            // starts another section.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(section)) {
                sections.add(section);
                sectionPositions.add(rows.size());
                rows.add(new ArrayList<Integer>());
                rowTypes.add(ROW_HEADER);
                // Clearing row makes the next file start a fresh row after the header.
                row = null;
            }
            // Starts a new row when the current one already holds columnCount files.
            if (row == null || row.size() == columnCount) {
                row = new ArrayList<>();
                rows.add(row);
                rowTypes.add(sections.size() - 1);
            }
            row.add(i);
        }
    }

    public List<ContentData> getContents() {
        return contents;
    }

    public List<ArrayList<Integer>> getRows() {
        return rows;
    }

    public List<Integer> getRowTypes() {
        return rowTypes;
    }

    public List<String> getSections() {
        return sections;
    }

    public List<Integer> getSectionPositions() {
        return sectionPositions;
    }

    /** The files of section, in order. */
    public List<ContentData> getSectionContents(int section) {
        // Works from the built rows, so the result is empty until buildRows has run.
        List<ContentData> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rowTypes.get(i) == section) {
                for (int index : rows.get(i)) {
                    list.add(contents.get(index));
                }
            }
        }
        return list;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    private ContentData read(Cursor cursor, Uri uri) {
        if (isGrid()) {
            // Grid tabs build from the cursor through ContentData's own constructor. List tabs
            // build from the columns plus a content uri made from the table uri and the id.
            return new ContentData(cursor, false);
        }
        long id = cursor.getLong(0);
        ContentData data = new ContentData(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getLong(4), Uri.withAppendedPath(uri, String.valueOf(id)).toString());
        data.setContentId((int) id);
        return data;
    }

    private String sectionOf(Cursor cursor) {
        if (isGrid()) {
            // DATE_MODIFIED is in seconds, hence the ×1000 to milliseconds. The label shows the
            // weekday, date and year, so files from the same day share a label.
            return DateUtils.formatDateTime(context, cursor.getLong(5) * 1000L,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        String name = cursor.getString(2);
        // A null or empty name goes to "#". Otherwise the first character is upper-cased in the
        // default locale, for example "report.pdf" gives "R".
        return TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    private static String placeholders(int count) {
        // For example, count 3 gives "?,?,?".
        return TextUtils.join(",", java.util.Collections.nCopies(count, "?"));
    }
}
