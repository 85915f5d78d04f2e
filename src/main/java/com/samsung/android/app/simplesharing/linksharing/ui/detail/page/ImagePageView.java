/*
 * Decodes a photo's file off the main thread and shows it in zoom_thumb. bind reads the picture's
 * bounds first and picks a power-of-two sample size against the longer screen side. It then
 * decodes the file and posts the bitmap back to the main looper, where the view is set and loaded
 * is marked. refresh runs bind again with the content already held.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;

/** A photo's page: the picture, decoded in the background at about the screen's size. */
public class ImagePageView extends ContentPageView {

    public ImagePageView(Context context) {
        super(context, R.layout.detail_page_image);
    }

    @Override
    protected void bind(ContentItem item) {
        final ImageView image = (ImageView) findViewById(R.id.zoom_thumb);
        final String path = item.getAbsoluteFilePath();
        // With no file path nothing is decoded, and the view keeps whatever it showed.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Taking the longer screen side covers both orientations.
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        final Handler main = new Handler(Looper.getMainLooper());
        ImageExecutors.getInstance().getDecodeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass only fills outWidth and outHeight; no pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                // The sample is doubled only while the halved picture still reaches maxSide, so
                // the decoded long side stays at or above it. For example, 4000x3000 with maxSide
                // 1080 gets 2 (2000 ≥ 1080, but 1000 < 1080) and decodes to 2000x1500.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A file that fails to decode leaves both the view and loaded untouched.
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                            loaded = true;
                        }
                    }
                });
            }
        });
    }

    /** Decodes the picture again (e.g. after the screen was hidden). */
    public void refresh() {
        if (content != null) {
            bind(content);
        }
    }
}
