/*
 * Draws an animated GIF decoded with android.graphics.Movie, scaled to fit inside the view and
 * centred. setSource stores the path and decodes it, and onMeasure records the view size; both
 * mark the fit as stale. onDraw decodes again if needed, refits, picks the frame from the system
 * uptime, draws, and calls invalidate so that drawing repeats for as long as the view is shown.
 * The callback is told once, either ready or error, on the first draw that gets that far.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.File;
import java.net.URI;

/**
 * Custom view to display GIF image
 */
public class GIFView extends View {

    // Member variables
    Movie movie;
    int offsetX = 0;
    int offsetY = 0;
    public float scale = 1;
    public int viewWidth;
    public int viewHeight;
    private String filePath;
    private MovieCallback callback;
    private boolean needsFit;
    /**
     * Cleared after the first ready or error callback, and set again by setSource, so each
     * source reports once to its callback.
     */
    private boolean callbackPending = true;
    private static final String TAG = GIFView.class.getSimpleName();

    /**
     * Interface to inform listener about rendered frames
     */
    public interface MovieCallback {
        /**
         * Method to inform the listener about available frames
         */
        void onMovieReady();

        void onMovieError();
    }

    /**
     * default constructor
     * @param context Activity context
     */
    GIFView(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context Activity context
     * @param attrs attribute set
     */
    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor to initialise the view and parameters
     * @param context Activity context,
     * @param attrs attribute set
     * @param defStyleAttr attribute style
     */
    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Method to initialise the Data source
     * @param filePath Path of file
     * @param callback callback to inform listener about available frames
     */
    public void setSource(String filePath, MovieCallback callback) {
        // A file: URI is turned into a plain absolute path; any other string is kept as given.
        if (filePath.startsWith("file:")) {
            URI sourceUri = URI.create(filePath);
            File sourceFile = new File(sourceUri);
            this.filePath = sourceFile.getAbsolutePath();
        } else {
            this.filePath = filePath;
        }
        Logger.info("File Path: " + this.filePath, TAG);
        // Decoding uses the argument as passed; if it returns null, onDraw tries again with the
        // stored filePath.
        this.movie = Movie.decodeFile(filePath);
        this.callback = callback;
        needsFit = true;
        callbackPending = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A new size invalidates the previous scale and offsets, so the next draw recomputes them.
        needsFit = true;
    }

    /**
     * Resize the rendering and dimension of the viewport
     */
    public void computeFit() {
        // Taking the smaller of the two ratios makes the whole movie fit. For example, a 1000x500
        // view and a 200x200 movie give 5 and 2.5, so the scale is 2.5.
        float xScale = (viewWidth * 1.0f) / (movie.width() * 1.0f);
        float yScale = (viewHeight * 1.0f) / (movie.height() * 1.0f);

        if (xScale < yScale) {
            scale = xScale;
        } else {
            scale = yScale;
        }

        // Offsets are divided by scale*2 because the canvas is scaled before drawing, so they are
        // in movie units. In the example, (1000 - 500) / 5 = 100 movie units, which is 250 screen
        // pixels on each side.
        offsetX = (int) ((viewWidth - (scale * movie.width())));
        if (offsetX < 0) {
            offsetX = 1;
        } else {
            offsetX /= (scale * 2);
        }

        offsetY = (int) (viewHeight - (scale * movie.height()));
        if (offsetY < 0) {
            offsetY = 1;
        } else {
            offsetY /= (scale * 2);
        }
        needsFit = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.info("File Path was null: " + filePath, TAG);
            return;
        }
        if (movie == null)
            movie = Movie.decodeFile(filePath);

        if (movie != null) {
            if (movie.duration() != 0) {
                // Taking uptime modulo the duration loops the animation. A zero duration would
                // make this division fail, so such a movie keeps its current frame.
                movie.setTime((int) (SystemClock.uptimeMillis() % movie.duration()));
            }
        } else {
            Logger.info("Decoded movie is null", TAG);
            if (callbackPending) {
                callbackPending = false;
                // The callback must have been set through setSource before the first draw that
                // reaches this point.
                callback.onMovieError();
            }
            return;
        }

        if (needsFit)
            computeFit();

        if (callbackPending) {
            callbackPending = false;
            callback.onMovieReady();
        }

        // Scaling happens before draw, so offsetX and offsetY are multiplied by the scale on
        // screen.
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX, offsetY);
        // Asking for another draw at once is what advances the animation frame by frame.
        invalidate();
    }
}
