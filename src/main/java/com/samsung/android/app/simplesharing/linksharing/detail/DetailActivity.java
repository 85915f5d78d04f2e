/*
 * Shows shared items one per page in a swipeable pager, with a bar of controls for file name,
 * size, download and navigation that hides after a few seconds and returns on a tap. A
 * ContentLoader owns the item list: this activity passes it the saved state, forwards lifecycle
 * calls to it, and reacts to its callbacks by refreshing the adapter and the download UI. The
 * static controlsShown flag tracks whether the controls are visible. Two countdown timers drive
 * auto-hiding and block repeated icon taps. Pages are found by their position tag. Pages for media
 * that finish downloading are reloaded through a Handler message sent 200 ms later.
 */
package com.samsung.android.app.simplesharing.linksharing.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.ContentLoader;
import com.samsung.android.app.simplesharing.linksharing.device.DisplayUtil;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.content.ContentHelper;
import com.samsung.android.app.simplesharing.linksharing.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.detail.page.DetailContentView;
import com.samsung.android.app.simplesharing.linksharing.detail.page.DetailPageView;
import com.samsung.android.app.simplesharing.linksharing.detail.page.OnPageClickListener;
import com.samsung.android.app.simplesharing.linksharing.settings.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.settings.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.view.ZoomImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Must be created through onCreate before any other method runs, because almost every method reads
 * pager, contentLoader or views assigned there.
 */
public class DetailActivity extends BaseActivity {

    /**
     * 1 while the action bar and download bar are shown and 0 while they are hidden; being static,
     * the value is shared by every instance of this activity and is reset to 1 in onCreate.
     */
    private static int controlsShown = 1;

    /**
     * The activity itself, kept so anonymous listeners can pass it as a Context without writing
     * DetailActivity.this.
     */
    private Activity context = this;

    private ViewPager pager;
    private ActionBar actionBar;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private View downloadLayout;
    private Button downloadButton;
    private ImageView downloadedIcon;
    private DetailPagerAdapter pagerAdapter;
    private ContentLoader contentLoader;
    /**
     * Page selected once the remote-share contents arrive; onCreate sets it from the intent, and a
     * negative value means no page is selected.
     */
    private int startIndex = 0;
    private DetailHandler handler;

    private Animation slideUpAnim;
    private Animation slideDownAnim;

    private CountDownTimer autoHideTimer;
    /**
     * Non-null for two seconds after an icon tap opens content; while set, more icon taps do not
     * open the item again.
     */
    private CountDownTimer iconClickTimer;

    /**
     * Tracks whether a Ctrl key is held, so mouse-wheel scrolling zooms the current image instead
     * of changing pages.
     */
    private boolean ctrlPressed = false;

    private OnPageClickListener pageClickListener = new OnPageClickListener() {

        @Override
        public void onPageClick() {
            // Toggles the controls. Hiding cancels the auto-hide countdown so it cannot fire
            // later; showing restarts the full countdown before the controls appear.
            if (1 == controlsShown) {
                AppLog.debug("mPageClickListener : onPageClick : slide out", "DetailActivity");
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                }
                hideControls();
            } else {
                AppLog.debug("mPageClickListener : onPageClick : slide in", "DetailActivity");
                startAutoHideTimer();
                showControls();
            }

            // Any plain page tap ends the icon-tap block at once, so the next icon tap can open
            // content without waiting two seconds.
            if (iconClickTimer != null) {
                iconClickTimer.cancel();
                iconClickTimer = null;
            }
        }

        @Override
        public void onPageIconClick() {
            int pos = pager.getCurrentItem();
            // An empty list is skipped, so get(pos) is never called on it.
            if (contentLoader.contents.size() > 0) {
                ContentItem item = getContents().get(pos);
                AppLog.debug("isDownloaded = " + item.isDownloaded() + ", name = " + item.getFileName(), "DetailActivity");
                // Calendar items are not opened when the content was sent from this device, even
                // if downloaded; those taps and taps on items not yet downloaded act like a plain
                // page tap instead.
                if (item.isDownloaded() && !(ContentType.S_PLANNER == item.getContentType() && isSentContent())) {
                    // Opening is allowed only when no icon-tap timer is running; for example, two
                    // taps 500 ms apart open the item once.
                    if (iconClickTimer == null) {
                        ContentHelper.openContent(context, item);
                        startIconClickTimer();
                    }
                } else {
                    onPageClick();
                }
            }
        }

    };

    private ContentLoader.ContentListener contentListener = new ContentLoader.ContentListener() {

        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onContentsLoaded() {
            AppLog.debug("onContentsLoadingFinish", "DetailActivity");
            logContents();
            // The adapter and pager are touched only inside runOnUiThread, since this callback may
            // arrive off the main thread.
            DetailActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pagerAdapter.setContents(getContents());
                    pagerAdapter.notifyDataSetChanged();
                    // With the default of -1 the pager keeps its current page.
                    if (startIndex >= 0) {
                        pager.setCurrentItem(startIndex, false);
                    }
                }
            });
        }

        @Override
        public void onDownloadChecked() {
            AppLog.debug("onCheckDownloadedFinish", "DetailActivity");
            updateDownloadUi(true);
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadFinished() {
        }

        @Override
        public void onProgressChanged() {
            AppLog.debug("onProgressChange", "DetailActivity");
            // The loader recomputes its progress data before the UI reads it, so the icon and
            // nearby pages show the new state.
            contentLoader.refreshProgress();

            DetailActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateDownloadUi(true);
                }
            });
            // Rebuilds the options menu so it reflects the new download state.
            invalidateOptionsMenu();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("DetailActivity", "DetailActivity");
        AppLog.debug("DetailActivity : onCreate : START", "Performance_SimpleSharing");

        instance = this;
        // The loader must be initialised with the saved state before getContents is called,
        // because getContents returns the loader's list.
        contentLoader = new ContentLoader();
        contentLoader.init(this, savedInstanceState);
        contentLoader.setContentListener(contentListener);

        // For remote share the list is filled later, and onContentsLoaded logs it then.
        if (!ContentLoader.remoteShare) {
            logContents();
        }

        // Add action bar back button
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The same intent extra sets the first page in both modes: for remote share it is stored
        // until the contents load; otherwise the list is already there, so the pager moves to it
        // right after getting its adapter.
        int curPosition = -1;
        if (ContentLoader.remoteShare) {
            startIndex = ((Intent) getIntent()).getIntExtra("remote_share_current_index", -1);
        } else {
            curPosition = ((Intent) getIntent()).getIntExtra("remote_share_current_index", -1);
        }
        // Must come before findViewById, which returns null until the layout is inflated.
        setContentView(R.layout.detail_layout);

        actionBar = getActionBar();
        if (actionBar != null) {
            // The action bar carries no title; file name and size are shown in their own text
            // views.
            actionBar.setTitle(null);
        }

        pager = (ViewPager) findViewById(R.id.detail_pager);
        // Gap of 10 pixels between adjacent pages while swiping.
        pager.setPageMargin(10);

        if (ContentLoader.remoteShare) {
            // Remote-share content starts from an empty list, which onContentsLoaded fills, so the
            // adapter is built with nothing to show yet.
            contentLoader.contents = new ArrayList<ContentItem>();
        }
        // The adapter gets the same list object the loader holds, plus the listener that handles
        // taps and icon taps on each page.
        pagerAdapter = new DetailPagerAdapter(this, getContents(), pageClickListener, isSentContent());
        pager.setAdapter(pagerAdapter);

        if (curPosition >= 0) {
            pager.setCurrentItem(curPosition, false);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // A swipe to a new page refreshes the menu, download icon, background and file labels;
            // the countdown restarts only if the controls are visible, so a swipe while they are
            // hidden does not bring them back.
            @Override
            public void onPageSelected(int arg0) {
                invalidateOptionsMenu();
                updateDownloadUi(false);
                updateBackground();
                updateFileInfo();

                if (actionBar != null && actionBar.isShowing()) {
                    startAutoHideTimer();
                }
                updateNavigationVisibility(View.VISIBLE);
            }
        });

        fileSizeView = (TextView) findViewById(R.id.file_size);
        fileNameView = (TextView) findViewById(R.id.file_name);

        prevButton = (ImageButton) findViewById(R.id.prev_button);

        nextButton = (ImageButton) findViewById(R.id.next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1 means next and 0 means previous, as movePage expects.
                movePage(1);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                movePage(0);
            }
        });
        downloadedIcon = (ImageView) findViewById(R.id.detail_downloaded);
        downloadLayout = findViewById(R.id.download_layout);
        downloadButton = (Button) findViewById(R.id.download_icon);
        downloadButton.setText(R.string.action_download);

        // Content sent from this device has nothing to download, so its download bar is removed
        // from the layout.
        downloadLayout.setVisibility(isSentContent() ? View.GONE : View.VISIBLE);
        controlsShown = 1;
        updateDownloadUi(true);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Downloads only the current item, as a one-element id list, passing its size and
                // the label shown by the loader.
                int pos = pager.getCurrentItem();
                if (!getContents().isEmpty()) {
                    ContentItem item = getContents().get(pos);

                    ArrayList<Integer> downloadList = new ArrayList<Integer>();
                    downloadList.add(item.getContentId());
                    contentLoader.requestDownload(downloadList, item.getFileSize(), false, getString(R.string.action_download_file));
                    AnalyticsLogger.sendEvent(AnalyticsLogger.SA_DETAIL_ACTION_DOWNLOAD);
                }
            }
        });

        int totalnum = getContents().size();
        float imageWidth = context.getResources().getDimension(R.dimen.filmstrip_item_width);
        // Number of filmstrip items needed to cover the screen width, rounded up.
        int itemsPerScreen = computeItemsPerScreen(imageWidth);
        if (totalnum < itemsPerScreen) {
            RelativeLayout.LayoutParams prmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            prmas.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Width that fits exactly the items there are; for example, 2 items at 300 px give 600
            // px.
            prmas.width = totalnum * (int) imageWidth;
        }
        updateBackground();
        updateFileInfo();
        updateNavigationVisibility(View.VISIBLE);

        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom);
        if (slideUpAnim != null) {
            // Slide-up keeps the download bar visible both when it starts and when it ends, so the
            // bar stays on screen after sliding in.
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    AppLog.debug("mSlideUpAnim : onAnimationStart", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    AppLog.debug("mSlideUpAnim : onAnimationEnd", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_top);
        if (slideDownAnim != null) {
            // Slide-down keeps the bar visible while it moves and removes it only when the
            // animation ends, so it slides out before disappearing.
            slideDownAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    AppLog.debug("mSlideDownAnim : onAnimationStart", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    AppLog.debug("mSlideDownAnim : onAnimationEnd", "DetailActivity");
                    downloadLayout.setVisibility(View.GONE);
                }
            });
        }

        // Controls start visible, so the five-second countdown begins at once.
        startAutoHideTimer();
        // Created last in onCreate; refreshNearbyPages posts its delayed page reloads through this
        // handler.
        handler = new DetailHandler(this);

        AppLog.debug("DetailActivity : onCreate : END", "Performance_SimpleSharing");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.info("Configuration changed", "DetailActivity");
        // On a turn to either orientation the window flags are applied again, zoom on the first
        // zoom view found is turned off, and the adapter rebuilds its pages for the new size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayUtils.applyWindowFlags(getWindow(), true);
            ZoomImageView imageView = (ZoomImageView) findViewById(R.id.zoom_thumb);
            if (imageView != null) {
                imageView.setZoomEnabled(false);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Content sent from this device gets no options menu, and therefore no report action.
        if (!isSentContent()) {
            MenuInflater infater = getMenuInflater();
            infater.inflate(R.menu.detail_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        AppLog.debug("onMenuOpened", "DetailActivity");
        // Stops and discards the countdown so the controls do not hide while the menu is open; the
        // next startAutoHideTimer builds a new timer.
        cancelAutoHideTimer();
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Returns false when the list is empty; otherwise returns the downloaded flag of the item on
     * the current page.
     */
    public boolean isCurrentDownloaded() {
        int pos = pager.getCurrentItem();
        boolean isDownloaded = false;
        if (!getContents().isEmpty()) {
            ContentItem item = getContents().get(pos);
            isDownloaded = item.isDownloaded();
        }
        return isDownloaded;
    }

    /**
     * With items, the download bar gets its normal background; with none, the action bar gets a
     * fully transparent background, since a ColorDrawable of colour 0 has zero alpha.
     */
    private void updateBackground() {
        if (!getContents().isEmpty()) {
            downloadLayout.setBackgroundResource(R.drawable.download_bg);
        } else {
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    /**
     * With an empty list the labels keep their last text.
     */
    private void updateFileInfo() {
        int pos = pager.getCurrentItem();
        if (!getContents().isEmpty()) {
            ContentItem item = getContents().get(pos);
            fileNameView.setText(item.getFileName());
            fileSizeView.setText(ContentHelper.getFileSizeText(item));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is resumed before the adapter refreshes, so pages are rebuilt from its
        // current state.
        contentLoader.resume();
        pagerAdapter.notifyDataSetChanged();

        AnalyticsLogger.sendScreen(AnalyticsLogger.SA_DETAIL_SCREEN);
    }

    /**
     * One timer is built lazily and reused; cancel then start makes every call restart the full
     * five seconds, so the controls hide five seconds after the last tap or page change.
     */
    private void startAutoHideTimer() {

        if (autoHideTimer == null) {
            autoHideTimer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks fire every second but only log; hiding happens once, in onFinish.
                    AppLog.debug("CountDownTimer : onTick : countdown : " + millisUntilFinished / 1000 + " sec", "DetailActivity");
                }

                @Override
                public void onFinish() {
                    AppLog.debug("CountDownTimer : onFinish : countdown end", "DetailActivity");
                    hideControls();
                }
            };
        }
        autoHideTimer.cancel();
        AppLog.debug("startTimer : START", "DetailActivity");
        autoHideTimer.start();
    }

    /**
     * Unlike the page-tap path, this also drops the timer object, so the next start creates a
     * fresh one.
     */
    private void cancelAutoHideTimer() {
        if (autoHideTimer != null) {
            AppLog.debug("cancelTimer ", "DetailActivity");
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    /**
     * The two-second window starts from the latest call; onFinish clears the field, which allows
     * icon taps to open content again.
     */
    private void startIconClickTimer() {

        if (iconClickTimer == null) {
            iconClickTimer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    AppLog.debug("CountDownTimer mIconClickTimer : onTick : countdown : " + millisUntilFinished / 1000 + " sec", "DetailActivity");

                }

                @Override
                public void onFinish() {
                    AppLog.debug("CountDownTimer mIconClickTimer : onFinish : countdown end", "DetailActivity");
                    iconClickTimer = null;
                }
            };
        }
        iconClickTimer.cancel();
        AppLog.debug("startTimer mIconClickTimer : START", "DetailActivity");
        iconClickTimer.start();
    }

    /**
     * Screen width divided by item width, rounded up. For example, 1080 px and 300 px give 3 whole
     * items; 1080 is more than 900, so the result is 4.
     */
    private int computeItemsPerScreen(float imageWidth) {
        int rowNum = 0;
        int screenwidth = DisplayUtils.getScreenSize(context).x;
        rowNum = (int) ((float) screenwidth / imageWidth);
        if (screenwidth > rowNum * imageWidth) {

            rowNum += 1;
        }

        return rowNum;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action-bar back arrow closes this screen instead of navigating up to a parent
            // activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.detail_action_report:
                showReportDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Asks for confirmation first; only the positive button sends the report, while cancel, back
     * or a tap outside just close the dialog.
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.report_popup_body);
        builder.setPositiveButton(R.string.action_report, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendReport();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The body is the report text, a blank line and the current item's remote URI; with no items
     * the URI part is empty.
     */
    public void sendReport() {
        StringBuffer body = new StringBuffer(getString(R.string.contents_report) + "\n\n");

        int pos = pager.getCurrentItem();
        ContentItem item = getContents().size() > 0 ? getContents().get(pos) : null;

        String remoteUri = "";
        if (item != null) {
            remoteUri = item.getRemoteUri();
        }

        body.append(remoteUri);
        String emailTo = "mailto:content-report@mail.example";
        Uri dataUri = Uri.parse(emailTo);
        // ACTION_SENDTO with a mailto data URI limits the chooser to email apps and fills in the
        // recipient, subject and body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, dataUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_report));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(intent);

        AnalyticsLogger.sendEvent(AnalyticsLogger.SA_DETAIL_ACTION_REPORT);
    }

    /**
     * The downloaded icon appears only when the current item is downloaded and the action bar is
     * showing, so it is never visible while the controls are hidden.
     */
    private void updateDownloadUi(boolean isDataChanged) {
        boolean currDownloaded = isCurrentDownloaded();
        if (!isSentContent()) {
            downloadedIcon.setVisibility((currDownloaded && actionBar.isShowing()) ? View.VISIBLE : View.GONE);
        }
        // This method only ever disables the button; nothing here enables it again.
        if (ContentLoader.downloadDisabled) {
            downloadButton.setEnabled(false);
        }
        // Nearby pages are reloaded only when the loader reports new data; a page change passes
        // false and skips this.
        if (!getContents().isEmpty() && isDataChanged) {
            refreshNearbyPages();
        }

    }

    private void hideControls() {
        // The flag is cleared before the animation starts, so a tap during the slide-out shows the
        // controls again.
        controlsShown = 0;
        if (!isSentContent() && downloadLayout != null) {
            downloadLayout.startAnimation(slideDownAnim);
        }

        if (actionBar != null) {
            actionBar.hide();
        }
        if (downloadedIcon != null) {
            downloadedIcon.setVisibility(View.GONE);
        }
        updateNavigationVisibility(View.GONE);
    }

    private void showControls() {
        if (!isSentContent() && downloadLayout != null) {
            downloadLayout.setVisibility(View.VISIBLE);
            // Slides in only if the controls were hidden; onStart also calls this while they are
            // already visible, and then the animation would just replay.
            if (controlsShown != 1) {
                downloadLayout.startAnimation(slideUpAnim);
            }
        }

        controlsShown = 1;
        if (actionBar != null) {
            actionBar.show();
        }
        updateNavigationVisibility(View.VISIBLE);
        int pos = pager.getCurrentItem();
        if (!getContents().isEmpty()) {
            ContentItem item = getContents().get(pos);
            // The icon follows the current item's downloaded state; sent content never shows it.
            if (downloadedIcon != null && item != null && !isSentContent()) {
                downloadedIcon.setVisibility(item.isDownloaded() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Arrow buttons appear only on a tablet with the navigation bar shown; otherwise both stay
     * hidden whatever visibility is passed.
     */
    private void updateNavigationVisibility(int visibility) {
        if (pager != null && prevButton != null && nextButton != null) {
            if (DisplayUtil.isTablet() && DisplayUtil.isNavigationBarShown()) {
                int pos = pager.getCurrentItem();

                AppLog.debug("setNavigationLayoutVisibility " + visibility + "pos = " + pos, "DetailActivity");

                // The first page has no previous arrow and the last page has no next arrow; for
                // example, with 5 items on page 4 only the previous arrow follows the requested
                // visibility.
                if (pos == 0) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(visibility);
                }

                if (pos == getContents().size() - 1) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(visibility);
                }
            } else {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        } else {
            AppLog.debug("setNavigationLayoutVisibility return", "DetailActivity");
        }

    }

    // buttonType: 0 moves to the previous page, 1 to the next one
    private void movePage(int buttonType) {
        if (pager == null) {
            AppLog.debug("setNavigationLayoutVisibility return", "DetailActivity");
            return;
        }

        // The position is clamped at both ends; for example, next on the last page leaves pos
        // unchanged and only the UI refresh below runs.
        int pos = pager.getCurrentItem();
        if (buttonType == 0 && pos != 0) {
            pos--;
        } else if (buttonType == 1 && pos != getContents().size() - 1) {
            pos++;
        }
        // Jumps without the swipe animation, then runs the same refreshes as the page-change
        // listener.
        pager.setCurrentItem(pos, false);
        invalidateOptionsMenu();
        updateDownloadUi(false);
        updateBackground();
        updateFileInfo();

        if (actionBar != null && actionBar.isShowing()) {
            startAutoHideTimer();
        }
        updateNavigationVisibility(View.VISIBLE);
    }

    private void logContents() {
        AppLog.debug("======================= Detail : Received Content : start =======================", "DetailActivity");
        for (ContentItem item : getContents()) {
            AppLog.verbose("type = [ " + item + " ], fileName = [ " + item.getFileName() + ", url = [ " + item.getThumbnailUrl() + " ]", "DetailActivity");
        }
        AppLog.debug("============================= Received Content : end =============================", "DetailActivity");
    }

    /**
     * Sent and received content are told apart by the loader's intent action, compared ignoring
     * case; sent content loses the download bar, downloaded icon and menu.
     */
    private boolean isSentContent() {
        return "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT".equalsIgnoreCase(contentLoader.action);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timers keeps their onFinish from running hideControls or clearing state
        // after the views are gone.
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }

        if (iconClickTimer != null) {
            iconClickTimer.cancel();
        }

        detachZoomViews();
        super.onDestroy();
    }

    /**
     * Turns off zoom on every attached page view before the activity goes away.
     */
    private void detachZoomViews() {
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child != null && child instanceof DetailPageView) {
                    ZoomImageView imageView = (ZoomImageView) child.findViewById(R.id.zoom_thumb);
                    if (imageView != null) {
                        imageView.setZoomEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentLoader.start();
        // Pages are tagged with their position, so the current page is found by its index and
        // refreshed.
        View child = pager.findViewWithTag(pager.getCurrentItem());
        if (child != null && child instanceof DetailPageView) {
            ((DetailPageView) child).refresh();
        }
        // Refresh download controls
        showControls();
        // The same refresh runs whenever the display features change; the "DetailActivity" key
        // lets onStop remove this listener.
        DisplayUtil.addListener("DetailActivity", new DisplayUtil.FeatureFlagsListener() {

            @Override
            public void onChanged() {
                View child = pager.findViewWithTag(pager.getCurrentItem());
                if (child != null && child instanceof DetailPageView) {
                    ((DetailPageView) child).refresh();
                }
                showControls();
            }
        });
    }

    @Override
    protected void onStop() {
        // Stopping the loader and removing the display listener reverse the steps in onStart.
        contentLoader.stop();
        DisplayUtil.removeListener("DetailActivity");
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The loader writes its state into the bundle, and onCreate passes that bundle back to it.
        contentLoader.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Every scroll event is consumed, even one with zero vertical motion; other generic
        // motions go to the default handling.
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            if (!ctrlPressed) {
                float y = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                // A positive vertical scroll, wheel up, goes to the previous page and a negative
                // one goes to the next.
                if (y > 0.0f) {
                    movePage(0);
                } else if (y < 0.0f) {
                    movePage(1);
                }
            } else {
                forwardZoomMotion(event);
            }
        } else {
            result = super.onGenericMotionEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Ctrl key events are consumed here and never passed on; any action other than a key
        // press, such as the release, clears the flag.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    ctrlPressed = true;
                } else {
                    ctrlPressed = false;
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Sends the scroll event to the zoom view of the page tagged with the current position, if
     * that page is attached.
     */
    private void forwardZoomMotion(MotionEvent event) {
        View child = pager.findViewWithTag(pager.getCurrentItem());
        if (child != null && child instanceof DetailPageView) {
            ZoomImageView imageView = (ZoomImageView) child.findViewById(R.id.zoom_thumb);
            if (imageView != null) {
                imageView.handleMotion(event);
            }
        }
    }

    /**
     * Always reads the loader's current list, so a list replaced by the loader, as in onCreate for
     * remote share, is picked up.
     */
    private ArrayList<ContentItem> getContents() {
        return contentLoader.contents;
    }

    /**
     * Checks pages within the pager's offscreen limit on each side, clamped to the list; for
     * example, page 0 with limit 1 and 5 items checks 0 and 1.
     */
    private void refreshNearbyPages() {
        int pos = pager.getCurrentItem();
        int offscreen = pager.getOffscreenPageLimit();

        int start = Math.max(0, pos - offscreen);
        int end = Math.min(getContents().size() - 1, pos + offscreen);

        for (int index = start; index <= end; index++) {
            final ContentItem item = getContents().get(index);
            DetailContentView child = (DetailContentView) pager.findViewWithTag(index);
            AppLog.info("Child : " + child, "DetailActivity");
            // Pages that are not attached, items not yet downloaded and pages that already loaded
            // are skipped.
            if (child == null || !item.isDownloaded() || child.isLoaded()) {
                AppLog.debug("No need to update already data downloaded", "DetailActivity");
                continue;
            }
            ContentType type = item.getContentType();
            // Only video, audio, voice recording and GIF pages need a reload after their download
            // finishes.
            if (ContentType.VIDEO != type && ContentType.AUDIO != type &&
                    ContentType.VOICE_RECORDER != type && ContentType.GIF != type) {
                continue;
            }
            AppLog.debug("Manually updating the necessary views", "DetailActivity");
            // The page index travels in arg1, and the reload happens 200 ms later in
            // updateChildView.
            Message msg = new Message();
            msg.arg1 = index;
            handler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Checks the same conditions again, because the page may have been detached or loaded during
     * the delay; only then is the item handed to the page view.
     */
    private void updateChildView(Message msg) {
        int index = msg.arg1;
        final ContentItem item = getContents().get(index);
        DetailContentView child = (DetailContentView) pager.findViewWithTag(index);
        AppLog.info("Child : " + child, "DetailActivity");
        if (child == null || !item.isDownloaded() || child.isLoaded()) {
            AppLog.debug("No need to update already data downloaded", "DetailActivity");
            return;
        }
        ContentType type = item.getContentType();
        if (ContentType.VIDEO != type && ContentType.AUDIO != type &&
                ContentType.VOICE_RECORDER != type && ContentType.GIF != type) {
            return;
        }
        AppLog.debug("Manually updating the necessary views", "DetailActivity");
        child.setContent(item);
        child.invalidate();
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished activity in
     * memory; a message that arrives after the activity is collected is dropped.
     */
    static class DetailHandler extends Handler {

        private final WeakReference<DetailActivity> activityRef;

        DetailHandler(DetailActivity activity) {
            activityRef = new WeakReference<DetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateChildView(msg);
            }
        }
    }

}
