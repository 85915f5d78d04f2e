/*
 * Shows a video's duration at once and a full-screen frame taken from its file on the decode
 * executor. The frame is posted back to the main looper and set on page_image.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;

/** A video's page: a frame of it and its duration, with a play button (page_content) when asked. */
public class VideoPageView extends ContentPageView {

    public VideoPageView(Context context, boolean showPlayButton) {
        super(context, R.layout.detail_page_video);
        // page_content is fixed per instance here; bind never changes it.
        findViewById(R.id.page_content).setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bind(ContentItem item) {
        ((TextView) findViewById(R.id.page_duration)).setText(item.getDuration());
        final ImageView frame = (ImageView) findViewById(R.id.page_image);
        final String path = item.getAbsoluteFilePath();
        // Without a path only the duration is shown, and loaded is left as it was.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        ImageExecutors.getInstance().getDecodeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the decode executor's thread, not the main one; the result is null when
                // no frame can be taken from the file.
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            frame.setImageBitmap(bitmap);
                        }
                        // Unlike a photo's page, loaded is set even when no frame came back, so a
                        // video without a readable frame still counts as loaded.
                        loaded = true;
                    }
                });
            }
        });
    }
}
