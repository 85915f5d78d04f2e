/*
 * Renders one shared item as a tile that shows either a loaded thumbnail bitmap or a type icon
 * with the file name, plus an optional tinted foreground layer that can carry a short text
 * preview. setContent resets the view, chooses a thumbnail URL or content URI, and hands images,
 * videos and GIFs or audio to separate loaders, which check ImageCache first, then start
 * ImageLoader requests and, for small tiles, ThumbnailLoader. The view's tag holds the key of the
 * newest request, and ImageListener applies a bitmap only while that tag still matches, so a
 * recycled tile ignores late results for an earlier item. size, viewMode and iconResId are fields
 * that the drawing helpers read, so setContentWithSize and setContentViewMode must run before
 * setContent for their values to be used. Audio items whose URI cannot be resolved are retried
 * through a delayed refresh callback, up to three times per file path.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageLoader;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ImageRequest;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.config.settings.ShareSettingsChecker;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.thumbnail.ThumbnailLoader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The hosted layout is inflated once in initViews and its child views are kept in the fields below
 * for the lifetime of the tile.
 */
public class ContentView extends FrameLayout {

    private static final String LOG_TAG = ContentView.class.getSimpleName();

    private View contentLayout;
    private View overlayView;
    private ImageView contentImage;
    private ImageView contentIcon;
    private TextView fileNameText;
    private View iconLayout;
    private RelativeLayout videoDetails;
    private ImageView videoIcon;
    private TextView fileSizeText;

    private ContentItem contentItem;

    /**
     * Counts delayed refresh attempts for the current audio file; setContent resets it to 0 when
     * the file path changes, and loadAudioContent stops retrying once it reaches 3.
     */
    private int retryCount = 0;
    private boolean fromHistory = false;
    /**
     * Icon that showDefaultIcon displays; setContent refreshes it from the content type only for
     * non-BIG sizes.
     */
    private int iconResId = 0;

    /**
     * Recreated for every load so that its callbacks carry the item the request was made for.
     */
    private ImageListener imageListener = null;
    private Context appContext;
    /**
     * Held weakly so the tile does not keep its activity alive; it stays null when the view was
     * built with a non-activity context, and isActivityFinishing then reports false.
     */
    private WeakReference<Activity> activityRef;

    private ContentSize size = ContentSize.SMALL;
    private RefreshListener refreshListener;
    private ViewMode viewMode = ViewMode.NORMAL;
    private ImageView foregroundImage; //top-most layer
    /**
     * Latest preview-drawing task, kept so setForegroundDim can cancel it before starting another
     * one.
     */
    private AsyncTask loadTask = null;

    public ContentView(Context context) {
        super(context);
        initViews(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    /**
     * Fades the image out, swaps in the new bitmap when the fade-out ends, then fades it back in.
     * If the swap happened before the fade-out, the old picture would never be seen leaving.
     */
    public void setImageWithFade(final Bitmap bitmap) {
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_out);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_in);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentImage.setImageBitmap(bitmap);
                contentImage.startAnimation(fadeInAnimation);
            }
        });
        contentImage.startAnimation(fadeOutAnimation);
    }

    public void setContentViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * The application context is used for resources, loaders and executors so that background work
     * does not hold the activity. The activity itself is kept only through a weak reference.
     */
    private void initViews(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activityRef = new WeakReference< Activity >((Activity)context);
        } else {
            Logger.warn("init : mContext is NOT instanceof Activity", LOG_TAG);
        }
        // The layout is inflated with attachToRoot false and then added explicitly, so v is the
        // layout root and its children can be found from it.
        View v = ((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_view, this, false);
        contentLayout = v.findViewById(R.id.content_layout);
        overlayView = v.findViewById(R.id.content_view_overlay);
        contentImage = (ImageView) v.findViewById(R.id.content_image);
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        videoDetails = (RelativeLayout) v.findViewById(R.id.video_details);
        videoIcon = (ImageView) v.findViewById(R.id.video_ic);
        fileSizeText = (TextView) v.findViewById(R.id.file_size);

        contentIcon = (ImageView) v.findViewById(R.id.content_icon);
        iconLayout = v.findViewById(R.id.content_icon_layout);
        fileNameText = (TextView) v.findViewById(R.id.grid_viewer_file_name);
        foregroundImage = (ImageView) v.findViewById(R.id.content_view_foreground);
        addView(v);
        size = ContentSize.SMALL;
    }

    /**
     * The size must be stored before setContent runs, because every branch of the load reads it.
     */
    public void setContentWithSize(final ContentItem contentItem, final ContentSize size) {
        this.size = size;
        setContent(contentItem);
    }

    /**
     * contentItem must not be null, since its type and paths are read without checks. The view is
     * reset to defaults first so a recycled tile shows nothing from its previous item.
     */
    public void setContent(final ContentItem contentItem) {

        // BIG tiles keep their current bitmap so the fade in setImageWithFade has a picture to
        // fade out from.
        if (size != ContentSize.BIG) {
            contentImage.setImageBitmap(null);
        }
        // set default setting for view
        contentImage.setImageAlpha(255);
        contentImage.setBackground(null);
        contentImage.setBackgroundColor(Color.TRANSPARENT);
        videoDetails.setVisibility(View.GONE);

        // A new file path starts a fresh retry budget; reloading the same path, as a refresh does,
        // keeps the count so the retry limit holds.
        if (this.contentItem == null || !TextUtils.equals(this.contentItem.getFilePath(), contentItem.getFilePath())) {
            retryCount = 0;
        }
        this.contentItem = contentItem;
        ContentType contentType = contentItem.getContentType();
        String absoluteFilePath = contentItem.getFilePath();
        String contentUrl;
        // BIG tiles use the full thumbnail URL and all other sizes use the small one.
        String thumbnailUri = (size == ContentSize.BIG) ? contentItem.getThumbnailUrl() : contentItem
                .getSmallThumbUrl();
        Uri contentUri = contentItem.getContentUri();
        int id = contentItem.getContentId();
        String fileName = contentItem.getFileName();
        boolean isValid;

        // The content URI is used only when both a file path and a content URI exist; otherwise
        // the chosen thumbnail URL stands in for it.
        if (absoluteFilePath == null || contentUri == null) {
            contentUrl = thumbnailUri;
        } else {
            contentUrl = contentUri.toString();
        }
        String originalPath = contentItem.getOriginalPath();

        // Bg, icon, text
        if (size == ContentSize.BIG) {
            // BIG tiles hide the file name and dim the image with a fixed color filter; smaller
            // tiles get their filter from setBackgroundColor according to viewMode.
            iconLayout.setBackgroundResource(R.drawable.bg_detail_no_photo);
            fileNameText.setVisibility(View.GONE);
            contentImage.setColorFilter(appContext.getResources().getColor(R.color.content_bg_dim_color));
        } else {
            setBackgroundColor(false);
            iconResId = contentItem.getContentType().getIconResId();
        }
        fileNameText.setText(fileName);
        switch (contentType) {
            case VIDEO:
            case GIF:
            case IMAGE:
                // True only for a downloaded item whose URL starts with "http". loadImageContent
                // receives it as isLocal and uses it to give the request a separate cache key.
                isValid = contentUrl != null && contentUrl.startsWith("http") && contentItem.isDownloaded();
                loadImageContent(contentItem, contentType, absoluteFilePath, thumbnailUri, contentUri, id, contentUrl, isValid);
                break;
            case AUDIO:
                loadAudioContent(contentItem, contentType, absoluteFilePath, contentUri, id, fileName, contentUrl, originalPath);
                break;
            default:
                // Types other than video, GIF, image and audio never load a bitmap and always show
                // the type icon.
                showDefaultIcon();
                break;
        }
    }

    /**
     * Shows the type icon at once, then resolves a request key, tags the view with it and either
     * applies a cached bitmap or starts a load whose result arrives through imageListener.
     */
    private void loadImageContent(final ContentItem contentItem, ContentType contentType, String absoluteFilePath, String thumbnailUri, Uri contentUri, int id, String contentUrl, boolean isLocal) {
        // The icon acts as a placeholder until a bitmap arrives; setView later hides it.
        applyResult(null, contentItem, true, true);
        imageListener = new ImageListener(contentItem);

        // File-provider items are fetched with ImageLoader.loadRemote at priority 1, keyed
        // directly by contentUrl.
        if (contentItem.isFileProviderUri()) {
            if (contentUrl == null) {
                // The "broken" tag matches no request key, so any pending callback for this tile
                // is ignored.
                setTag("broken");
            } else {
                setTag(contentUrl);
                ImageRequest request = new ImageRequest(id, contentUrl, absoluteFilePath, contentType);
                request.setPriority(1);
                Bitmap bitmap = ImageCache.get(contentUrl, 1);
                if (bitmap == null) {
                    ImageLoader.loadRemote(appContext, request, imageListener);
                } else {
                    applyResult(bitmap, contentItem, false, false);
                }
            }
        } else {
            String uri = thumbnailUri;

            // The literal string "null" is treated the same as a missing thumbnail URL.
            if ((thumbnailUri == null || thumbnailUri.equals("null")) && contentUri != null) {
                try {
                    uri = contentUri.toString();
                } catch (NullPointerException e) {
                    Logger.error("contentUri is null! " + e, LOG_TAG);
                    e.printStackTrace();
                }
            }

            // A cloud item with a thumbnail file already on disk loads that file as a plain image,
            // replacing the URI, path and type used for the request.
            if (contentItem.hasCloudId()) {
                if (!TextUtils.isEmpty(contentItem.getCloudThumbPath())) {
                    File thumbFile = new File(contentItem.getCloudThumbPath());
                    if (thumbFile.exists()) {
                        uri = Uri.fromFile(thumbFile).toString();
                        absoluteFilePath = contentItem.getCloudThumbPath();
                        contentType = ContentType.IMAGE;
                    }
                }
            }

            Logger.info("Important:: " + absoluteFilePath + " :: " + uri + " :: " + contentUri, LOG_TAG);
            // With no usable URI, the absolute path is used directly when it has a file or content
            // scheme; otherwise the tile is marked broken and keeps the icon.
            if (TextUtils.isEmpty(uri) || uri.equals("null") || "broken".equalsIgnoreCase(uri)) {
                if (absoluteFilePath != null
                        && (absoluteFilePath.startsWith("content://com.sec.android.app.shealth.fileprovider")
                        || absoluteFilePath.startsWith("file")
                        || absoluteFilePath.startsWith("content"))) {
                    uri = absoluteFilePath;
                } else {
                    ImageCache.remove(uri);
                    setTag("broken");
                    return;
                }
            }
            if (isLocal) {
                uri = "local" + uri;
            }
            setTag(uri);

            ImageRequest request = new ImageRequest(id, uri, absoluteFilePath, contentType);
            // BIG tiles request at priority 3 and other sizes at 2. The same value is passed to
            // ImageCache.get.
            if (size == ContentSize.BIG) {
                request.setPriority(3);
            } else {
                request.setPriority(2);
            }
            Bitmap bitmap = ImageCache.get(uri, request.getPriority());
            if (bitmap == null) {
                // While the prefixed entry is still loading, a cached small thumbnail under the
                // unprefixed URL is shown so the tile is not left empty.
                if (isLocal) {
                    Bitmap smallThumb = ImageCache.get(thumbnailUri, request.getPriority());
                    if (smallThumb != null) {
                        applyResult(smallThumb, contentItem, false, false);
                    }
                }
                ImageLoader.load(appContext, request, imageListener);
            } else {
                applyResult(bitmap, contentItem, false, false);
            }
            // Small tiles also go through ThumbnailLoader when the share setting is enabled. When
            // the URI is the small thumbnail URL, the full thumbnail URL is attached to that
            // request.
            if (size == ContentSize.SMALL && ShareSettingsChecker.getInstance().isEnabled(appContext
                    .getContentResolver())) {
                ImageRequest req = new ImageRequest(id, uri, absoluteFilePath, contentItem.getContentType());
                if (uri.equalsIgnoreCase(contentItem.getSmallThumbUrl())) {
                    req.setThumbnailUrl(contentItem.getThumbnailUrl());
                }
                ThumbnailLoader.getInstance().load(appContext, contentImage, req);
            }
        }
    }

    /**
     * Same pattern as loadImageContent, with the file name kept visible on non-BIG tiles and a
     * retry path for audio whose URI cannot be found yet.
     */
    private void loadAudioContent(final ContentItem contentItem, ContentType contentType, String absoluteFilePath, Uri contentUri, int id, String fileName, String contentUrl, String originalPath) {

        applyResult(null, contentItem, true, false);
        fileNameText.setText(fileName);
        if (size != ContentSize.BIG) {
            fileNameText.setVisibility(View.VISIBLE);
        }

        // Nothing to load, so the type icon stays.
        if (contentUrl == null && absoluteFilePath == null) {
            applyResult(null, contentItem, true, false);
        } else {
            boolean isAudioSupportedFormat = ContentUtils.isAudioSupportedFormat(this.contentItem
                    .getMimeType());

            // A file path with no content URI and an unsupported MIME type means the media URI has
            // to be looked up. If the lookup fails, the tile asks its listener to rebind after a
            // delay.
            if (absoluteFilePath != null && contentUri == null && !isAudioSupportedFormat) {
                Uri audioUri = ContentUtils.findAudioUri(appContext, this.contentItem);
                if (audioUri != null) {
                    // force uri
                    contentUrl = audioUri.toString();

                } else if (retryCount < 3) {
                    // keep default icon and refresh with delay
                    retryCount++;
                    // Waits about one second on the image executor and then calls
                    // refreshListener.onRefresh, which is expected to call setContent again with
                    // the same item.
                    new RefreshDelayTask(refreshListener).executeOnExecutor(ImageExecutors.getInstance()
                            .getExecutor(), new Void[] { });
                    applyResult(null, contentItem, true, false);
                    return;
                }
            }

            String uri = contentUrl;

            Logger.info("Important:: " + absoluteFilePath + " :: " + uri + " :: ", LOG_TAG);
            if (TextUtils.isEmpty(uri) || "broken".equalsIgnoreCase(uri)) {
                ImageCache.remove(uri);
                setTag("broken");
                applyResult(null, contentItem, true, false);
            } else {
                // If the original file has been deleted, the tile is marked broken and the cached
                // entry is dropped so no stale thumbnail is shown.
                if (originalPath != null) {
                    File file = new File(originalPath);
                    if (!file.exists()) {
                        ImageCache.remove(uri);
                        setTag("broken");
                        return;
                    }
                }
                setTag(uri);

                imageListener = new ImageListener(contentItem);
                ImageRequest request = new ImageRequest(id, uri, absoluteFilePath, contentType);
                if (size == ContentSize.BIG) {
                    request.setPriority(3);
                } else {
                    request.setPriority(2);
                }
                Bitmap cachedBitmap = ImageCache.get(uri, request.getPriority());
                if (cachedBitmap == null) {
                    ImageLoader.load(appContext, request, imageListener);
                } else {
                    applyResult(cachedBitmap, contentItem, false, false);
                }
                if (size == ContentSize.SMALL && ShareSettingsChecker.getInstance().isEnabled(appContext.getContentResolver())) {
                    // Audio skips ThumbnailLoader when the URI is already the small thumbnail URL.
                    if (!uri.equalsIgnoreCase(contentItem.getSmallThumbUrl())) {
                        ImageRequest req = new ImageRequest(id, uri, absoluteFilePath, contentType);
                        ThumbnailLoader.getInstance().load(appContext, contentImage, req);
                    }
                }
            }
        }
    }

    /**
     * Shows the type icon when showDefaultIcon is true and otherwise hands the bitmap to setView.
     */
    private void applyResult(Bitmap bitmap, ContentItem contentItem, boolean showDefaultIcon, boolean
            isLocalImage) {
        if (showDefaultIcon) {
            showDefaultIcon();
        } else {
            setView(bitmap, contentItem);
        }
    }

    /**
     * In SELECTED mode, the icon state shows the selected overlay and the image state is tinted
     * with the dim color. In other modes the overlay is hidden and the image filter color is 0.
     * DIMMED view mode is handled the same as NORMAL.
     */
    private void setBackgroundColor(boolean isDefaultIcon) {
        int bgColor = 0;
        int bgColorRes = R.drawable.content_view_background;

        if (viewMode == ViewMode.SELECTED) {
            bgColorRes = R.drawable.content_view_background_selected;
            bgColor = appContext.getColor(R.color.content_bg_dim_color);
        }

        if (isDefaultIcon) {
            if (viewMode != ViewMode.SELECTED) {
                overlayView.setVisibility(View.GONE);
            } else {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setBackgroundResource(bgColorRes);
            }
        } else {
            overlayView.setVisibility(View.GONE);
            contentImage.setColorFilter(bgColor);
        }
    }

    /**
     * NO_DIM hides the foreground layer. Any other level shows it tinted, with the preview text
     * drawn asynchronously when previewText is non-empty.
     */
    public void setForegroundDim(DimLevel dimLevel, String previewText) {
        int color = 0;
        boolean showForeground = true;
        switch (dimLevel) {
            case DIMMED_HIGH:
                color = appContext.getColor(R.color.content_foreground_dim_color);
                break;
            case DIMMED_WHITE:
                color = appContext.getColor(R.color.content_foreground_dim_white_color);
                break;
            case DIMMED_GREY:
                color = appContext.getColor(R.color.content_foreground_dim_grey_color);
                break;
            case DIMMED_LOW:
                color = appContext.getColor(R.color.content_foreground_dim_low_color);
                break;
            case NO_DIM:
                showForeground = false;
                break;
        }
        // Cancels an unfinished preview so its late result cannot overwrite the layer set by this
        // call.
        if (loadTask != null && loadTask.getStatus() != AsyncTask
                .Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (showForeground) {
            if (!TextUtils.isEmpty(previewText)) {
                loadTask = new PreviewTask(appContext, foregroundImage, color, previewText)
                        .executeOnExecutor(ImageExecutors.getInstance().getExecutor(), new Void[]{});
            } else {
                // Without text, the layer is a plain colored background, and any earlier preview
                // bitmap is cleared.
                foregroundImage.setImageDrawable(null);
                foregroundImage.setBackgroundColor(color);
            }
            foregroundImage.setVisibility(View.VISIBLE);
        } else {
            foregroundImage.setVisibility(View.GONE);
        }
    }

    /**
     * Static and holding only weak references, so a pending task does not keep the view or context
     * alive. It builds the bitmap on the executor and applies it on the main thread.
     */
    private static class PreviewTask extends AsyncTask< Void, Void, Bitmap > {

        private WeakReference<Context> contextRef;
        private WeakReference<ImageView> viewRef;

        private int previewColor;
        private String previewText;

        public PreviewTask(Context context, ImageView imageView, int
                color, String text) {
            contextRef = new WeakReference< >(context);
            viewRef = new WeakReference< >(imageView);
            previewColor = color;
            previewText = text;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return createPreview(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyPreview(bitmap);
        }

        /**
         * Returns null when the context has been collected, and applyPreview then does nothing.
         */
        protected Bitmap createPreview(Void... voids) {
            Bitmap bitmap;
            Context context = contextRef.get();
            if (context == null) {
                Logger.error("context null", LOG_TAG);
                return null;
            }

            int previewHeight = context.getResources().getDimensionPixelSize(R.dimen
                .content_preview_max_height);
            int previewWidth = context.getResources().getDimensionPixelSize(R.dimen
                .content_preview_max_width);
            int fontSize = context.getResources().getDimensionPixelSize(R
                .dimen.content_preview_count_text_size);

            bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint textPaint = new Paint();
            textPaint.setTextSize(fontSize);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
            textPaint.setColor(context.getColor(R.color.media_history_card_bg));

            Rect bounds = new Rect();
            textPaint.getTextBounds(previewText, 0, previewText.length(), bounds);
            int x = canvas.getWidth() / 2;
            // Places the text baseline so the glyphs sit centered vertically. ascent is negative,
            // so with height 100, ascent -30 and descent 8, y = 50 - (-22 / 2) = 61.
            int y = (int) (canvas.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);

            // The bitmap starts transparent, so ADD mode fills it with the preview color before
            // the text is drawn on top.
            canvas.drawColor(previewColor, PorterDuff.Mode.ADD);
            canvas.drawText(previewText, x, y, textPaint);

            return bitmap;
        }

        protected void applyPreview(Bitmap bitmap) {

            ImageView destImageView = viewRef.get();
            // The view may have been collected or the bitmap not created; either way the layer
            // keeps its previous state.
            if (bitmap == null || destImageView == null) {
                return;
            }

            destImageView.setImageBitmap(bitmap);
            destImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            destImageView.setBackground(null);
        }
    }

    /**
     * Non-BIG tiles also show the file name and the overlay for the current view mode.
     */
    private void showDefaultIcon() {
        iconLayout.setVisibility(View.VISIBLE);
        contentIcon.setImageResource(iconResId);
        if (size != ContentSize.BIG) {
            setBackgroundColor(true);
            fileNameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bitmap and the per-type decoration, hiding the icon layer. It returns early,
     * without changing anything, while the host activity is finishing.
     */
    private void setView(Bitmap bitmap, ContentItem contentItem) {
        Logger.info("setView : file name = " + contentItem.getFileName() + ", type = " + contentItem.getMimeType(),
                LOG_TAG);
        if (isActivityFinishing()) {
            Logger.error("setView : isActivityFinishing", LOG_TAG);
            return;
        }
        iconLayout.setVisibility(View.GONE);
        ContentType type = contentItem.getContentType();
        if (ContentType.VIDEO == type) {
            if (size != ContentSize.BIG) {
                videoDetails.setVisibility(View.VISIBLE);
                videoIcon.setImageResource(R.drawable.ic_viewer_play);
            }
            String desc;
            // Video text is the size for an item that is neither downloaded nor on disk. Otherwise
            // it is the duration, and the size is used when the duration is an empty string.
            if (!contentItem.isDownloaded() && TextUtils.isEmpty(contentItem.getFilePath())) {
                desc = ContentUtils.getSizeText(contentItem);
            } else {
                String duration = contentItem.getDuration();
                if ("".equalsIgnoreCase(duration)) {
                    duration = ContentUtils.getSizeText(contentItem);
                }
                desc = duration;
            }
            fileSizeText.setText(desc);
            fileNameText.setVisibility(View.GONE);
        } else if (ContentType.IMAGE == type || ContentType.GIF == type) {
            fileNameText.setVisibility(View.GONE);
            videoDetails.setVisibility(View.GONE);
        } else if (ContentType.AUDIO == type || ContentType.VOICE_RECORDER == type) {
            // Audio keeps its file name visible and lifts it slightly so it draws above the image.
            fileNameText.setZ(0.1f);
        } else {
            videoDetails.setVisibility(View.GONE);
        }
        contentImage.setVisibility(View.VISIBLE);

        // BIG tiles fade to the new bitmap, while smaller tiles swap it at once.
        if (size == ContentSize.BIG) {
            setImageWithFade(bitmap);
        } else {
            contentImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Reports false when there is no activity reference or when the activity has been collected.
     */
    private boolean isActivityFinishing() {
        boolean bFinished = false;
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                bFinished = activity.isFinishing();
                if (bFinished) {
                    Logger.warn("isActivityFinishing : mActivity [ " + activity.getTitle() + " ] is already Finished", LOG_TAG);
                }
            }
        }
        return bFinished;
    }

    /**
     * Inner class so it can read the tile's current tag. A result whose tag no longer matches
     * belongs to an older setContent call and is dropped.
     */
    private class ImageListener implements ImageCache.ImageLoadCallback {
        ContentItem item;

        public ImageListener(ContentItem contentItem) {
            item = contentItem;
        }

        @Override
        public boolean isCurrentTag(String tag) {
            return tag.equals(getTag());
        }

        @Override
        public void onImageLoaded(String tag, Bitmap bitmap) {
            if (tag.equals(getTag())) {
                applyResult(bitmap, item, false, false);
            }
        }

        @Override
        public void onImageBroken(String tag) {
            // A broken result only logs; the tile keeps the type icon it already shows.
            if (tag.equals(getTag())) {
                Logger.warn("setContent : image broken, Content = [ " + item.getContentType() + " ], mProfileUriList = [ "
                        + tag + " ]", LOG_TAG);
            }
        }

    }

    public void setContentRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Static task that holds its listener strongly until it finishes. onPostExecute runs on the
     * main thread, so the listener may touch views.
     */
    static class RefreshDelayTask extends AsyncTask< Void, Void, Void > {
        RefreshListener listener;

        public RefreshDelayTask(RefreshListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return delay(voids);
        }

        protected Void delay(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyRefresh(aVoid);
        }

        protected void notifyRefresh(Void aVoid) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Foreground tint level used by setForegroundDim, where each level other than NO_DIM maps to
     * its own color.
     */
    public enum DimLevel {
        DIMMED_WHITE, DIMMED_GREY, DIMMED_LOW, DIMMED_HIGH, NO_DIM;
    }

    /**
     * Only BIG is checked for directly and SMALL gates thumbnail loading, so DIMMED follows the
     * non-BIG paths without the ThumbnailLoader step.
     */
    public enum ContentSize {
        BIG, SMALL, DIMMED;
    }

    /**
     * setBackgroundColor treats SELECTED specially and treats every other mode like NORMAL.
     */
    public enum ViewMode {
        NORMAL, SELECTED, DIMMED;
    }

}
