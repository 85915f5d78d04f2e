/*
 * Fills a sound page: the base class sets the title, and bind adds the size text and records
 * whether the file is on the device.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;

/** A sound file's page: a music icon (page_content, plays it), its name and size. */
public class AudioPageView extends ContentPageView {

    public AudioPageView(Context context) {
        super(context, R.layout.detail_page_audio);
    }

    @Override
    protected void bind(ContentItem item) {
        ((TextView) findViewById(R.id.page_size)).setText(ContentUtils.getFileSizeText(item));
        // Loaded simply follows the download state; nothing is decoded here.
        loaded = item.isDownloaded();
    }
}
