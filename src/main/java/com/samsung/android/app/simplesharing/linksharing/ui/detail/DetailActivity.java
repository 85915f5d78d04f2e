/*
 * Shows shared content items full screen in a pager, where the user can swipe between them, open
 * or install downloaded items, request downloads and report an item. onCreate builds a
 * ContentController and the pager, buttons and slide animations; the controller's listener then
 * rebinds the pager and the download state as contents load or download progress arrives. Each
 * page change, from a swipe, the prev/next buttons or the mouse wheel, runs the same refresh of
 * menu, download UI, background, file info, hide timer and nav buttons. A five-second timer hides
 * the action bar, download bar and nav buttons, and page taps toggle them. A two-second cooldown
 * keeps repeated taps from opening an item twice.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.LifecycleHub;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.WindowStyler;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.ContentController;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ContentPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.DetailPageListener;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ImagePageView;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.ZoomImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DetailActivity extends BaseActivity {

    // 1 while the controls are shown, 0 while they are hidden
    private static int controlsVisible = 1;

    private DetailPagerAdapter pagerAdapter;

    /**
     * Page to jump to after contents load in remote-share mode. It is read from the intent with a
     * default of -1, and onContentsLoaded applies it only when it is 0 or more.
     */
    private int currentPosition = 0;

    private ContentController controller;

    private ViewPager pager;

    private Animation slideUpAnim;

    private Animation slideDownAnim;

    private TextView fileSizeView;

    private TextView fileNameView;

    private ImageButton prevButton;

    private ImageButton nextButton;

    private Button downloadButton;

    private View downloadLayout;

    private ImageView downloadedBadge;

    private ActionBar actionBar;

    /**
     * Restarts on each interaction and calls hideControls when it runs out. startHideTimer creates
     * it lazily, and cancelHideTimer cancels it and sets it to null.
     */
    private CountDownTimer autoHideTimer;

    /**
     * Non-null for two seconds after an item is opened, and onContentClick skips opening while it
     * is set. It sets itself to null in onFinish, and toggleControls clears it early.
     */
    private CountDownTimer tapCooldownTimer;

    /**
     * Carries the delayed page refresh messages posted by preloadVisibleMedia to refreshChild.
     */
    private ActivityHandler uiHandler;

    /**
     * Set while either Ctrl key is down, as tracked by dispatchKeyEvent; while true, the scroll
     * wheel zooms the current image instead of changing pages.
     */
    private boolean ctrlHeld = false;

    /**
     * Handed to the pager adapter, which calls it for taps on a page's background and on its
     * content.
     */
    private DetailPageListener navListener = new DetailPageListener() {

        @Override
        public void onPageClick() {
            toggleControls();
        }

        @Override
        public void onContentClick() {
            int cur = pager.getCurrentItem();
            // The size check reads controller.contentItems, the same list that getItems returns,
            // so an empty list ignores the tap.
            if (controller.contentItems.size() > 0) {
                ContentItem item = getItems().get(cur);
                Logger.debug(
                        "isDownloaded = " + item.isDownloaded() + ", name = " + item.getFileName(), "DetailActivity");
                // A downloaded APK is installed. Other downloaded items are opened, except planner
                // items in the sent view, which fall through to toggling the controls just as
                // items not yet downloaded do.
                if (item.isDownloaded() && item.getContentType() == ContentType.APK) {
                    ContentUtils.installApk(DetailActivity.this, item.getAbsoluteFilePath());
                } else if (item.isDownloaded()
                        && (ContentType.S_PLANNER != item.getContentType() || !isSentView())) {
                    // Opens only when no cooldown is running, so two taps within two seconds open
                    // the item once.
                    if (null == tapCooldownTimer) {
                        ContentUtils.openContent(DetailActivity.this, item,
                                ImageExecutors.getInstance().getExecutor());
                        startTapCooldown();
                    }
                } else {
                    toggleControls();
                }
            }
        }
    };

    /**
     * Chooses the action from controlsVisible. Hiding cancels the auto-hide timer but keeps it;
     * showing restarts it so the controls hide again after five seconds. In both cases any running
     * tap cooldown is cancelled and cleared, so the next content tap opens at once.
     */
    private void toggleControls() {
        if (1 == controlsVisible) {
            Logger.debug("mPageClickListener : onPageClick : slide out", "DetailActivity");
            if (null != autoHideTimer) {
                autoHideTimer.cancel();
            }
            hideControls();
        } else {
            Logger.debug("mPageClickListener : onPageClick : slide in", "DetailActivity");
            startHideTimer();
            showControls();

        }
        if (null != tapCooldownTimer) {
            tapCooldownTimer.cancel();
            tapCooldownTimer = null;
        }
    }

    private ContentController.ContentListener controllerListener = new ContentController.ContentListener() {

        @Override
        public void onContentsLoaded() {
            Logger.debug("onContentsLoadingFinish", "DetailActivity");
            logReceivedContent();
            // The adapter and pager changes are posted with runOnUiThread, so they happen on the
            // UI thread whichever thread reports the load.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.setItems(getItems());
                    pagerAdapter.notifyDataSetChanged();
                    // Skips the jump when the intent gave no index and the value stayed -1.
                    if(currentPosition >= 0) {
                        pager.setCurrentItem(currentPosition, false);
                    }
                }
            });
        }

        @Override
        public void onDownloadChecked() {
            Logger.debug("onCheckDownloadedFinish", "DetailActivity");
            // Passes true so the media pages near the current one are also preloaded once download
            // state is known.
            updateDownloadUi(true);
        }

        @Override
        public void onDownloadStart() {
        };

        @Override
        public void onDownloadFinish() {
        };

        @Override
        public void onProgressChanged() {
            Logger.debug("onProgressChange", "DetailActivity");
            // Reloads the controller's items first, so the posted UI refresh and the rebuilt menu
            // read the new download state.
            controller.reloadContents();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadUi(true);
                }
            });
            invalidateOptionsMenu();
        }

        @Override
        public void onDownloadError() {
        };
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Logger.debug("DetailActivity", "DetailActivity");
        Logger.debug("DetailActivity : onCreate : START", "Performance_SimpleSharing");

        /*
         * init controller
         */
        controller = new ContentController();
        controller.init(this, state, false);
        controller.setListener(controllerListener);
        // Outside remote share the items already exist here, so they are logged now; in remote
        // share they are logged when onContentsLoaded fires.
        if (!ContentController.remoteShare) {
            logReceivedContent();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WindowStyler.getInstance().apply(getWindow().getDecorView(), 0);
        Intent intent = getIntent();
        // The same intent extra goes to two places. In remote share it becomes currentPosition and
        // is applied after contents load; otherwise it becomes lastPosition and is applied as soon
        // as the adapter is set below.
        int lastPosition = -1;
        if (ContentController.remoteShare) {
            currentPosition = intent.getIntExtra("remote_share_current_index", -1);
        } else {
            lastPosition = intent.getIntExtra("remote_share_current_index", -1);
        }

        setContentView(R.layout.detail_layout);
        actionBar = getSupportActionBar();
        // remove padding
        FrameLayout actionBarStub = (FrameLayout) findViewById(R.id.action_bar_container);
        // Keeps the left, top and right padding and sets only the bottom padding to zero.
        actionBarStub.setPadding(actionBarStub.getPaddingLeft(), actionBarStub.getPaddingTop(),
                actionBarStub.getPaddingRight(), 0);

        if (actionBar != null) {
            actionBar.setTitle(null);
        }

        pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setPageMargin(10);
        // In remote share the pager starts empty; the list is replaced before the adapter is
        // built, so the adapter gets the new list, which onContentsLoaded fills later.
        if (ContentController.remoteShare) {
            this.controller.contentItems = new ArrayList<ContentItem>();
        }

        pagerAdapter = new DetailPagerAdapter(this, getItems(), navListener, isSentView());
        pager.setAdapter(pagerAdapter);
        if (lastPosition >= 0) {
            pager.setCurrentItem(lastPosition, false);
        }
        // Swipes run the same refresh sequence as navigateBy, so the buttons, file info and timer
        // follow the page in either case.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
                updateDownloadUi(false);
                updateBackground();
                updateFileInfo();
                if (actionBar != null && actionBar.isShowing()) {
                    startHideTimer();
                }
                setNavVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        fileSizeView = (TextView) findViewById(R.id.file_size);
        fileNameView = (TextView) findViewById(R.id.file_name);

        prevButton = (ImageButton) findViewById(R.id.prev_button);
        nextButton = (ImageButton) findViewById(R.id.next_button);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // navigateBy treats 0 as previous and 1 as next.
                navigateBy(0);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateBy(1);
            }
        });

        downloadedBadge = (ImageView) findViewById(R.id.detail_downloaded);

        downloadLayout = findViewById(R.id.download_layout);
        downloadButton = (Button) findViewById(R.id.download_icon);
        downloadButton.setText(R.string.action_download);

        // The download bar is hidden completely in the sent view, and showControls and
        // hideControls never animate it there.
        downloadLayout.setVisibility(isSentView() ? View.GONE : View.VISIBLE);
        controlsVisible = 1;
        updateDownloadUi(true);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests a download of only the current item, by its content id and file size;
                // nothing happens when the list is empty.
                int cur = pager.getCurrentItem();
                if (!getItems().isEmpty()) {
                    ContentItem item = getItems().get(cur);
                    ArrayList<Integer> itemIds = new ArrayList<Integer>();
                    itemIds.add(item.getContentId());
                    controller.requestDownload(itemIds, item.getFileSize(), false,
                            getString(R.string.action_download_file));
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_DETAIL_ACTION_DOWNLOAD);
                }
            }
        });

        int maxItemCountInScreen = getItems().size();
        float stripWidth = getResources().getDimension(R.dimen.filmstrip_item_width);
        if (maxItemCountInScreen < computeItemCount(stripWidth)) {
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            l.width = maxItemCountInScreen * (int) stripWidth;
        }

        updateBackground();
        updateFileInfo();
        setNavVisibility(View.VISIBLE);

        // Slide up keeps the download bar visible at its start and end. Slide down shows it at the
        // start and sets it to GONE only at the end, so the bar stays visible while it slides out.
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom);
        if (slideUpAnim != null) {
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.debug("mSlideUpAnim : onAnimationStart", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.debug("mSlideUpAnim : onAnimationEnd", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_top);
        if (slideDownAnim != null) {
            slideDownAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.debug("mSlideDownAnim : onAnimationStart", "DetailActivity");
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.debug("mSlideDownAnim : onAnimationEnd", "DetailActivity");
                    downloadLayout.setVisibility(View.GONE);
                }
            });
        }

        startHideTimer();
        uiHandler = new ActivityHandler(this);
        Logger.debug("DetailActivity : onCreate : END", "Performance_SimpleSharing");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("Configuration changed", "DetailActivity");
        // Plays the bar animation that matches the current state again, so the navigation bar
        // padding in animateDownloadBar is worked out for the new rotation.
        if (controlsVisible == 1) {
            if (!isSentView() && downloadLayout != null) {
                animateDownloadBar(true);
            }
        } else if (controlsVisible == 0) {
            if (!isSentView() && downloadLayout != null) {
                animateDownloadBar(false);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // findViewById returns only the first matching view in the hierarchy, so zoom is
            // turned off on that one page; detachZoomViews is the path that walks every pager
            // child.
            ZoomImageView view = (ZoomImageView) findViewById(R.id.zoom_thumb);
            if (null != view) {
                view.setZoomEnabled(false);
            }
            // Makes the pager rebind its pages for the new orientation.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sent view gets no menu, so the report action is only offered for received content.
        if (!isSentView()) {
            getMenuInflater().inflate(R.menu.detail_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Logger.debug("onMenuOpened", "DetailActivity");
        // Drops the timer so the controls stay up while the menu is open; the next startHideTimer
        // call makes a new one.
        cancelHideTimer();
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Returns false for an empty list; otherwise it reads the download flag of the pager's current
     * item.
     */
    public boolean isCurrentDownloaded() {
        boolean ret = false;
        int curpos = pager.getCurrentItem();
        if (!getItems().isEmpty()) {
            ContentItem curData = getItems().get(curpos);
            ret = curData.isDownloaded();
        }
        return ret;
    }

    /**
     * With items present the download bar gets its background; with none the action bar is made
     * transparent instead.
     */
    private void updateBackground() {
        if (!getItems().isEmpty()) {
            downloadLayout.setBackgroundResource(R.drawable.download_bg);
        } else {
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private void updateFileInfo() {
        int curpos = pager.getCurrentItem();
        if (!getItems().isEmpty()) {
            ContentItem curData = getItems().get(curpos);
            fileNameView.setText(curData.getFileName());
            fileSizeView.setText(ContentUtils.getFileSizeText(curData));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.resume();
        pagerAdapter.notifyDataSetChanged();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_DETAIL_SCREEN);
    }

    /**
     * The timer is made once and reused; cancelling before starting restarts the full five
     * seconds, so each call pushes the hide back. The one-second ticks do nothing.
     */
    private void startHideTimer() {
        if (autoHideTimer == null) {
            autoHideTimer = new CountDownTimer(5000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // nothing to do
                }

                @Override
                public void onFinish() {
                    hideControls();
                }
            };
        }
        autoHideTimer.cancel();
        autoHideTimer.start();
    }

    private void cancelHideTimer() {
        if (autoHideTimer != null) {
            Logger.debug("cancelTimer ", "DetailActivity");
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    /**
     * Same reuse pattern as startHideTimer, but two seconds long. onFinish setting the field to
     * null is what lets onContentClick open items again.
     */
    private void startTapCooldown() {
        if (null == tapCooldownTimer ){
            tapCooldownTimer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    tapCooldownTimer = null;
                }
            };
        }
        tapCooldownTimer.cancel();
        tapCooldownTimer.start();
    }

    /**
     * Works out how many strip items are needed to cover the screen width, counting a partly
     * covered slot as a whole one. Example: a screen 1080 wide with items 200 wide gives 5, and
     * since 1080 > 1000 the result is 6; at exactly 1000 wide it stays 5.
     */
    private int computeItemCount(float stripWidth) {
        Point screenSize = DisplayUtils.getScreenSize(getApplicationContext());
        float screen = screenSize.x;
        int result = (int) (screen / stripWidth);
        return screen > result * stripWidth ? result + 1 : result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_DETAIL_UP_BUTTON);
                // The up button finishes this activity and does not start another screen.
                finish();
                ret = true;
                break;
            }
            case R.id.detail_action_report: {
                showReportDialog();
                ret = true;
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    /**
     * The report is sent only from the positive button; cancel and back only dismiss the dialog.
     */
    private void showReportDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.report_popup_body);
        alert.setPositiveButton(R.string.action_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                sendReport();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * Builds an email through ACTION_SENDTO with a mailto URI. The body is the report text, a
     * blank line, and the current item's remote URI, or an empty string when there are no items.
     */
    public void sendReport() {
        StringBuffer sb = new StringBuffer(getString(R.string.contents_report) + "\n\n");
        int cur = pager.getCurrentItem();
        String textItemUri = (getItems().size() > 0) ? getItems().get(cur).getRemoteUri() : "";
        sb.append(textItemUri);
        Uri uri = Uri.parse("mailto:copyright@reports.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_report));
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        startActivity(intent);
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_DETAIL_ACTION_REPORT);
    }

    /**
     * Page changes pass false and load or progress callbacks pass true, so the nearby media pages
     * are preloaded only when content or download state changes.
     */
    private void updateDownloadUi(boolean preload) {
        boolean isCurrentDownloaded = isCurrentDownloaded();
        if (!isSentView()) {
            // The badge shows only when the current item is downloaded and the action bar is
            // showing, so it hides along with the controls.
            downloadedBadge.setVisibility(isCurrentDownloaded && actionBar.isShowing() ?
                    View.VISIBLE : View.GONE);
        }
        // The button is disabled while the controller's shared downloadInProgress flag is set,
        // whichever item is downloading.
        downloadButton.setEnabled(!ContentController.downloadInProgress);
        /*
         * Preload content
         */
        if (!getItems().isEmpty() && preload) {
            preloadVisibleMedia();
        }
    }

    /**
     * Enters full screen and sets the state to 0 before the animations, so a toggle during the
     * slide-out already sees the controls as hidden.
     */
    private void hideControls() {
        DisplayUtils.enterFullScreen(getWindow());
        controlsVisible = 0;
        if (!isSentView() && downloadLayout != null) {
            animateDownloadBar(false);
        }
        if (actionBar != null) {
            actionBar.hide();
        }
        if (downloadedBadge != null) {
            downloadedBadge.setVisibility(View.GONE);
        }
        setNavVisibility(View.GONE);
    }

    /**
     * Restores the status bar style from resources and shows the bar, action bar and nav buttons.
     * The badge is set from the current item's download state, and is never shown in the sent
     * view.
     */
    private void showControls() {
        DisplayUtils.setLightStatusBar(getWindow(), getResources()
                .getBoolean(R.bool.light_status_bar));
        if (!isSentView() && downloadLayout != null) {
            animateDownloadBar(true);
        }
        controlsVisible = 1;
        if (actionBar != null) {
            actionBar.show();
        }
        setNavVisibility(View.VISIBLE);

        int curPos = pager.getCurrentItem();
        if (!getItems().isEmpty()) {
            ContentItem curData = getItems().get(curPos);
            if (downloadedBadge != null && (null != curData)) {
                if (!isSentView()) {
                    downloadedBadge.setVisibility(
                            curData.isDownloaded() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * When LifecycleHub reports this activity as not visible, both buttons are hidden whatever the
     * argument. Otherwise prev is hidden on the first page and next on the last. Example: with 3
     * items on page 2, prev takes the given visibility and next is GONE. With one item both are
     * hidden.
     */
    private void setNavVisibility(int visibility) {
        if (pager == null || prevButton == null || nextButton == null) {
            Logger.debug("setNavigationLayoutVisibility return", "DetailActivity");
        } else {
            if (!LifecycleHub.getInstance(this).isVisible(this)) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                int curPos = pager.getCurrentItem();
                Logger.debug("setNavigationLayoutVisibility " + visibility + "pos = " + curPos,
                    "DetailActivity");
                if (curPos == 0) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(visibility);
                }
                if (curPos == (getItems().size() - 1)) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Moves one page and clamps at the ends, so prev on page 0 stays on page 0. It jumps without
     * smooth scrolling, then runs the same refresh as onPageSelected. When the page really
     * changes, ViewPager also calls onPageSelected, so that refresh runs a second time.
     */
    private void navigateBy(int direction) {

        if (pager == null) {
            Logger.debug("setNavigationLayoutVisibility return", "DetailActivity");
        } else {
            int curPos = pager.getCurrentItem();
            if (direction == 0) {
                if (curPos != 0) {
                    curPos--;
                }
            } else if (direction == 1) {
                if (curPos != getItems().size() - 1) {
                    curPos++;
                }
            }
            pager.setCurrentItem(curPos, false);
            invalidateOptionsMenu();
            updateDownloadUi(false);
            updateBackground();
            updateFileInfo();
            if (actionBar != null && actionBar.isShowing()) {
                startHideTimer();
            }
            setNavVisibility(View.VISIBLE);
        }
    }

    private void logReceivedContent() {
        Logger.debug(
                "======================= Detail : Received Content : start =======================",
                "DetailActivity");
        for (ContentItem item : getItems()) {
            Logger.verbose("type = [ " + item + " ], fileName = [ " + item.getFileName() + ", url = [ "
                    + item.getThumbnailUrl() + " ]", "DetailActivity");
        }
        Logger.debug(
                "============================= Received Content : end =============================",
                "DetailActivity");
    }

    /**
     * Compares the controller's action case-insensitively with a fixed sent-content action. A null
     * action gives false. The result decides the menu, the download bar, the badge and the planner
     * open rule.
     */
    private boolean isSentView() {
        return "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT".equalsIgnoreCase(controller.action);
    }

    /**
     * Cancels both timers so neither onFinish runs on a destroyed activity, then turns off zoom on
     * the image pages.
     */
    @Override
    protected void onDestroy() {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        if (tapCooldownTimer != null) {
            tapCooldownTimer.cancel();
        }
        detachZoomViews();
        super.onDestroy();
    }

    /**
     * Visits only the pager's current child views, and only ImagePageView children, turning off
     * zoom on each zoom_thumb found.
     */
    private void detachZoomViews() {
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v == null) {
                continue;
            }
            if (v instanceof ImagePageView) {
                ZoomImageView zoomView = (ZoomImageView) v.findViewById(R.id.zoom_thumb);
                if (zoomView != null) {
                    zoomView.setZoomEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.start();

        // Looks up the page tagged with the current position and refreshes it only when it is an
        // image page.
        View view = pager.findViewWithTag(pager.getCurrentItem());
        if (view != null && view instanceof ImagePageView) {
            ImagePageView imageView = (ImagePageView) view;
            imageView.refresh();
        }

        showControls();

        // The listener is registered under the key "DetailActivity", and onStop unregisters it
        // with the same key. On each visibility change it repeats the refresh and show steps
        // above.
        LifecycleHub.getInstance(this).register("DetailActivity", new LifecycleHub.VisibilityListener() {
            @Override
            public void onVisibilityChanged() {
                View view = pager.findViewWithTag(pager.getCurrentItem());
                if (view != null && view instanceof ImagePageView) {
                    ImagePageView imageView = (ImagePageView) view;
                    imageView.refresh();
                }

                showControls();
            }

        });
    }

    @Override
    protected void onStop() {
        // Stops the controller and unregisters from LifecycleHub, matching the start and register
        // calls in onStart.
        controller.stop();
        LifecycleHub.getInstance(this).unregister("DetailActivity");
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The controller writes its state into the bundle before the superclass saves the view
        // state.
        controller.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * A positive vertical scroll (wheel up) goes to the previous page and a negative one to the
     * next. While Ctrl is held the event goes to the current image's zoom view instead. Every
     * scroll event is consumed, even one with a zero axis value.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            if (!ctrlHeld) {
                float axisValue = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (axisValue > 0.0f) {
                    navigateBy(0);
                } else if (axisValue < 0.0f) {
                    navigateBy(1);
                }
            } else {
                dispatchZoomEvent(event);
            }
            ret = true;
        } else {
            ret = super.onGenericMotionEvent(event);
        }
        return ret;
    }

    /**
     * Both Ctrl keys are consumed and never reach the superclass. Only ACTION_DOWN sets ctrlHeld,
     * and any other action clears it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT: {
                if (KeyEvent.ACTION_DOWN == action) {
                    ctrlHeld = true;
                } else {
                    ctrlHeld = false;
                }
                ret = true;
                break;
            }
            default: {
                ret = super.dispatchKeyEvent(event);
                break;
            }
        }
        return ret;
    }

    private void dispatchZoomEvent(MotionEvent event) {
        // This local variable hides the currentPosition field and is used only for the tag lookup.
        int currentPosition = pager.getCurrentItem();
        View viewCaptured = pager.findViewWithTag(currentPosition);
        if ((null != viewCaptured) && (viewCaptured instanceof ImagePageView)) {
            ZoomImageView view = (ZoomImageView) viewCaptured.findViewById(R.id.zoom_thumb);
            if (view != null) {
                view.handleMotionEvent(event);
            }
        }
    }

    /**
     * Returns the controller's list itself and not a copy, so replacing controller.contentItems
     * changes what every caller here sees.
     */
    private ArrayList<ContentItem> getItems() {
        return controller.contentItems;
    }

    /**
     * Covers the pages within the pager's offscreen limit on each side, clamped to the list.
     * Example: position 4 with a limit of 1 in 10 items gives 3 to 5; position 0 gives 0 to 1.
     * Each downloaded video, audio, voice recorder or GIF item whose page is not yet loaded gets a
     * refresh message 200 ms later.
     */
    private void preloadVisibleMedia() {
        int position = pager.getCurrentItem();
        int itemToDisplay = pager.getOffscreenPageLimit();
        int start = Math.max(0, position - itemToDisplay);
        int end = Math.min(getItems().size() - 1, position + itemToDisplay);

        for (int i = start; i <= end; i++) {
            ContentItem item = getItems().get(i);
            ContentPageView child = (ContentPageView) pager.findViewWithTag(i);
            Logger.info("Child : " + child, "DetailActivity");
            if ((null != child) && item.isDownloaded() && !child.isLoaded()) {
                ContentType contentType = item.getContentType();
                if (ContentType.VIDEO == contentType || ContentType.AUDIO == contentType
                        || ContentType.VOICE_RECORDER == contentType
                        || ContentType.GIF == contentType) {
                    /*
                     * update audio/video/voice recorder/gif
                     */
                    Logger.debug("Manually updating the necessary views", "DetailActivity");
                    // arg1 carries the item index; refreshChild reads the item and its page again
                    // when the message arrives.
                    Message message = new Message();
                    message.arg1 = i;
                    uiHandler.sendMessageDelayed(message, 200);
                }
            } else {
                Logger.debug("No need to update already data downloaded", "DetailActivity");
            }
        }
    }

    /**
     * Checks the same conditions again after the delay, since the page may have loaded or been
     * recycled meanwhile, and only then binds the item to the page and redraws it.
     */
    private void refreshChild(Message msg) {
        int index = msg.arg1;
        ContentItem item = getItems().get(index);
        ContentPageView child = (ContentPageView) pager.findViewWithTag(index);
        Logger.info("Child : " + child, "DetailActivity");
        if ((null != child) && item.isDownloaded() && !child.isLoaded()) {
            ContentType contentType = item.getContentType();
            if (ContentType.VIDEO == contentType || ContentType.AUDIO == contentType
                    || ContentType.VOICE_RECORDER == contentType || ContentType.GIF == contentType) {
                /*
                 * update audio/video/voice recorder/gif
                 */
                Logger.debug("Manually updating the necessary views", "DetailActivity");
                child.setContent(item);
                child.invalidate();
            }
        } else {
            Logger.debug("No need to update already data downloaded", "DetailActivity");
        }
    }

    /**
     * Static, with a weak reference, so delayed messages do not keep a destroyed activity
     * reachable; a message that arrives after the activity is gone is dropped. Built in onCreate,
     * it uses the main thread's looper.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<DetailActivity> activityRef;

        ActivityHandler(DetailActivity activity) {
            activityRef = new WeakReference<DetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            DetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshChild(msg);
            }
        }
    }

    /**
     * On show, pads the bar by the navigation bar size on the side where that bar sits for the
     * current rotation, but only outside multi-window and when a navigation bar exists; otherwise
     * the padding is zero. Example: ROTATION_90 adds the bar width on the right, and ROTATION_0
     * falls to the default and adds its height at the bottom. Hiding only plays the slide-down and
     * leaves the padding as it is.
     */
    private void animateDownloadBar(boolean show) {
        if (show) {
            Rect rect = new Rect(0, 0, 0, 0);
            if (!isInMultiWindowMode()) {
                if (DisplayUtils.hasNavigationBar(context)) {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    int rotation = wm.getDefaultDisplay().getRotation();
                    switch (rotation) {
                        case Surface.ROTATION_90: {
                            rect.right += DisplayUtils.getNavigationBarWidth(this);
                            break;
                        }
                        case Surface.ROTATION_270: {
                            rect.left += DisplayUtils.getNavigationBarWidth(this);
                            break;
                        }
                        case Surface.ROTATION_180: {
                            rect.top += DisplayUtils.getNavigationBarHeight(this);
                            break;
                        }
                        default: {
                            rect.bottom += DisplayUtils.getNavigationBarHeight(this);
                            break;
                        }
                    }
                }
            }
            downloadLayout.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            downloadLayout.startAnimation(slideUpAnim);
        } else {
            downloadLayout.startAnimation(slideDownAnim);
        }
    }
}
