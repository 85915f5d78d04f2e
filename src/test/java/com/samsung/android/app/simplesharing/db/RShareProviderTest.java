/*
 * Checks the provider answering the simpleshare authority through a ContentResolver. One test
 * inserts an inbox item, then a file row under that item's id, and reads them back from a joined
 * view, from MediaFilesContract's URI and from the outbox. The other expects SQLiteException for a
 * content row whose file is missing and for a path the provider does not know. Order matters: the
 * file row's URI embeds the id parsed from the item's insert result.
 */
package com.samsung.android.app.simplesharing.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The old provider's tables: the share store, as the core's provider holds it. */
@RunWith(RobolectricTestRunner.class)
public class RShareProviderTest {
    private static final String BASE = "content://com.samsung.android.coreapps.simpleshare/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void receivedItemAndItsFilesAreAnsweredByTable() throws Exception {
        ContentValues media = new ContentValues();
        media.put("to_list", "+15550101");
        media.put("content_cnt", 1);
        Uri item = resolver.insert(Uri.parse(BASE + "media/inbox"), media);
        // The new item's row id is the last segment of the URI that insert returns.
        long id = Long.parseLong(item.getLastPathSegment());

        File file = File.createTempFile("beach", ".png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ContentValues content = new ContentValues();
        content.put("filename", "beach.png");
        // local_file is a file URI of a real temp file; the refusal test shows that a URI to a
        // file that does not exist fails the insert.
        content.put("local_file", file.toURI().toString());
        content.put("file_size", 3);
        resolver.insert(Uri.parse(BASE + "media/" + id + "/content"), content);

        // view_contents/<id> joins each file row with its item's columns, so filename, media_box
        // and to_list arrive in one row; an item inserted through media/inbox reads media_box 1.
        try (Cursor c = resolver.query(Uri.parse(BASE + "view_contents/" + id), new String[] {"filename", "media_box", "to_list"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("beach.png", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals("+15550101", c.getString(2));
        }
        try (Cursor c = resolver.query(MediaContract.MediaFilesContract.CONTENT_URI, null, "_id = ?", new String[] {String.valueOf(id)}, null)) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "media/outbox"), null, null, null, null)) {
            // The outbox is empty because the only item went to media/inbox.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void fileThatIsNotThereOrAnUnknownUriIsRefused() {
        ContentValues content = new ContentValues();
        content.put("local_file", new File("/nowhere/gone.png").toURI().toString());
        assertThrows(SQLiteException.class, () -> resolver.insert(Uri.parse(BASE + "media/1/content"), content));
        // An unknown path raises SQLiteException instead of returning a null cursor.
        assertThrows(SQLiteException.class, () -> resolver.query(Uri.parse(BASE + "nothing"), null, null, null, null));
    }
}
