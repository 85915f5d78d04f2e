/*
 * Binds a hover listener to a thumbnail view. Entering builds a popup whose image is capped at
 * half the screen and shows it below the thumbnail, filled from the cache at once or when an
 * asynchronous load finishes; leaving dismisses it. Each listener keeps its own popup, so the
 * shared instance holds no state.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageLoader;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageRequest;

/**
 * The hover preview of a thumbnail (while the device's hover preview setting is on): hovering over
 * the thumbnail shows the file bigger in a popup beside it (the request's bigger thumbnail when it
 * has one), moving away closes it.
 */
public class ThumbnailLoader {

    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    public void load(final Context context, final ImageView thumbnail, ImageRequest request) {
        // The chosen address is also the cache key looked up on hover, so an image already cached
        // under it shows without a load.
        String uri = request.getThumbnailUrl() != null ? request.getThumbnailUrl() : request.getUri();
        final ImageRequest preview = new ImageRequest(request.getId(), uri, request.getFilePath(),
                request.getContentType());
        preview.setPriority(3);
        // Replaces any earlier hover listener, so loading into a reused thumbnail binds it to the
        // new request.
        thumbnail.setOnHoverListener(new View.OnHoverListener() {
            private PopupWindow popup;

            @Override
            public boolean onHover(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && popup == null) {
                    final ImageView image = new ImageView(context);
                    image.setAdjustViewBounds(true);
                    // Keeps the aspect ratio within half the screen each way, e.g. at most 540 by
                    // 1170 on a 1080 by 2340 display.
                    image.setMaxWidth(view.getResources().getDisplayMetrics().widthPixels / 2);
                    image.setMaxHeight(view.getResources().getDisplayMetrics().heightPixels / 2);
                    popup = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Captured so late callbacks can tell: once exit nulls popup or a new enter
                    // replaces it, popup no longer equals shown and the result is dropped.
                    final PopupWindow shown = popup;
                    Bitmap cached = ImageCache.get(preview.getUri(), 3);
                    if (cached != null) {
                        image.setImageBitmap(cached);
                        shown.showAsDropDown(view);
                    } else {
                        ImageLoader.load(context, preview, new ImageCache.ImageLoadCallback() {
                            @Override
                            public boolean isCurrentTag(String tag) {
                                return popup == shown;
                            }

                            @Override
                            public void onImageLoaded(String tag, Bitmap bitmap) {
                                // Also skips the popup when the thumbnail has left its window, as
                                // it could no longer anchor one.
                                if (popup == shown && view.isAttachedToWindow()) {
                                    image.setImageBitmap(bitmap);
                                    shown.showAsDropDown(view);
                                }
                            }

                            @Override
                            public void onImageBroken(String tag) {
                            }
                        });
                    }
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT && popup != null) {
                    popup.dismiss();
                    popup = null;
                }
                // Returning false leaves the event unconsumed, so the view's own hover handling
                // still runs.
                return false;
            }
        });
    }
}
