/*
 * Shows a list of received content items one page at a time in a ViewPager. Around the pager sit
 * an action bar, a download panel with the file name and size, and prev/next buttons, and these
 * controls hide themselves after a timeout. The ContentLoader owns the content list and reports
 * loading and progress through contentListener, which pushes the list into the pager adapter and
 * refreshes the download state. Page swipes, the navigation buttons and mouse-wheel scrolling all
 * run the same refresh steps: menu, download state, background, file info, hide timer and
 * navigation buttons. When downloads progress, media pages near the current one are rebound after
 * a 200 ms delay through a Handler that holds the activity only weakly.
 */
package com.samsung.android.app.simplesharing.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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

import com.samsung.android.app.simplesharing.BaseActivity;
import com.samsung.android.app.simplesharing.ContentLoader;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.state.ActivityStateHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.content.ContentBase;
import com.samsung.android.app.simplesharing.content.ContentType;
import com.samsung.android.app.simplesharing.content.ContentUtils;
import com.samsung.android.app.simplesharing.detail.page.ContentPageView;
import com.samsung.android.app.simplesharing.detail.page.DetailPageView;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.view.ZoomImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DetailActivity extends BaseActivity {
    /**
     * Visibility flag for the controls, read and written by the page-click listener, hideControls
     * and showControls: 1 means shown, 0 means hidden. It is static, so every instance shares it,
     * and onCreate resets it to 1.
     */
    private static int controlsState = 1;
    private static final String TAG = "DetailActivity";
    /**
     * Lets the anonymous listeners below pass this activity where an Activity is required.
     */
    private Activity activity = this;
    private ActionBar actionBar;
    private DetailPagerAdapter pagerAdapter;
    private ViewPager pager;
    private View downloadLayout;
    private ImageView downloadedIcon;
    private Button downloadButton;
    private TextView fileSizeView;
    private TextView fileNameView;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Five-second countdown whose onFinish hides the controls; it is created lazily and restarted
     * on each interaction.
     */
    private CountDownTimer hideTimer;
    /**
     * Non-null only while the two-second window after opening an item runs; onIconClick refuses to
     * open content again while it is set.
     */
    private CountDownTimer iconClickTimer;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Page to select once remote contents have loaded; it is read from the intent in remote mode,
     * and -1 keeps the current page.
     */
    private int startIndex = 0;
    /**
     * Set while either Ctrl key is down; while it is true, wheel scrolling goes to the zoom view
     * instead of changing pages.
     */
    private boolean ctrlPressed = false;
    private ActivityHandler handler2;
    /**
     * A tap toggles the controls. Hiding cancels the hide timer, and showing restarts it so the
     * controls disappear again after five seconds.
     */
    private PageClickListener pageClickListener = new PageClickListener() {
        @Override
        public void onPageClick() {
            if (1 == controlsState) {
                Logger.debug("mPageClickListener : onPageClick : slide out", TAG);
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                hideControls();
            } else {
                Logger.debug("mPageClickListener : onPageClick : slide in", TAG);
                startHideTimer();
                showControls();
            }

            // Clearing the icon-click timer here lets an item be opened again straight after a
            // plain tap, without waiting out the two seconds.
            if (iconClickTimer != null) {
                iconClickTimer.cancel();
                iconClickTimer = null;
            }

        }

        // Opens the current item when it has a local file, except an S_PLANNER item in the
        // sent-content view. In every other case the tap toggles the controls exactly as
        // onPageClick does. An empty list ignores the tap.
        @Override
        public void onIconClick() {
            int pos = pager.getCurrentItem();

            if (contentLoader.contentList.size() > 0) {
                ContentBase content = getContentList().get(pos);
                Logger.debug("isDownloaded = " + content.hasLocalFile() + ", name = " + content.getFileName(), TAG);

                if (content.hasLocalFile() && (ContentType.S_PLANNER != content.getContentType() || !isViewContentSent())) {
                    // Guards against a double open: a second tap within two seconds finds the
                    // timer set and does nothing.
                    if (iconClickTimer == null) {
                        ContentUtils.openContent(activity, content);
                        startIconClickTimer();
                    }
                } else {
                    if (1 == controlsState) {
                        Logger.debug("mPageClickListener : onPageClick : slide out", TAG);
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        hideControls();
                    } else {
                        Logger.debug("mPageClickListener : onPageClick : slide in", TAG);
                        startHideTimer();
                        showControls();
                    }

                    if (iconClickTimer != null) {
                        iconClickTimer.cancel();
                        iconClickTimer = null;
                    }
                }
            }
        }
    };
    /**
     * Callbacks from the ContentLoader. onContentsLoaded and onProgressChanged go through
     * runOnUiThread before touching the adapter or the views.
     */
    private ContentLoader.Listener contentListener = new ContentLoader.Listener() {

        @Override
        public void onContentsLoaded() {
            Logger.debug("onContentsLoadingFinish", TAG);
            logReceivedContents();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter gets the new list, and the pager then jumps to startIndex
                    // without animation. A startIndex of -1 leaves the pager where it is.
                    pagerAdapter.setContents(getContentList());
                    pagerAdapter.notifyDataSetChanged();
                    if (startIndex >= 0) {
                        pager.setCurrentItem(startIndex, false);
                    }
                }
            });
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadFailed() {
        }

        @Override
        public void onProgressChanged() {
            Logger.debug("onProgressChange", TAG);
            contentLoader.refreshProgress();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing true makes refreshDownloadState also queue rebinding of media pages
                    // whose files may have just arrived.
                    refreshDownloadState(true);
                }
            });

            invalidateOptionsMenu();
        }

        @Override
        public void onCheckDownloaded() {
            Logger.debug("onCheckDownloadedFinish", TAG);
            refreshDownloadState(true);
        }

        @Override
        public void onCancelled() {
        }
    };
    private ContentLoader contentLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, TAG);
        Logger.debug("DetailActivity : onCreate : START", "Performance_SimpleSharing");
        context = this;
        // The loader must be created, initialised with the saved state and given its listener
        // before anything calls getContentList, because that method returns the loader's own list.
        contentLoader = new ContentLoader();
        contentLoader.init(activity, savedInstanceState);
        contentLoader.setListener(contentListener);

        if (!ContentLoader.remoteMode) {
            logReceivedContents();
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        int index = -1;
        if (ContentLoader.remoteMode) {
            // In remote mode the index is applied once the contents are loaded
            startIndex = intent.getIntExtra("remote_share_current_index", -1);
        } else {

            // Local contents are already present, so this index is applied as soon as the adapter
            // is set; -1 leaves the pager on page 0.
            index = intent.getIntExtra("remote_share_current_index", -1);
        }
        setContentView(R.layout.detail_layout);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
        }
        pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setPageMargin(10);

        // Remote mode starts with an empty list that onContentsLoaded later replaces through the
        // adapter.
        if (ContentLoader.remoteMode) {
            contentLoader.contentList = new ArrayList<ContentBase>();
        }
        // The adapter receives the click listener and the sent-content flag, so pages can report
        // taps back to pageClickListener.
        pagerAdapter = new DetailPagerAdapter(activity, getContentList(), pageClickListener, isViewContentSent());
        pager.setAdapter(pagerAdapter);
        if (index >= 0) {
            pager.setCurrentItem(index, false);
        }


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Runs the same refresh sequence as navigatePage so the UI follows swipes as well as
            // button presses.
            @Override
            public void onPageSelected(int arg0) {
                invalidateOptionsMenu();
                refreshDownloadState(false);
                updateBackground();
                updateFileInfo();

                // The hide timer is restarted only while the controls are visible, so swiping with
                // hidden controls keeps them hidden.
                if (actionBar != null && actionBar.isShowing()) {
                    startHideTimer();
                }

                // Prev/next visibility depends on the new position, for example prev is hidden on
                // page 0.
                setNavigationVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        fileSizeView = (TextView) findViewById(R.id.file_size);
        fileNameView = (TextView) findViewById(R.id.file_name);
        prevButton = (ImageButton) findViewById(R.id.prev_button);
        nextButton = (ImageButton) findViewById(R.id.next_button);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigatePage(0);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigatePage(1);
            }
        });

        downloadedIcon = (ImageView) findViewById(R.id.detail_downloaded);

        downloadLayout = (View) findViewById(R.id.download_layout);
        downloadButton = (Button) findViewById(R.id.download_icon);
        downloadButton.setText(R.string.action_download);

        // In the sent-content view the download panel never appears; hideControls and showControls
        // also skip it in that mode.
        downloadLayout.setVisibility(isViewContentSent() ? View.GONE : View.VISIBLE);

        // Resets the shared static flag, since an earlier instance may have left it at 0.
        controlsState = 1;

        refreshDownloadState(true);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a download of the current item only, as a one-element id list together
                // with that item's size.
                int pos = pager.getCurrentItem();

                if (getContentList().size() > 0) {
                    ContentBase content = getContentList().get(pos);
                    ArrayList<Integer> contentIdList = new ArrayList<Integer>();

                    contentIdList.add(content.getContentId());
                    contentLoader.downloadFiles(contentIdList, content.getFileSize(),
                            false, getString(R.string.action_download_file));
                    AnalyticsLogger.sendEvent(AnalyticsLogger.SA_DETAIL_ACTION_DOWNLOAD);
                }
            }
        });

        // isOverFlow is true when there are fewer items than display slots. For example, a 1080 px
        // display with 200 px items gives 6 slots (see countItemsFitting), so 5 items sets the
        // flag and the width works out to 200 × 5 = 1000. The cast applies to itemWith before the
        // multiplication.
        int itemCount = getContentList().size();
        float itemWith = activity.getResources().getDimension(R.dimen.filmstrip_item_width);
        boolean isOverFlow = itemCount < countItemsFitting(itemWith);
        if (isOverFlow) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.width = (int) itemWith * itemCount;
        }

        updateBackground();
        updateFileInfo();

        setNavigationVisibility(View.VISIBLE);

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom);
        if (slideUpAnimation != null) {
            // The slide-up animation keeps the panel visible at both its start and its end.
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    Logger.debug("mSlideUpAnim : onAnimationEnd", TAG);
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(final Animation animation) {
                    Logger.debug("mSlideUpAnim : onAnimationStart", TAG);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_from_top);
        if (slideDownAnimation != null) {
            // During the slide-down the panel stays visible and becomes GONE only at the end, so
            // it is not removed before the slide plays.
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    Logger.debug("mSlideDownAnim : onAnimationEnd", TAG);
                    downloadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(final Animation animation) {
                    Logger.debug("mSlideDownAnim : onAnimationStart", TAG);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Starts the first auto-hide countdown, so the controls vanish five seconds after opening
        // unless the user interacts.
        startHideTimer();

        // The handler holds the activity weakly, so delayed view-update messages do not keep a
        // destroyed activity alive.
        handler2 = new ActivityHandler(this);

        Logger.debug("DetailActivity : onCreate : END", "Performance_SimpleSharing");
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("Configuration changed", TAG);
        // On either orientation the window is made translucent again, zoom is switched off on the
        // first zoom_thumb view found, and the adapter is told to refresh its pages.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            DisplayUtils.setWindowTranslucent(getWindow(), true);
            final ZoomImageView zoomImageView = (ZoomImageView) findViewById(R.id.zoom_thumb);
            if (zoomImageView != null) {
                zoomImageView.setZoomEnabled(false);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In the sent-content view nothing is inflated, so the report action is not offered there.
        if (!isViewContentSent()) {
            MenuInflater inflator = getMenuInflater();
            inflator.inflate(R.menu.detail_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Logger.debug("onMenuOpened", TAG);
        // The timer is cancelled and nulled while a menu is open so the controls do not hide
        // behind it; the next startHideTimer builds a new one.
        cancelHideTimer();
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Returns false for an empty list; otherwise it reports whether the item at the pager's
     * current position has a local file.
     */
    public boolean isCurrentDownloaded() {
        boolean isDownloaded = false;
        int pos = pager.getCurrentItem();

        if (getContentList().size() > 0) {
            ContentBase content = getContentList().get(pos);
            isDownloaded = content.hasLocalFile();
        }
        return isDownloaded;
    }

    /**
     * With contents, the download panel gets its background; with none, the action bar is made
     * transparent. Nothing here undoes either change.
     */
    private void updateBackground() {
        if (getContentList().size() > 0) {
            downloadLayout.setBackgroundResource(R.drawable.download_bg);
        } else {
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    /**
     * With an empty list the name and size views keep whatever text they already had.
     */
    private void updateFileInfo() {
        int pos = pager.getCurrentItem();

        if (getContentList().size() > 0) {
            ContentBase contents = getContentList().get(pos);
            fileNameView.setText(contents.getFileName());
            fileSizeView.setText(ContentUtils.formatFileSize(contents));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader resumes before the adapter refresh so the rebuilt pages see the loader's
        // current state.
        contentLoader.resume();
        pagerAdapter.notifyDataSetChanged();
        AnalyticsLogger.sendScreen(AnalyticsLogger.SA_DETAIL_SCREEN);
    }

    /**
     * A repeated call cancels the running countdown and starts a full five seconds again. For
     * example, a tap three seconds in pushes hiding to eight seconds after the first start. onTick
     * only logs.
     */
    private void startHideTimer() {
        long millisInFuture = 5000;
        long countDownInterval = 1000;

        if (hideTimer == null) {
            hideTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                public void onTick(long millisUntilFinished) {
                    Logger.debug("CountDownTimer : onTick : countdown : " + (millisUntilFinished / 1000) + " sec", TAG);
                }

                public void onFinish() {
                    Logger.debug("CountDownTimer : onFinish : countdown end", TAG);
                    hideControls();
                }

            };
        }

        hideTimer.cancel();
        Logger.debug("startTimer : START", TAG);
        hideTimer.start();
    }

    /**
     * Unlike startHideTimer, this discards the timer object itself.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            Logger.debug("cancelTimer ", TAG);
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * onFinish nulls the field, and that null is what lets onIconClick open content again.
     */
    private void startIconClickTimer() {
        long millisInFuture = 2000;
        long countDownInterval = 1000;

        if (iconClickTimer == null) {
            iconClickTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                public void onTick(long millisUntilFinished) {
                    Logger.debug("CountDownTimer mIconClickTimer : onTick : countdown : "
                            + (millisUntilFinished / 1000) + " sec", TAG);
                }

                public void onFinish() {
                    Logger.debug("CountDownTimer mIconClickTimer : onFinish : countdown end", TAG);
                    iconClickTimer = null;
                }

            };
        }

        iconClickTimer.cancel();
        Logger.debug("startTimer mIconClickTimer : START", TAG);
        iconClickTimer.start();
    }

    /**
     * Returns the display width divided by the item width, rounded up. For example, 1080 / 200
     * gives 5 with a remainder, so 6; 1000 / 200 divides exactly, so 5.
     */
    private int countItemsFitting(float itemWidth) {
        int count = 0;
        float width = DisplayUtils.getDisplaySize(activity).x;

        count = (int) (width / itemWidth);
        if (width > count * itemWidth) {
            count++;
        }
        return count;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and the report item opens a confirmation dialog; other items
        // go to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.detail_action_report:
                showReportDialog();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Only the positive button calls sendReport; Cancel, the back key and outside touches just
     * dismiss the dialog.
     */
    private void showReportDialog() {
        Dialog mReportDialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(R.string.report_popup_body);
        dialogBuilder.setPositiveButton(R.string.action_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendReport();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        mReportDialog = dialogBuilder.create();
        mReportDialog.show();
    }

    /**
     * Builds an ACTION_SENDTO mailto intent. The body is the report text, a blank line, then the
     * current item's remote URI, or nothing when the list is empty.
     */
    public void sendReport() {
        StringBuffer sb = new StringBuffer(getString(R.string.contents_report) + "\n\n");
        String uri = "copyright-report@mail.example";
        int pos = pager.getCurrentItem();

        sb.append((getContentList().size() > 0) ? getContentList().get(pos).getRemoteUri()
                : "");
        Uri u = Uri.parse("mailto:" + uri);
        Intent intent = new Intent(Intent.ACTION_SENDTO, u);

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_report));
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        startActivity(intent);
        AnalyticsLogger.sendEvent(AnalyticsLogger.SA_DETAIL_ACTION_REPORT);
    }

    /**
     * The downloaded icon shows only when the current item has a local file and the action bar is
     * showing, and never in the sent-content view. The download button is disabled when downloads
     * are disabled but is never re-enabled here. isNeedUpdate is true from onCreate and the loader
     * callbacks, and page changes pass false.
     */
    private void refreshDownloadState(boolean isNeedUpdate) {
        boolean isDownloaded = isCurrentDownloaded();
        if (!isViewContentSent()) {
            downloadedIcon.setVisibility(isDownloaded && actionBar.isShowing() ? View.VISIBLE
                    : View.GONE);
        }

        if (ContentLoader.disableDownload) {
            downloadButton.setEnabled(false);
        }

        if (!getContentList().isEmpty() && isNeedUpdate) {
            scheduleViewUpdates();
        }
    }

    /**
     * The flag drops to 0 first, so a later tap or showControls sees the controls as hidden. The
     * panel's GONE state is set by the slide-down listener when the animation ends.
     */
    private void hideControls() {
        controlsState = 0;
        if (!isViewContentSent() && downloadLayout != null) {
            downloadLayout.startAnimation(slideDownAnimation);
        }

        if (actionBar != null) {
            actionBar.hide();
        }

        if (downloadedIcon != null) {
            downloadedIcon.setVisibility(View.GONE);
        }

        setNavigationVisibility(View.GONE);
    }

    /**
     * The slide-up plays only when the controls were hidden. That test must run before
     * controlsState is set to 1 below.
     */
    private void showControls() {
        if (!isViewContentSent() && downloadLayout != null) {
            downloadLayout.setVisibility(View.VISIBLE);

            if (controlsState != 1) {
                downloadLayout.startAnimation(slideUpAnimation);
            }
        }

        controlsState = 1;

        if (actionBar != null) {
            actionBar.show();
        }

        setNavigationVisibility(View.VISIBLE);

        // The downloaded icon is re-evaluated for the current item because hideControls cleared
        // it.
        int pos = pager.getCurrentItem();
        if (!getContentList().isEmpty()) {
            ContentBase content = getContentList().get(pos);
            if (downloadedIcon != null) {
                if (content != null && !isViewContentSent()) {
                    boolean isDownloaded = content.hasLocalFile();
                    downloadedIcon.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * The buttons appear only on large screens with navigation enabled. The first page always
     * hides prev and the last page always hides next, whatever visibility is requested. For
     * example, with 3 items at position 0, prev is GONE and next takes the requested value; with
     * one item both are GONE.
     */
    private void setNavigationVisibility(int visibility) {
        if (pager == null || prevButton == null || nextButton == null) {
            Logger.debug("setNavigationLayoutVisibility return", TAG);
            return;
        }
        if (ActivityStateHelper.isLargeScreen() && ActivityStateHelper.isNavigationEnabled()) {
            int pos = pager.getCurrentItem();

            Logger.debug("setNavigationLayoutVisibility " + visibility + "pos = " + pos, TAG);

            if (pos == 0) {
                prevButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(visibility);
            }

            if (pos == getContentList().size() - 1) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(visibility);
            }
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    // direction: 0 moves to the previous page, 1 to the next one
    private void navigatePage(int direction) {

        if (pager == null) {
            Logger.debug("setNavigationLayoutVisibility return", TAG);
            return;
        }

        // The position is clamped at the ends: direction 0 on page 0 or direction 1 on the last
        // page leaves it unchanged, and any other direction value never moves it. The refresh
        // steps below still run in those cases.
        int pos = pager.getCurrentItem();

        if (direction == 0 && pos != 0) {
            pos--;
        } else if (direction == 1 && pos != getContentList().size() - 1) {
            pos++;
        }

        pager.setCurrentItem(pos, false);
        invalidateOptionsMenu();
        refreshDownloadState(false);
        updateBackground();
        updateFileInfo();

        // Like onPageSelected, the hide timer restarts only while the controls are showing.
        if (actionBar != null && actionBar.isShowing()) {
            startHideTimer();
        }

        setNavigationVisibility(View.VISIBLE);
    }

    private void logReceivedContents() {
        Logger.debug("======================= Detail : Received Content : start =======================", TAG);
        for (ContentBase contentItem : getContentList()) {
            Logger.verbose("type = [ " + contentItem + " ], fileName = [ "
                    + contentItem.getFileName() + ", url = [ "
                    + contentItem.getThumbnailUri() + " ]",
                    TAG);
        }
        Logger.debug("============================= Received Content : end =============================", TAG);
    }

    /**
     * Compares the loader's viewAction with one fixed intent action, ignoring case. A match
     * switches the screen to the sent-content view, which has no download panel, no menu and no
     * downloaded icon.
     */
    private boolean isViewContentSent() {
        return "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT".equalsIgnoreCase(contentLoader.viewAction);
    }

    @Override
    protected void onDestroy() {
        // Stops both countdowns so their onFinish cannot touch views after the activity is
        // destroyed.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (iconClickTimer != null) {
            iconClickTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentLoader.start();

        // Pages are tagged with their position, which is how findViewWithTag finds the current
        // page's view.
        View childView = pager.findViewWithTag(pager.getCurrentItem());
        if ((null != childView) && (childView instanceof DetailPageView)) {
            ((DetailPageView) childView).refresh();
        }

        showControls();
        // Registered under TAG and removed in onStop, so the callback that refreshes the page and
        // shows the controls lives only between start and stop.
        ActivityStateHelper.register(TAG, new ActivityStateHelper.ActivityStateCallback() {
            @Override
            public void onStateChanged() {
                View childView = pager.findViewWithTag(pager.getCurrentItem());
                if ((null != childView) && (childView instanceof DetailPageView)) {
                    ((DetailPageView) childView).refresh();
                }

                showControls();
            }
        });
    }

    @Override
    protected void onStop() {
        contentLoader.stop();
        ActivityStateHelper.unregister(TAG);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the loader's state so that onCreate can pass it back through contentLoader.init
        // after recreation.
        contentLoader.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * A positive vertical wheel value goes to the previous page and a negative one to the next
     * page; with Ctrl held the event goes to the zoom view. Scroll events always report handled,
     * and all other events go to the superclass.
     */
    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        boolean handled = true;
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            if (!ctrlPressed) {
                final float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (value > 0.0f) {
                    navigatePage(0);
                } else if (value < 0.0f) {
                    navigatePage(1);
                }
            } else {
                forwardMotionEvent(event);
            }
        } else {
            return super.onGenericMotionEvent(event);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean handled = true;

        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        switch (keyCode) {
            // Ctrl key events are consumed here and never reach the superclass. Any action other
            // than ACTION_DOWN clears the flag.
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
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
     * Looks up the zoom_thumb view inside the current page and hands it the event; the event is
     * dropped when either view is missing.
     */
    private void forwardMotionEvent(final MotionEvent event) {
        View childView = pager.findViewWithTag(pager.getCurrentItem());
        if ((null != childView) && (childView instanceof DetailPageView)) {
            ZoomImageView zoomImageView = ((ZoomImageView) childView.findViewById(R.id.zoom_thumb));

            if (zoomImageView != null) {
                zoomImageView.handleTouch(event);
            }
        }
    }

    private ArrayList<ContentBase> getContentList() {
        return contentLoader.contentList;
    }

    /**
     * Visits the pages the pager keeps alive around the current one. For example, current 5 with a
     * limit of 1 and 10 items gives 4..6, and current 0 gives 0..1. Video, audio, voice-recorder
     * and GIF pages that have a local file but are not yet loaded get a message carrying their
     * index, delivered after 200 ms.
     */
    private void scheduleViewUpdates() {
        final int currentPos = pager.getCurrentItem();
        final int offset = pager.getOffscreenPageLimit();
        final int start = Math.max(0, currentPos - offset);
        final int end = Math.min((getContentList().size() - 1), currentPos + offset);
        for (int i = start; i <= end; i++) {
            ContentBase contentItem = getContentList().get(i);
            ContentPageView pageView = (ContentPageView) pager.findViewWithTag(i);
            Logger.info("Child : " + pageView, TAG);
            if ((null != pageView) && (contentItem.hasLocalFile()) && !pageView.isLoaded()) {
                ContentType contentType = contentItem.getContentType();
                if (ContentType.VIDEO == contentType || ContentType.AUDIO == contentType
                        || ContentType.VOICE_RECORDER == contentType || ContentType.GIF == contentType) {
                    Logger.debug("Manually updating the necessary views", TAG);
                    final Message msg = new Message();
                    msg.arg1 = i;
                    handler2.sendMessageDelayed(msg, 200);
                }
            } else {
                Logger.debug("No need to update already data downloaded", TAG);
            }
        }
    }

    /**
     * Runs when a scheduled message arrives and checks the same conditions again, because the page
     * view or its loaded state may have changed during the 200 ms. It then binds the item to the
     * page and redraws it.
     */
    private void handleViewUpdate(final Message msg) {
        int index = msg.arg1;
        final ContentBase contentItem = getContentList().get(index);
        final ContentPageView pageView = (ContentPageView) pager.findViewWithTag(index);
        Logger.info("Child : " + pageView, TAG);
        if ((null != pageView) && (contentItem.hasLocalFile()) && !pageView.isLoaded()) {
            ContentType contentType = contentItem.getContentType();
            if (ContentType.VIDEO == contentType || ContentType.AUDIO == contentType
                    || ContentType.VOICE_RECORDER == contentType || ContentType.GIF == contentType) {
                Logger.debug("Manually updating the necessary views", TAG);
                pageView.setContent(contentItem);
                pageView.invalidate();
            }
        } else {
            Logger.debug("No need to update already data downloaded", TAG);
        }
    }

    static class ActivityHandler extends Handler {
        private final WeakReference<DetailActivity> activityRef;

        ActivityHandler(final DetailActivity detailActivity) {
            activityRef = new WeakReference<DetailActivity>(detailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            DetailActivity detActivity = activityRef.get();
            if (detActivity != null) {
                detActivity.handleViewUpdate(msg);
            }
        }
    }

    /**
     * Implemented by pageClickListener and passed to DetailPagerAdapter, so page taps and icon
     * taps reach the activity.
     */
    public interface PageClickListener {
        void onPageClick();

        void onIconClick();
    }
}
