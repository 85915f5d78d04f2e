/*
 * ContentView is a grid cell that shows one content item as a thumbnail, or as a type icon
 * placeholder, with video details, the file name, a selection overlay and an optional foreground
 * dim or count badge. setContent resets the cell, picks a URI and sends image, GIF and video items
 * to loadImageContent and audio items to loadAudioContent. Each loader tags the view with the URI
 * it requests, shows a bitmap from ShareCleaner's cache if there is one, and otherwise asks
 * ThumbnailLoader. The answer comes back through ThumbnailListener, which only draws it when its
 * path still equals the tag, so a rebound cell drops late results. size and mode must be set
 * before setContent, because they choose the thumbnail URI, the size type and the styling.
 */
package com.samsung.android.app.simplesharing.linksharing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.content.ContentHelper;
import com.samsung.android.app.simplesharing.linksharing.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.executor.ExecutorHolder;
import com.samsung.android.app.simplesharing.linksharing.hover.HoverPopupManager;
import com.samsung.android.app.simplesharing.linksharing.imageloader.ShareCleaner;
import com.samsung.android.app.simplesharing.linksharing.imageloader.ThumbnailLoader;
import com.samsung.android.app.simplesharing.linksharing.imageloader.ThumbnailRequest;
import com.samsung.android.app.simplesharing.linksharing.thumbnail.GridAdapter;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;

import java.io.File;

public class ContentView extends FrameLayout {

    private static final String TAG = ContentView.class.getSimpleName();
    private ImageView contentImage, videoIcon, contentIcon, foregroundImage;
    private TextView fileSizeView;
    private TextView fileNameView;
    private ThumbnailListener contentListener = null;
    /**
     * Set only when the context is an Activity; isActivityFinishing uses it to skip drawing while
     * that activity is finishing.
     */
    private Activity activity;
    private ContentItem contentItem;
    private View contentLayout, overlayLayout, contentIconLayout;
    private Context mContext;
    /**
     * Read by setBackgroundColor, so a change through setContentViewMode shows only after the next
     * setContent or placeholder.
     */
    private ViewMode mode = ViewMode.NORMAL;
    private RelativeLayout videoDetails;
    /**
     * Counts the delayed adapter refreshes scheduled for one audio file path; setContent resets it
     * when the path changes, and loadAudioContent stops scheduling at 3.
     */
    private int retryCount = 0;
    private boolean fromHistory = false;

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    /**
     * BIG picks the big thumbnail URI, size type 3, a fade-in and a hidden file name; other sizes
     * use the normal thumbnail and size type 2.
     */
    private ContentSize size = ContentSize.SMALL;

    /**
     * Only SELECTED changes the styling in setBackgroundColor; NORMAL and DIMMED are handled the
     * same way there.
     */
    public enum ViewMode {NORMAL, SELECTED, DIMMED}

    ;

    public enum ContentSize {BIG, SMALL, DIMMED}

    ;

    /**
     * setForegroundDim maps each level except NO_DIM to a colour resource; NO_DIM hides the
     * foreground instead.
     */
    public enum DimLevel {DIMMED_WHITE, DIMMED_GREY, DIMMED_LOW, DIMMED_HIGH, NO_DIM}

    ;

    /**
     * Passed to AdapterRefreshTask for the audio retry; if it is null, the task sleeps and then
     * does nothing.
     */
    private GridAdapter gridAdapter;


    public ContentView(Context context) {
        super(context);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Set from the item's content type for non-BIG sizes only, so a BIG cell keeps whatever icon
     * was set before (0 at first).
     */
    private int iconResource = 0;

    /**
     * Used for BIG cells: the old image fades out first, and only when that animation ends is the
     * new bitmap set and faded in.
     */
    public void fadeInBitmap(final Bitmap bitmap) {

        // Create the fade-out animation (for the original frame)
        final Animation animationFadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);

        // Create the fade-in (for the next frame)
        final Animation animationFadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);


        // Set a listener for fade-out animation
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 /*
                  * The fade-out is done, start fade in animation
				 */
                contentImage.setImageBitmap(bitmap);
                contentImage.startAnimation(animationFadeIn);
            }
        });

        // Fade out the original image
        contentImage.startAnimation(animationFadeOut);
    }

    /**
     * Only stores the mode; nothing is redrawn until content or a placeholder is shown again.
     */
    public void setContentViewMode(ViewMode mode) {
        this.mode = mode;
    }

    /**
     * Inflates without attaching and then calls addView, so the inflated root becomes this
     * layout's single child; the child views are found once and kept.
     */
    private void init(Context context) {
        this.mContext = context;
        // A non-Activity context leaves activity null, and isActivityFinishing then always returns
        // false.
        if (mContext instanceof Activity) {
            this.activity = (Activity) mContext;
        } else {
            AppLog.warn("init : mContext is NOT instanceof Activity", TAG);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.content_view, this, false);
        contentLayout = view.findViewById(R.id.content_layout);
        overlayLayout = view.findViewById(R.id.content_view_overlay);
        contentImage = (ImageView) view.findViewById(R.id.content_image);
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoDetails = (RelativeLayout) view.findViewById(R.id.video_details);
        videoIcon = (ImageView) view.findViewById(R.id.video_ic);
        fileSizeView = (TextView) view.findViewById(R.id.file_size);
        contentIcon = (ImageView) view.findViewById(R.id.content_icon);
        contentIconLayout = view.findViewById(R.id.content_icon_layout);
        fileNameView = (TextView) view.findViewById(R.id.grid_viewer_file_name);
        foregroundImage = (ImageView) view.findViewById(R.id.content_view_foreground);
        addView(view);
        size = ContentSize.SMALL;
    }

    /**
     * size is stored first because setContent reads it to choose the cache URI and the size type.
     */
    public void setContentWithSize(ContentItem item, ContentSize size) {
        this.size = size;
        setContent(item);
    }

    /**
     * The item must be non-null, since its file path is read without a check.
     */
    public void setContent(ContentItem item) {

        // A BIG cell keeps its old bitmap so fadeInBitmap can fade from it; smaller cells clear it
        // so a reused cell never shows the previous item.
        if (size != ContentSize.BIG) {
            contentImage.setImageBitmap(null);
        }
        contentImage.setImageAlpha(255);
        contentImage.setBackground(null);
        contentImage.setBackgroundColor(0);
        videoDetails.setVisibility(View.GONE);

        // The count resets only when the file path changes, so rebinding the same audio item keeps
        // its retries bounded.
        if (this.contentItem == null || !TextUtils.equals(this.contentItem.getFilePath(), item.getFilePath())) {
            retryCount = 0;
        }
        this.contentItem = item;
        ContentType type = item.getContentType();
        String filePath = item.getFilePath();
        String cachePath = (size == ContentSize.BIG) ? item.getBigThumbnailUri() : item.getThumbnailUri();
        Uri contentUri = item.getContentUri();
        int contentId = item.getContentId();
        String displayName = item.getFileName();
        // The content URI is used only when both the file path and the content URI exist; for
        // example, a null file path selects the cache path even if a content URI is set.
        String useUri = (filePath != null && contentUri != null) ? contentUri.toString() : cachePath;
        String sourcePath = item.getSourcePath();
        boolean bigImageFormat = (size == ContentSize.BIG);
        if (bigImageFormat) {
            contentIconLayout.setBackgroundResource(R.drawable.bg_detail_no_photo);
            fileNameView.setVisibility(View.GONE);
            // BIG applies the dim colour filter directly; other sizes get their filter from
            // setBackgroundColor(false) according to mode.
            contentImage.setColorFilter(mContext.getResources().getColor(R.color.content_bg_dim_color));
        } else {
            setBackgroundColor(false);
            iconResource = this.contentItem.getContentType().getIconResource();
        }
        fileNameView.setText(displayName);
        switch (type) {
            case VIDEO:
            case GIF:
            case IMAGE:
                // The last argument is true only for a remote item whose chosen URI starts with
                // "http".
                loadImageContent(item, type, filePath, cachePath, contentUri, contentId, useUri, useUri != null && useUri.startsWith("http") && item.isRemote());
                break;
            case AUDIO:
                loadAudioContent(item, type, filePath, contentUri, contentId, displayName, useUri, sourcePath);
                break;
            // Any other type shows only the icon placeholder and starts no load.
            default:
                showIconPlaceholder();
                break;
        }
    }

    /**
     * Resolves the URI to load in several steps (shared shortcut, cache path or content URI, local
     * image override, file-path fallback, "local" prefix), then serves it from the cache or the
     * loader and sets up the hover popup.
     */
    private void loadImageContent(ContentItem item, ContentType type, String filePath, String cachePath, Uri contentUri, int contentId, String useUri, boolean fallbackToFilePath) {
        // Show icon placeholder with file name display name for images
        showThumbnail(null, item, true, true);
        // A new listener is made for each load; it checks the tag when the callback arrives, not
        // when it is created.
        contentListener = new ThumbnailListener(item);

        // Share case
        if (item.isShared()) {
            if (useUri == null) {
                // The "broken" tag starts no request, so no listener callback can match it and the
                // placeholder stays.
                setTag("broken");
            } else {
                this.setTag(useUri);
                ThumbnailRequest request = new ThumbnailRequest(contentId, useUri, filePath, type);
                request.setSizeType(1);
                Bitmap bitmap = ShareCleaner.getBitmap(useUri, 1);
                if (bitmap == null) {
                    ThumbnailLoader.loadShared(this.mContext, request, contentListener);
                } else {
                    showThumbnail(bitmap, item, false, false);
                }
            }
            return;
        }
        String validUri;
        // A missing cache path, or the literal string "null", falls back to the content URI's
        // string form.
        if ((cachePath == null || cachePath.equals("null")) && contentUri != null) {
            try {
                validUri = contentUri.toString();
            } catch (NullPointerException e) {
                AppLog.error("contentUri is null! " + e, TAG);
                e.printStackTrace();
                validUri = cachePath;
            }
        } else {
            validUri = cachePath;
        }
        // An existing local image file overrides the URI and forces type IMAGE, so a video with a
        // local image is loaded as a still image.
        if (item.hasLocalImage() && !TextUtils.isEmpty(item.getLocalImagePath())) {
            File file = new File(item.getLocalImagePath());
            if (file.exists()) {
                validUri = Uri.fromFile(file).toString();
                filePath = item.getLocalImagePath();
                type = ContentType.IMAGE;
            }
        }
        AppLog.debug("Important:: " + filePath + " :: " + validUri + " :: " + contentUri, TAG);
        // An empty, "null" or "broken" URI falls back to the file path only if that path starts
        // with "file" or "content"; otherwise the cache entry is removed and the cell stays a
        // placeholder tagged "broken".
        if (TextUtils.isEmpty(validUri) || validUri.equals("null") || "broken".equalsIgnoreCase(validUri)) {
            if (filePath == null || !filePath.startsWith("content://com.sec.android.app.shealth.fileprovider") && !filePath.startsWith("file") && !filePath.startsWith("content")) {
                ShareCleaner.remove(validUri);
                setTag("broken");
                return;
            }
            validUri = filePath;
        }

        // A URI beginning with http becomes the same string with "local" in front of it, so it has
        // its own cache key and tag.
        if (fallbackToFilePath) {
            validUri = "local" + validUri;
        }
        // The tag must be set before the request starts, because the listener matches results
        // against it.
        setTag(validUri);
        ThumbnailRequest contentRequest = new ThumbnailRequest(contentId, validUri, filePath, type);
        if (size == ContentSize.BIG) {
            contentRequest.setSizeType(3);
        } else {
            contentRequest.setSizeType(2);
        }
        // The cache is keyed by URI and size type, so the same URI is cached separately for small
        // and big cells.
        Bitmap bitmap = ShareCleaner.getBitmap(validUri, contentRequest.getSizeType());
        if (bitmap == null) {
            // When the prefixed URI is not cached, a cached bitmap for the plain cache path is
            // shown for now, and the loader still runs to replace it.
            if (fallbackToFilePath && (bitmap = ShareCleaner.getBitmap(cachePath, contentRequest.getSizeType())) != null) {
                showThumbnail(bitmap, item, false, false);
            }
            ThumbnailLoader.load(mContext, contentRequest, contentListener);
        } else {
            showThumbnail(bitmap, item, false, false);
        }

        // The hover popup is only set for SMALL cells with the feature on; it uses the item's own
        // content type, not an overridden IMAGE, and attaches the big thumbnail URI only when
        // validUri is the item's thumbnail URI.
        if (size == ContentSize.SMALL && FeatureFlags.isEnabled(FeatureFlags.FEATURE_HOVER_POPUP)) {
            ThumbnailRequest hoverRequest = new ThumbnailRequest(contentId, validUri, filePath, item.getContentType());
            if (validUri.equalsIgnoreCase(item.getThumbnailUri()))
                hoverRequest.setBigThumbnailUri(item.getBigThumbnailUri());
            HoverPopupManager.getInstance().setHoverPopup(contentImage, hoverRequest);
        }
    }

    /**
     * Audio always starts as an icon with its file name, and a loaded thumbnail replaces it later;
     * a missing media URI triggers a delayed adapter refresh that binds the cell again.
     */
    private void loadAudioContent(ContentItem item, ContentType type, String filePath, Uri contentUri, int contentId, String displayName, String useUri, String sourcePath) {
        // Audio content: always show placeholder icon and filename text
        showThumbnail(null, item, true, false);
        fileNameView.setText(displayName);
        if (size != ContentSize.BIG) {
            fileNameView.setVisibility(View.VISIBLE);
        }

        // With no URI and no file path there is nothing to load, so the placeholder stays.
        if (useUri == null && filePath == null) {
            showThumbnail(null, item, true, false);
            return;
        }
        boolean isReceived = ContentHelper.isReceivedType(contentItem.getMimeType());
        // For a local audio file that has no content URI and is not a received type, the media URI
        // is looked up; each failed lookup schedules one 1-second refresh, up to 3, and a fourth
        // failure goes on with the cache path.
        if (filePath != null && contentUri == null && !isReceived) {
            Uri uri = ContentHelper.getMediaUri(mContext, contentItem);
            if (uri != null) {
                useUri = uri.toString();
            } else if (retryCount < 3) {
                retryCount++;
                AdapterRefreshTask task = new AdapterRefreshTask(gridAdapter);
                task.executeOnExecutor(ExecutorHolder.getInstance().getExecutor());
                showThumbnail(null, item, true, false);
                return;
            }
        }
        AppLog.debug("Important:: " + filePath + " :: " + useUri + " :: ", TAG);
        // An empty or "broken" URI removes the cache entry and leaves a placeholder tagged
        // "broken".
        if (TextUtils.isEmpty(useUri) || "broken".equalsIgnoreCase(useUri)) {
            ShareCleaner.remove(useUri);
            setTag("broken");
            showThumbnail(null, item, true, false);
            return;
        }

        // If source path already given check if it exists
        if (sourcePath != null) {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                ShareCleaner.remove(useUri);
                setTag("broken");
                return;
            }
            // Fall through after verifying source file exists
        }
        {
            // The tag is set before the load so the new listener can match the result.
            this.setTag(useUri);
            contentListener = new ThumbnailListener(item);

            ThumbnailRequest audioRequest = new ThumbnailRequest(contentId, useUri, filePath, type);
            if (size == ContentSize.BIG) {
                audioRequest.setSizeType(3);
            } else {
                audioRequest.setSizeType(2);
            }
            Bitmap audioBitmap = ShareCleaner.getBitmap(useUri, audioRequest.getSizeType());
            if (audioBitmap == null) {
                ThumbnailLoader.load(mContext, audioRequest, contentListener);
            } else {
                showThumbnail(audioBitmap, item, false, false);
            }

            // The hover popup is added only when the URI differs from the item's thumbnail URI,
            // and only for SMALL cells with the feature on.
            if (size == ContentSize.SMALL && FeatureFlags.isEnabled(FeatureFlags.FEATURE_HOVER_POPUP) && (!useUri.equalsIgnoreCase(item.getThumbnailUri()))) {
                ThumbnailRequest hoverRequest = new ThumbnailRequest(contentId, useUri, filePath, type);
                HoverPopupManager.getInstance().setHoverPopup(contentImage, hoverRequest);
            }
        }
    }

    /**
     * Keeps the item from the moment the request was made and compares every returned path with
     * the view's current tag, which changes whenever the cell is rebound.
     */
    private class ThumbnailListener implements ShareCleaner.LoadListener {

        ContentItem item;

        public ThumbnailListener(ContentItem item) {
            this.item = item;
        }

        @Override
        public void onImageLoaded(String path, final Bitmap bitmap) {
            // A path that does not match belongs to an earlier binding and is dropped; path must
            // be non-null.
            if (path.equals(getTag())) {
                showThumbnail(bitmap, item, false, false);
            }
        }

        @Override
        public void onImageBroken(String uri) {
            // A broken image is only logged; the placeholder already on screen stays.
            if (uri.equals(getTag())) {
                AppLog.warn("setContent : image broken, Content = [ " + item.getContentType() + " ], mProfileUriList = [ " + uri + " ]", TAG);
            }
        }

        /**
         * Gives the caller the same tag comparison that gates onImageLoaded.
         */
        @Override
        public boolean matchesCurrentTag(String path) {
            return path.equals(getTag());
        }
    }

    /**
     * The placeholder flag decides between the type icon and setThumbnailView; when it is true,
     * the bitmap is ignored.
     */
    private void showThumbnail(Bitmap bitmap, ContentItem item, boolean showIconPlaceholder, boolean isBitmapLoaded) {
        if (showIconPlaceholder) {
            //should show icon place holder
            showIconPlaceholder();
        } else {
            //render thumbnail
            setThumbnailView(bitmap, item);
        }
    }

    /**
     * With show true (from the placeholder) the overlay is visible with the selected background
     * only in SELECTED mode; with show false the overlay is hidden and the image filter becomes
     * the dim colour in SELECTED mode or transparent, which leaves it untinted, otherwise.
     */
    private void setBackgroundColor(boolean show) {
        int color = 0;
        int resource = 0;
        if (mode == ViewMode.SELECTED) {
            resource = R.drawable.content_view_background_selected;
            color = mContext.getColor(R.color.content_bg_dim_color);
        } else {
            resource = R.drawable.content_view_background;
            color = 0;
        }
        if (show) {
            if (mode != ViewMode.SELECTED) {
                overlayLayout.setVisibility(View.GONE);
            } else {
                overlayLayout.setVisibility(View.VISIBLE);
                overlayLayout.setBackgroundResource(resource);
            }
        } else {
            overlayLayout.setVisibility(View.GONE);
            contentImage.setColorFilter(color);
        }
    }

    /**
     * Holds the last badge task so a new dim request can cancel it before it finishes.
     */
    PreviewCountTask foregroundTask = null;

    /**
     * Chooses the dim colour from the level, then either paints it as a plain background (empty
     * count) or draws a count badge off the UI thread.
     */
    public void setForegroundDim(DimLevel dimLevel, String countText) {
        int dimForeground;
        switch (dimLevel) {
            case DIMMED_WHITE:
                dimForeground = mContext.getColor(R.color.content_foreground_dim_white_color);
                break;
            case DIMMED_GREY:
                dimForeground = mContext.getColor(R.color.content_foreground_dim_grey_color);
                break;
            case DIMMED_LOW:
                dimForeground = mContext.getColor(R.color.content_foreground_dim_low_color);
                break;
            case DIMMED_HIGH:
                dimForeground = mContext.getColor(R.color.content_foreground_dim_color);
                break;
            case NO_DIM:
                foregroundImage.setVisibility(GONE);
                return;
            default:
                return;
        }
        if (TextUtils.isEmpty(countText)) {
            // Cancelling stops an earlier badge from arriving later and covering the plain dim
            // colour.
            if (foregroundTask != null && foregroundTask.getStatus() != AsyncTask.Status.FINISHED) {
                foregroundTask.cancel(true);
            }
            foregroundImage.setImageDrawable(null);
            foregroundImage.setBackgroundColor(dimForeground);
        } else {
            if (foregroundTask != null && foregroundTask.getStatus() != AsyncTask.Status.FINISHED) {
                foregroundTask.cancel(true);
            }
            // Any unfinished earlier task is cancelled first, so only the newest count is drawn.
            foregroundTask = new PreviewCountTask(dimForeground, countText);
            foregroundTask.executeOnExecutor(ExecutorHolder.getInstance().getExecutor());
        }
        // Reached for every level except NO_DIM and any unmatched level, which return earlier.
        foregroundImage.setVisibility(VISIBLE);
    }

    /**
     * Shows the icon for the current type; non-BIG cells also get the overlay styling and the file
     * name.
     */
    private void showIconPlaceholder() {
        contentIconLayout.setVisibility(View.VISIBLE);
        contentIcon.setImageResource(iconResource);

        if (size != ContentSize.BIG) {
            setBackgroundColor(true);
            fileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a loaded bitmap, hides the icon and sets the extras for each type; nothing is drawn
     * while the owning activity is finishing.
     */
    private void setThumbnailView(Bitmap bitmap, ContentItem item) {
        String filename = item.getFileName();
        String fileType = item.getMimeType();
        AppLog.debug("setView : file name = " + filename + ", type = " + fileType, TAG);

        if (isActivityFinishing()) {
            AppLog.error("setView : isActivityFinishing", TAG);
            return;
        }
        contentIconLayout.setVisibility(View.GONE);
        ContentType type = item.getContentType();

        if (ContentType.VIDEO == type) {
            if (size != ContentSize.BIG) {
                videoDetails.setVisibility(View.VISIBLE);
                videoIcon.setImageResource(R.drawable.ic_viewer_play);
            }
            // Prefer the item's duration text if available, else fall back to the helper
            String durationText = null;
            // Remote items and items with a file path use their duration text, and an empty
            // duration falls back to the file size text; a null duration stays null.
            if (item.isRemote() || !TextUtils.isEmpty(item.getFilePath())) {
                durationText = item.getDuration();
                if ("".equalsIgnoreCase(durationText)) {
                    durationText = ContentHelper.getFileSizeText(item);
                }
            } else {
                // Local item without a file path
                durationText = ContentHelper.getFileSizeText(item);
            }
            fileSizeView.setText(durationText);
            fileNameView.setVisibility(View.GONE);
        } else if (ContentType.IMAGE == type || ContentType.GIF == type) {
            fileNameView.setVisibility(View.GONE);
            videoDetails.setVisibility(View.GONE);
        } else if (ContentType.AUDIO == type || ContentType.VOICE_RECORDER == type) {
            // Lifts the file name slightly in z so it draws above sibling views with lower z.
            fileNameView.setZ(0.1f);
        } else {
            videoDetails.setVisibility(View.GONE);
        }
        contentImage.setVisibility(View.VISIBLE);
        // BIG cells fade the new bitmap in; smaller cells set it at once.
        if (size == ContentSize.BIG) {
            fadeInBitmap(bitmap);
        } else {
            contentImage.setImageBitmap(bitmap);
        }
    }

    private boolean isActivityFinishing() {
        // A null activity counts as not finishing.
        boolean isFinishing = (null != activity && activity.isFinishing()) ? true : false;
        if (isFinishing)
            AppLog.warn(
                    "isActivityFinishing : mActivity [ " + activity.getTitle()
                            + " ] is already Finished", TAG);
        return isFinishing;
    }

    /**
     * Static, so it holds no reference to the view; after a 1-second sleep it calls
     * notifyDataSetChanged on the UI thread, which rebinds the cells and runs the audio lookup
     * again.
     */
    static class AdapterRefreshTask extends AsyncTask<Void, Void, Void> {
        GridAdapter adapter;

        public AdapterRefreshTask(GridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // With at most 3 retries per file path, this delay bounds the wait to about three
                // seconds before loading goes on without a media URI.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set for the audio retry to refresh anything.
     */
    public void setGridAdapter(GridAdapter adapter) {
        gridAdapter = adapter;
    }

    /**
     * Draws the count text on a bitmap filled with the badge colour in the background, then puts
     * it in the foreground view on the UI thread.
     */
    private class PreviewCountTask extends AsyncTask<Void, Void, Bitmap> {
        private String countText = null;
        private int badgeColor;

        public PreviewCountTask(int color, String countText) {
            this.badgeColor = color;
            this.countText = countText;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return createCountBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setBadgeBitmap(bitmap);
        }

        protected Bitmap createCountBitmap(Void... params) {

            // The badge uses the largest preview size from resources, and the foreground view
            // crops it with CENTER_CROP.
            int backgroundHeight = mContext.getResources().getDimensionPixelSize(R.dimen.content_preview_max_height);
            int backgroundWidth = mContext.getResources().getDimensionPixelSize(R.dimen.content_preview_max_width);
            Bitmap backgroundBitmap = Bitmap
                    .createBitmap(backgroundWidth, backgroundHeight,
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);

            int fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.content_preview_count_text_size);

            Paint textPaint = new Paint();
            textPaint.setTextSize(fontSize);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface
                    .create("sec-roboto-condensed", Typeface.BOLD));
            textPaint.setColor(mContext.getColor(R.color.media_history_card_bg));

            Rect bounds = new Rect();
            textPaint.getTextBounds(countText, 0, countText.length(), bounds);
            int x = canvas.getWidth() / 2;
            // Centres the text vertically on its baseline; for example, a height of 200 with
            // ascent -30 and descent 10 gives 100 - (-20 / 2) = 110.
            int y = (int) (canvas.getHeight() / 2.0F - ((textPaint.descent() + textPaint.ascent()) / 2));

            // A new ARGB_8888 bitmap starts fully transparent, so ADD leaves exactly the badge
            // colour as the fill.
            canvas.drawColor(badgeColor, PorterDuff.Mode.ADD);
            canvas.drawText(countText, x, y, textPaint);
            return backgroundBitmap;
        }

        /**
         * A null result leaves the foreground as it is; clearing the background removes any plain
         * dim colour set before.
         */
        protected void setBadgeBitmap(Bitmap bitmap) {
            if (null != bitmap) {
                foregroundImage.setImageBitmap(bitmap);
                foregroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                foregroundImage.setBackground(null);
            }
        }
    }
}
