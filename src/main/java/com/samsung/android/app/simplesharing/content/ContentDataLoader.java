package com.samsung.android.app.simplesharing.content;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentDataFactory;

import java.util.Collections;

/** A shared file's data (name, path, type, size) from its uri: the core's ContentDataFactory; null when unreadable. */
public class ContentDataLoader {

    public static ContentData load(Context context, Uri uri) {
        return ContentDataFactory.create(context, Collections.singletonList(uri)).get(0);
    }
}
