package com.samsung.android.app.simplesharing.linksharing.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A group's picture as the bytes that go into an intent (PNG). */
public class GroupThumbnailBuilder {

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
