/*
 * Plays an animated GIF by decoding it into an android.graphics.Movie and redrawing itself
 * continuously. setSource stores the path and callback and decodes; onMeasure records the view
 * size; onDraw advances the movie by system uptime, recomputes the scale and offsets when flagged,
 * sends the callback one onStart or onError, and calls invalidate for the next frame. setSource
 * must run before the first draw with a path, since only it sets the callback.
 */
package com.samsung.android.app.simplesharing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.app.simplesharing.common.Logger;

import java.io.File;
import java.net.URI;

/**
 * Class to display GIF image.
 */

public class GIFView extends View {
    private static final String TAG = GIFView.class.getSimpleName();
    Movie movie;
    /**
     * Taken from the measure specs rather than from the final laid-out size.
     */
    public int viewWidth, viewHeight;
    int offsetX = 0, offsetY = 0;
    public float scale = 1.0f;
    private String filePath;
    /**
     * needsLayout makes onDraw recompute the scale after a new source or measure; startNotified
     * stays true until the one start or error notification has been sent.
     */
    private boolean needsLayout, startNotified = true;
    private GIFCallback callback;

    public interface GIFCallback {
        void onStart();

        void onError();
    }

    GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSource(String source, GIFCallback callback) {
        // A file: URI is turned into an absolute path; any other string is stored as given.
        if (source.startsWith("file:")) {
            URI uri = URI.create(source);
            filePath = new File(uri).getAbsolutePath();
        } else {
            filePath = source;
        }
        Logger.info("File Path: " + filePath, TAG);
        movie = Movie.decodeFile(source);
        this.callback = callback;
        needsLayout = true;
        startNotified = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        needsLayout = true;
    }

    /**
     * Uses the smaller ratio so the whole movie fits; offsets are in movie units because the
     * canvas is scaled before drawing, e.g. a 1000x500 view and a 200x200 movie give scale 2.5,
     * offsetX (1000-500)/(2.5*2) = 100 and offsetY 0, centred horizontally.
     */
    public void computeScale() {
        // fit according height & width
        float scaleX = viewWidth / (movie.width() * 1.0f);
        float scaleY = viewHeight / (movie.height() * 1.0f);
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        offsetX = (int) (viewWidth - (movie.width() * scale));
        if (offsetX < 0) {
            offsetX = 1;
        } else {
            offsetX = (int) (offsetX / (scale * 2.0f));
        }

        offsetY = (int) (viewHeight - (movie.height() * scale));
        if (offsetY < 0) {
            offsetY = 1;
        } else {
            offsetY = (int) (offsetY / (scale * 2.0f));
        }
        needsLayout = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.info("File Path was null: " + filePath, TAG);
        } else {
            // Decodes from the stored path when the decode in setSource produced nothing.
            if (movie == null) {
                movie = Movie.decodeFile(filePath);
            }
            if (movie != null) {
                if (movie.duration() != 0) {
                    // The frame time is uptime modulo the duration, so the loop follows the clock;
                    // a duration of 0 leaves the time unchanged and avoids division by zero.
                    movie.setTime((int) (SystemClock.uptimeMillis() % movie.duration()));
                }
                if (needsLayout)
                    computeScale();
                if (startNotified) {
                    startNotified = false;
                    callback.onStart();
                }
                // Scaling the canvas first scales both the movie and its offsets.
                canvas.scale(scale, scale);
                movie.draw(canvas, offsetX, offsetY);
                // Requests another draw at once, keeping the animation running while the view is
                // shown.
                invalidate();
            } else {
                Logger.info("Decoded movie is null", TAG);
                if (startNotified) {
                    startNotified = false;
                    callback.onError();
                }
            }
        }
    }
}
