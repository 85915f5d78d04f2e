/*
 * Renders one shared item as a grid tile or a large preview: bindContent records the size and
 * calls setContent, which resets the image, picks a thumbnail or content URI, and either shows a
 * cached bitmap at once or starts an asynchronous load. The view's tag holds the key currently
 * being loaded, or "broken", and ContentImageCallback compares each finished load's path with that
 * tag, so a reused view shows only results for its current content. showBitmap routes to
 * showDefaultIcon or applyBitmap, which switch the icon, name label and video overlay by type and
 * size. For audio whose content URI cannot be resolved yet, a RefreshTask notifies the grid
 * adapter after a delay, at most three times per view.
 */
package com.samsung.android.app.simplesharing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.content.ContentBase;
import com.samsung.android.app.simplesharing.content.ContentType;
import com.samsung.android.app.simplesharing.content.ContentUtils;
import com.samsung.android.app.simplesharing.executor.ExecutorProvider;
import com.samsung.android.app.simplesharing.hover.HoverPopupManager;
import com.samsung.android.app.simplesharing.image.ImageLoader;
import com.samsung.android.app.simplesharing.image.ImageRequest;
import com.samsung.android.app.simplesharing.image.ThumbnailCache;
import com.samsung.android.app.simplesharing.thumbnail.ThumbnailGridAdapter;
import com.samsung.android.app.simplesharing.util.FeatureFlags;

import java.io.File;

/**
 * View for different kind of sources
 */
public class ContentView extends FrameLayout {
    private static final String TAG = ContentView.class.getSimpleName();

    /**
     * Listener for the pending thumbnail load, replaced on each image, video, GIF or audio bind so
     * that a late result carries the content it was requested for.
     */
    private ContentImageCallback mLoader = null;
    /**
     * Set only when the context is an Activity; it stays null otherwise, and isActivityFinishing
     * then always reports false.
     */
    private Activity mActivity;
    private RelativeLayout mVideoDetails;
    private ImageView mContentImage;
    private ImageView mContentIcon;
    private View mContentLayout;
    private Context mContext;
    private ContentBase mContent;
    private TextView mFileSize;
    private TextView mFileName;
    private View mOverlay;
    /**
     * Read by setBackgroundColor, where only SELECTED changes the overlay background and colour
     * filter; it must be set before setContent to affect that bind.
     */
    private ViewMode mViewMode = ViewMode.NORMAL;
    /**
     * Counts delayed refreshes requested for audio whose content URI could not be queried; capped
     * at three per view instance.
     */
    private int mRetryCount = 0;
    private boolean mFromHistory = false;
    /**
     * Chooses the small or regular thumbnail URI, the request size and which labels appear;
     * bindContent sets it before setContent reads it.
     */
    private ContentSize mSize = ContentSize.SMALL;
    /**
     * Handed to RefreshTask; when null, the refresh does nothing.
     */
    private ThumbnailGridAdapter mGridAdapter;
    /**
     * Icon used by showDefaultIcon; it is only updated on SMALL binds, so a BIG bind shows
     * whatever value was stored earlier, 0 on a new view.
     */
    private int mDefaultIconRes = 0;

    public ContentView(Context context) {
        super(context);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFromHistory(boolean history) {
        mFromHistory = history;
    }

    public void setContentViewMode(ViewMode mode) {
        mViewMode = mode;
    }

    /**
     * Inflates the layout, caches the child views, hides the content icon and defaults the size to
     * SMALL.
     */
    private void init(Context context) {
        mContext = context;

        if (mContext instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            Logger.warn("init : mContext is NOT instanceof Activity", TAG);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching so that the children can be looked up first; the explicit
        // addView below places the root in this frame.
        View view = inflater.inflate(R.layout.content_view, this, false);

        mContentLayout = view.findViewById(R.id.content_layout);
        mOverlay = view.findViewById(R.id.content_view_overlay);
        mContentImage = (ImageView) view.findViewById(R.id.content_image);
        mContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mVideoDetails = (RelativeLayout) view.findViewById(R.id.video_details);
        mFileSize = (TextView) view.findViewById(R.id.file_size);
        mContentIcon = (ImageView) view.findViewById(R.id.content_icon);
        mContentIcon.setVisibility(GONE);
        mFileName = (TextView) view.findViewById(R.id.grid_viewer_file_name);
        addView(view);
        mSize = ContentSize.SMALL;
    }

    /**
     * The size must be stored before setContent, because setContent reads mSize to pick the URI,
     * the request size and the decorations.
     */
    public void bindContent(ContentBase content, ContentSize size) {
        mSize = size;
        setContent(content);
    }

    /**
     * Every bind starts by clearing the image, its alpha, its background and the video overlay, so
     * a reused view keeps nothing from the previous item.
     */
    public void setContent(final ContentBase content) {
        mContentImage.setImageBitmap(null);
        mContentImage.setImageAlpha(255);
        mContentImage.setBackground(null);
        mContentImage.setBackgroundColor(Color.TRANSPARENT);

        mVideoDetails.setVisibility(GONE);

        mContent = content;
        ContentType type = content.getContentType();
        String filePath = content.getFilePath();
        String uri = null;
        // SMALL uses the small thumbnail URI and BIG the regular one; either may be null.
        if (mSize == ContentSize.SMALL) {
            uri = content.getThumbnailSmallUri();
        } else {
            uri = content.getThumbnailUri();
        }
        Uri contentUri = content.getContentUri();
        int id = content.getContentId();
        String fileName = content.getFileName();
        String displayUri = uri;

        // When both a file path and a content URI exist, the content URI becomes the display URI;
        // otherwise the display URI is the thumbnail URI.
        if (filePath != null && contentUri != null) {
            displayUri = contentUri.toString();
        }

        String localFilePath = content.getAbsolutePath2();

        // BIG hides the name and dims the image with a colour filter; SMALL applies the
        // mode-dependent filter and records the type's default icon.
        if (mSize == ContentSize.BIG) {
            mContentLayout.setBackgroundResource(R.drawable.bg_detail_no_photo);
            mFileName.setVisibility(View.GONE);
            mContentImage.setColorFilter(mContext.getResources().getColor(R.color.content_bg_dim_color));
        } else {
            setBackgroundColor(false);
            mDefaultIconRes = mContent.getContentType().getIconRes();
        }
        mFileName.setText(fileName);

        switch (type) {
            case VIDEO:
            case GIF:
            case IMAGE:
                // The default icon shows first so the tile is not blank while loading; applyBitmap
                // hides it once a bitmap arrives.
                showBitmap(null, mContent, true, true);
                mLoader = new ContentImageCallback(mContent);
                // Valid-URI path: keyed by displayUri, loaded through loadUriThumbnail, and looked
                // up in the cache with the same size value 1 that the request carries.
                if (content.isUriValid()) {
                    if (displayUri == null) {
                        // A "broken" tag makes every later callback path comparison fail, so any
                        // pending load is ignored and the icon stays.
                        setTag("broken");
                        return;
                    }
                    setTag(displayUri);
                    ImageRequest imageRequest = new ImageRequest(id, displayUri, filePath, type);
                    imageRequest.setSize(1);
                    // A cache hit shows the bitmap synchronously and flags the content; a miss
                    // starts an asynchronous load whose callback checks the tag.
                    Bitmap bitmap = ThumbnailCache.getBitmap(displayUri, 1);
                    if (bitmap == null) {
                        ImageLoader.loadUriThumbnail(mContext, imageRequest, (ThumbnailCache.LoadListener) mLoader);
                    } else {
                        showBitmap(bitmap, mContent, false, false);
                        mContent.setFlagged(true);
                    }
                } else {
                    // keep the thumbnail uri before it is replaced below
                    String thumbnailUri = uri;
                    // Without a thumbnail URI, the content URI is used instead; the literal text
                    // "null" counts as missing, just like a null reference.
                    if ((uri == null || uri.equals("null")) && contentUri != null) {
                        try {
                            uri = contentUri.toString();
                        } catch (NullPointerException ex) {
                            Logger.error("contentUri is null!", TAG);
                            ex.printStackTrace();
                        }
                    }

                    Logger.info("Important:: " + filePath + " :: " + uri + " :: " + contentUri, TAG);
                    // Still no usable key: a file path with a file or content scheme becomes the
                    // key; otherwise the key is marked broken and binding stops with the icon
                    // showing.
                    if (TextUtils.isEmpty(uri) || uri.equals("null") || "broken".equalsIgnoreCase(uri)) {
                        if (filePath != null && (filePath.startsWith("content://com.sec.android.app.shealth.fileprovider") || filePath.startsWith("file") || filePath.startsWith("content"))) {
                            uri = filePath;
                        } else {
                            ThumbnailCache.markBroken(uri);
                            setTag("broken");
                            return;
                        }
                    }
                    boolean isHttp = false;
                    if (localFilePath != null) {
                        File fileTest = new File(localFilePath);
                        if (!fileTest.exists()) {
                            ThumbnailCache.markBroken(uri);
                            if (!uri.startsWith("http")) {
                                setTag("broken");
                                return;
                            }
                        } else {
                            if (uri.startsWith("http")) {
                                isHttp = true;
                                uri = "local" + uri;
                            }
                        }
                    }
                    // The tag takes the final key before the load starts, so the callback accepts
                    // only this request's result.
                    setTag(uri);
                    ImageRequest imageRequest = new ImageRequest(id, uri, filePath, type);
                    // The request size is 3 for BIG and 2 otherwise, and the cache is queried with
                    // that same size.
                    if (mSize == ContentSize.BIG) {
                        imageRequest.setSize(3);
                    } else {
                        imageRequest.setSize(2);
                    }
                    Bitmap bitmap = ThumbnailCache.getBitmap(uri, imageRequest.getSize());
                    if (bitmap == null) {
                        // For a prefixed http key with nothing cached, a bitmap cached under the
                        // original thumbnail URI is shown meanwhile, if one exists.
                        if (isHttp) {
                            Bitmap smallBitmap = ThumbnailCache.getBitmap(thumbnailUri, imageRequest.getSize());
                            if (smallBitmap != null) {
                                showBitmap(smallBitmap, mContent, false, false);
                            }
                        }
                        ImageLoader.loadThumbnail(mContext, imageRequest, mLoader);
                    } else {
                        showBitmap(bitmap, mContent, false, false);
                        mContent.setFlagged(true);
                    }

                    // Hover previews are set only for non-BIG tiles with the feature flag on; when
                    // the key is the small thumbnail URI, the regular thumbnail URI is passed as
                    // the preview.
                    if (mSize != ContentSize.BIG) {
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_HOVER_POPUP)) {
                            ImageRequest hoverImageRequest = new ImageRequest(id, uri, filePath, type);
                            if (uri.equalsIgnoreCase(content.getThumbnailSmallUri())) {
                                hoverImageRequest.setPreviewUri(content.getThumbnailUri());
                            }
                            HoverPopupManager.getInstance().setHoverPopup(mContentImage, hoverImageRequest);
                        }
                    }
                }
                break;
            case AUDIO:
                // Audio starts with the default icon and, in SMALL size, with the file name label
                // visible.
                showBitmap(null, mContent, true, false);
                mFileName.setText(fileName);
                if (mSize == ContentSize.SMALL) {
                    mFileName.setVisibility(View.VISIBLE);
                }
                // Without a display URI or file path there is nothing to load, and the else branch
                // leaves the icon.
                if (displayUri != null || filePath != null) {
                    boolean isDownloader = ContentUtils.isDownloaderType(mContent.getMimeType());
                    // A file path without a content URI, for a non-downloader MIME type, triggers
                    // a content URI query; when that fails, a delayed adapter refresh is scheduled
                    // and binding ends, up to three times.
                    if (filePath != null && contentUri == null && !isDownloader) {
                        Uri newContentUri = ContentUtils.queryContentUri(mContext, mContent);
                        if (newContentUri != null) {
                            displayUri = newContentUri.toString();
                        } else {
                            if (mRetryCount < 3) {
                                mRetryCount++;
                                // RefreshTask waits one second on the shared executor, then
                                // notifies the adapter so the tile can be bound and queried again.
                                new RefreshTask(mGridAdapter).executeOnExecutor(ExecutorProvider.getInstance().getExecutor());
                                showBitmap(null, mContent, true, false);
                                break;
                            }
                        }
                    }

                    Logger.info("Important:: " + filePath + " :: " + displayUri + " :: ", TAG);
                    // An empty or "broken" display URI is marked broken and the icon stays.
                    if (TextUtils.isEmpty(displayUri) || "broken".equalsIgnoreCase(displayUri)) {
                        ThumbnailCache.markBroken(displayUri);
                        setTag("broken");
                        showBitmap(null, mContent, true, false);
                    } else {
                        // A missing local file ends binding as for images, but with no http
                        // exception.
                        if (localFilePath != null) {
                            File fileTest = new File(localFilePath);
                            if (!fileTest.exists()) {
                                ThumbnailCache.markBroken(displayUri);
                                setTag("broken");
                                return;
                            }
                        }
                        setTag(displayUri);
                        mLoader = new ContentImageCallback(mContent);
                        ImageRequest imageRequest = new ImageRequest(id, displayUri, filePath, type);
                        if (mSize == ContentSize.BIG) {
                            imageRequest.setSize(3);
                        } else {
                            imageRequest.setSize(2);
                        }
                        Bitmap bitmap = ThumbnailCache.getBitmap(displayUri, imageRequest.getSize());
                        if (bitmap == null) {
                            ImageLoader.loadThumbnail(mContext, imageRequest, (ThumbnailCache.LoadListener) mLoader);
                        } else {
                            showBitmap(bitmap, mContent, false, false);
                            mContent.setFlagged(true);
                        }

                        if (mSize != ContentSize.BIG) {
                            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_HOVER_POPUP)) {
                                // Unlike the image path, audio gets a hover popup only when the
                                // key differs from the small thumbnail URI.
                                if (!displayUri.equalsIgnoreCase(content.getThumbnailSmallUri())) {
                                    ImageRequest hoverImageRequest = new ImageRequest(id, displayUri, filePath, type);
                                    HoverPopupManager.getInstance().setHoverPopup(mContentImage, hoverImageRequest);
                                }
                            }
                        }
                    }
                } else {
                    showBitmap(null, mContent, true, false);
                    break;
                }
                break;
            // Any other type never loads a bitmap: it is flagged at once and shown as its default
            // icon.
            default:
                mContent.setFlagged(true);
                showDefaultIcon();
                break;
        }

    }

    /**
     * Shows the default icon when requested; otherwise passes the bitmap, which may be null, to
     * applyBitmap.
     */
    private void showBitmap(Bitmap bitmap, ContentBase content, boolean showDefaultIcon, boolean showTransparentBitmap) {
        if (showDefaultIcon) {
            showDefaultIcon();
        } else {
            applyBitmap(bitmap, content);
        }
    }

    /**
     * With isVisible true, the overlay shows the selected background only in SELECTED mode; with
     * false, the overlay hides and the image gets a colour filter, transparent except in SELECTED
     * mode, where it is the dim colour.
     */
    private void setBackgroundColor(boolean isVisible) {
        int resId = R.drawable.content_view_background;
        int color = Color.TRANSPARENT;
        if (mViewMode == ViewMode.SELECTED) {
            resId = R.drawable.content_view_background_selected;
            color = mContext.getColor(R.color.content_bg_dim_color);
        }
        if (isVisible) {
            if (mViewMode != ViewMode.SELECTED) {
                mOverlay.setVisibility(View.GONE);
            } else {
                mOverlay.setVisibility(View.VISIBLE);
                mOverlay.setBackgroundResource(resId);
            }
        } else {
            mOverlay.setVisibility(View.GONE);
            mContentImage.setColorFilter(color);
        }
    }

    /**
     * Only SMALL tiles also show the overlay and the file name with the icon; BIG leaves them as
     * setContent set them.
     */
    private void showDefaultIcon() {
        mContentIcon.setVisibility(View.VISIBLE);
        mContentIcon.setImageResource(mDefaultIconRes);
        if (mSize == ContentSize.SMALL) {
            setBackgroundColor(true);
            mFileName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False when no Activity is known, so a view built from a non-Activity context always applies
     * bitmaps.
     */
    private boolean isActivityFinishing() {
        boolean isFinishing = false;
        if (mActivity != null && mActivity.isFinishing()) {
            isFinishing = true;
        }

        if (isFinishing) {
            Logger.warn("isActivityFinishing : mActivity [ " + mActivity.getTitle() + " ] is already Finished", TAG);
        }

        return isFinishing;
    }

    /**
     * Nothing is drawn once the activity is finishing, because load callbacks can arrive after it
     * closes; otherwise the icon hides, labels adjust by type, and the bitmap is set.
     */
    private void applyBitmap(Bitmap b, ContentBase newContent) {
        Logger.info("setView : file name = " + newContent.getFileName() + ", type = " + newContent.getMimeType(), TAG);

        if (isActivityFinishing()) {
            Logger.error("setView : isActivityFinishing", TAG);
            return;
        }
        mContentIcon.setVisibility(View.GONE);
        ContentType type = newContent.getContentType();
        // Video shows the duration overlay in SMALL size; the duration comes from ContentUtils
        // when there is neither a local file nor a file path, otherwise from the content, falling
        // back to ContentUtils when that is empty.
        if (ContentType.VIDEO == type) {
            if (mSize == ContentSize.SMALL) {
                mVideoDetails.setVisibility(View.VISIBLE);
            }
            String videoDuration = "";
            if (!newContent.hasLocalFile() && TextUtils.isEmpty(newContent.getFilePath())) {
                videoDuration = ContentUtils.getVideoDuration(newContent);
            } else {
                videoDuration = newContent.getVideoDuration();
                if ("".equalsIgnoreCase(videoDuration)) {
                    videoDuration = ContentUtils.getVideoDuration(newContent);
                }
            }
            mFileSize.setText(videoDuration);
            mFileName.setVisibility(View.GONE);
        } else if (ContentType.IMAGE == type || ContentType.GIF == type) {
            mFileName.setVisibility(View.GONE);
            mVideoDetails.setVisibility(View.GONE);
        } else if (ContentType.AUDIO == type || ContentType.VOICE_RECORDER == type) {
            // Audio keeps its name label; when the flag asks for it, a small elevation lets the
            // label draw above its siblings.
            if (FeatureFlags.shouldElevateFileName()) {
                mFileName.setZ(0.1f);
            }
        } else {
            mVideoDetails.setVisibility(View.GONE);
        }
        mContentImage.setVisibility(View.VISIBLE);
        mContentImage.setImageBitmap(b);
    }

    public void setGridAdapter(ThumbnailGridAdapter gridAdapter) {
        mGridAdapter = gridAdapter;
    }

    public static enum ViewMode {
        NORMAL, SELECTED, DIMMED
    }

    public static enum ContentSize {
        BIG,
        SMALL
    }

    /**
     * Ties a load result to the content it was made for; each method compares the loaded path with
     * the view's current tag, so results for an earlier binding of a reused view are dropped.
     */
    private class ContentImageCallback implements ThumbnailCache.LoadListener {
        ContentBase content;

        public ContentImageCallback(ContentBase content) {
            this.content = content;
        }

        @Override
        public void onLoadFailed(String path) {
            if (path.equals(getTag())) {
                Logger.warn("setContent : image broken, Content = [ " + content.getContentType() + " ], mProfileUriList = [ " + path + " ]", TAG);
            }
        }

        @Override
        public void onLoaded(String path, Bitmap bitmap) {
            if (path.equals(getTag())) {
                showBitmap(bitmap, content, false, false);
                content.setFlagged(true);
            }
        }

        @Override
        public boolean isCurrent(String path) {
            return path.equals(getTag());
        }
    }

    /**
     * Static, so it holds only the adapter and not the view; it sleeps one second in the
     * background, then on the main thread notifies the adapter when one was given.
     */
    static class RefreshTask extends AsyncTask<Void, Void, Void> {
        ThumbnailGridAdapter adapter;

        public RefreshTask(ThumbnailGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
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
}
