package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;

/** The page of any other file (documents and the like): a file icon (page_content, opens it), its name and size. */
public class GenericPageView extends ContentPageView {

    public GenericPageView(Context context) {
        super(context, R.layout.detail_page_generic);
    }

    @Override
    protected void bind(ContentItem item) {
        ((TextView) findViewById(R.id.page_size)).setText(ContentUtils.getFileSizeText(item));
        loaded = item.isDownloaded();
    }
}
