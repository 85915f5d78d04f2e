/*
 * Exposes downloaded contents read-only through a content provider. query matches the URI against
 * two patterns, calls one of two injected use cases and turns the results into a six-column
 * MatrixCursor. The use cases are injected in onCreate, so query depends on onCreate having run
 * first. Insert, delete and update change nothing.
 */
package com.samsung.android.app.simplesharing.presentation.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.samsung.android.app.simplesharing.domain.model.DownloadedContent
import com.samsung.android.app.simplesharing.domain.usecase.GetDownloadedContentUseCase
import com.samsung.android.app.simplesharing.domain.usecase.GetDownloadedContentsUseCase
import com.samsung.android.app.simplesharing.util.Logger
import javax.inject.Inject

class ShareProvider : ContentProvider() {

    @Inject
    lateinit var getDownloadedContentUseCase: GetDownloadedContentUseCase

    @Inject
    lateinit var getDownloadedContentsUseCase: GetDownloadedContentsUseCase

    override fun onCreate(): Boolean {
        // Injects this provider's dependencies
        c.a.a_2.d(this)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?,): Cursor? {
        Logger.d("ShareProvider", "query() [$uri]")
        // A URI that matches neither pattern returns null here, whereas getType throws for the
        // same input.
        return when {
            uriMatcher.match(uri) == QUERY_SHARE_CONTENTS -> {
                Logger.d("ShareProvider", "projection : ${projection?.contentToString()}")
                Logger.d("ShareProvider", "selection : $selection")
                Logger.d("ShareProvider", "selectionArgs : ${selectionArgs?.contentToString()}")

                // The first selection argument, if any, is passed on as the count
                var sharedCount: Long = 0
                // Without arguments the count passed on stays 0. A non-numeric first argument
                // makes toLong throw NumberFormatException.
                if (!selectionArgs.isNullOrEmpty()) {
                    sharedCount = selectionArgs[0].toLong()
                }

                buildCursor(getDownloadedContentsUseCase.execute(sharedCount))
            }
            uriMatcher.match(uri) == QUERY_SHARE_CONTENT -> {
                // The # pattern only matches digits, so for example downloaded_contents/42 queries
                // id 42. The value -1 remains only if lastPathSegment is null.
                var contentId: Long = -1
                uri.lastPathSegment?.let {
                    contentId = it.toLong()
                }

                val content = getDownloadedContentUseCase.execute(contentId)
                // A missing id still gives a cursor with all column names but no rows, not null.
                if (content != null) {
                    buildCursor(listOf(content))
                } else {
                    buildCursor(listOf())
                }
            }
            else -> null
        }
    }

    override fun getType(uri: Uri): String {
        return when (uriMatcher.match(uri)) {
            // Both patterns report the wildcard MIME type, so callers learn no specific type from
            // it.
            QUERY_SHARE_CONTENTS, QUERY_SHARE_CONTENT -> "*/*"
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero affected
     * rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Builds a cursor with one row per downloaded content.
     */
    private fun buildCursor(contents: List<DownloadedContent>): Cursor {
        // The column order here must match the value order in each addRow below, or values land
        // under the wrong names.
        val cursor = MatrixCursor(arrayOf(
                "_id",
                "file_name",
                "file_path",
                "mime_type",
                "file_size",
                "source")
        )

        // An empty list gives a cursor with headers and zero rows. Every row gets the same fixed
        // source string.
        for (content in contents) {
            cursor.addRow(
                    arrayOf(
                            content.id, content.fileName, content.filePath, content.mimeType, content.fileSize, "https://share.example"
                    )
            )
        }
        return cursor
    }

    companion object {
        /**
         * These codes are returned by uriMatcher. Any other URI gives NO_MATCH, which is -1.
         */
        private const val QUERY_SHARE_CONTENTS = 2
        private const val QUERY_SHARE_CONTENT = 3

        /**
         * The matcher is shared by all instances. A non-numeric last segment matches neither
         * pattern and falls through to null or to the exception.
         */
        private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("com.samsung.android.app.simplesharing.shareProvider", "downloaded_contents", QUERY_SHARE_CONTENTS)
            addURI("com.samsung.android.app.simplesharing.shareProvider", "downloaded_contents/#", QUERY_SHARE_CONTENT)
        }
    }
}
