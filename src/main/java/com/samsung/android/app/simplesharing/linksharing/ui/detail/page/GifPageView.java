package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;

/** A GIF's page: its picture, as a photo's page shows it. */
public class GifPageView extends ImagePageView {

    public GifPageView(Context context) {
        super(context);
    }
}
