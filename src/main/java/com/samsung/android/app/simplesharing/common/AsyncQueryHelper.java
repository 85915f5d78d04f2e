package com.samsung.android.app.simplesharing.common;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/** The old screens' background queries and updates of the share store; subclasses take the results. */
public class AsyncQueryHelper extends AsyncQueryHandler {

    public AsyncQueryHelper(ContentResolver cr) {
        super(cr);
    }
}
