package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.GIFView;

/** A GIF's page: the file animated through GIFView, or its still picture (as a photo's page) when the movie fails. */
public class GifPageView extends ImagePageView {

    private final GIFView gifView;
    /** The movie could not be decoded: the page shows the still picture from then on. */
    private boolean movieFailed;

    public GifPageView(Context context) {
        super(context);
        gifView = new GIFView(context, null);
        addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void bind(final ContentItem item) {
        if (movieFailed || TextUtils.isEmpty(item.getAbsoluteFilePath())) {
            super.bind(item);
            return;
        }
        findViewById(R.id.zoom_thumb).setVisibility(GONE);
        gifView.setVisibility(VISIBLE);
        gifView.setSource(item.getAbsoluteFilePath(), new GIFView.MovieCallback() {
            @Override
            public void onMovieReady() {
                loaded = true;
            }

            @Override
            public void onMovieError() {
                // told while the movie draws: the still picture takes its place after the frame
                movieFailed = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        gifView.setVisibility(GONE);
                        findViewById(R.id.zoom_thumb).setVisibility(VISIBLE);
                        GifPageView.super.bind(item);
                    }
                });
            }
        });
    }
}
