/*
 * Shows one picked content item full screen and lets taps toggle the action bar. The item arrives
 * as a ContentData parcelable in the "extra_picker_data" extra; createContentView picks a detail
 * view by content type and wires pageClickListener into it. hideActionBar and showActionBar flip
 * the shared actionBarState between 0 and 1, and each show restarts a five-second countdown that
 * hides the bar again. Icon taps on a downloaded item launch it through ContentHelper, guarded by
 * a two-second timer against repeat launches; on other items they toggle the bar like a page tap.
 * onDestroy cancels both timers.
 */
package com.samsung.android.app.simplesharing.linksharing.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.content.ContentHelper;
import com.samsung.android.app.simplesharing.linksharing.detail.view.AudioDetailView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.FallbackDetailView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.GifDetailView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.DetailPageView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.VideoDetailView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.BaseDetailView;
import com.samsung.android.app.simplesharing.linksharing.detail.view.OnPageClickListener;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;

/**
 * Detail Viewer for Content Picker
 */
public class DetailPickerActivity extends Activity {

    private static final String logTag = DetailPickerActivity.class.getSimpleName();

    private Context activityContext;

    private ContentItem contentItem;

    /**
     * 1 means the bar is shown and 0 means hidden; both listener methods read it to decide which
     * way to toggle. It is static, so it is shared by every instance of this activity, which is
     * why onCreate resets it.
     */
    private static int actionBarState = 1;
    /**
     * Non-null while the two-second launch guard runs; onIconClick launches only when it is null.
     */
    private CountDownTimer iconClickTimer;
    /**
     * Created on first use and then restarted rather than rebuilt; when it finishes it hides the
     * bar.
     */
    private CountDownTimer autoHideTimer;
    private ActionBar actionBar;

    /**
     * Given to the detail view and also called from the view's plain click listener, so both
     * routes toggle the bar the same way.
     */
    private OnPageClickListener pageClickListener = new OnPageClickListener() {

        @Override
        public void onPageClick() {

            if (1 == actionBarState) { // slide out
                AppLog.info("mPageClickListener : onPageClick : slide out", logTag);

                // Stops a pending countdown, because the bar is being hidden now and the timer
                // only matters while it is visible.
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                }

                hideActionBar();

            } else { // slide in
                AppLog.info("mPageClickListener : onPageClick : slide in", logTag);

                // Restarting the countdown on every show makes the bar vanish 5 seconds after it
                // last appeared.
                startAutoHideTimer();

                showActionBar();
            }
        }

        @Override
        public void onIconClick() {

            // Downloaded items launch at most once per guard window. Example: taps at 0 s and 1 s
            // launch once; a tap at 2.5 s launches again, because onFinish has set the timer back
            // to null.
            if (contentItem.isDownloaded()) {

                if (iconClickTimer == null) {
                    ContentHelper.launch(activityContext, contentItem);
                    startIconClickTimer();
                }
            } else {
                // A tap on an item that is not downloaded toggles the bar exactly as a page tap
                // does.
                if (1 == actionBarState) { // slide out
                    AppLog.info("mPageClickListener : onPageClick : slide out", logTag);

                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                    }

                    hideActionBar();

                } else { // slide in
                    AppLog.info("mPageClickListener : onPageClick : slide in", logTag);

                    startAutoHideTimer();

                    showActionBar();
                }
                // Clears any running guard so that a later tap is not held back by an old
                // countdown.
                if (iconClickTimer != null) {
                    iconClickTimer.cancel();
                    iconClickTimer = null;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityContext = this;
        actionBar = getActionBar();
        setupActionBar();

        final ContentData contentData = getIntent().getParcelableExtra("extra_picker_data");

        // Without the parcelable there is nothing to display, so the activity closes at once.
        if (null == contentData) {
            finish();

        } else {

            // Every later step reads contentItem, including createContentView, so it has to be
            // built first.
            contentItem = new ContentItem(activityContext, contentData);

            TextView fileName = (TextView) findViewById(R.id.file_name);
            TextView fileSizeView = (TextView) findViewById(R.id.file_size);
            findViewById(R.id.detail_downloaded).setVisibility(View.GONE);

            fileSizeView.setText(FileSizeFormatter.formatSize(contentItem.getFileSize(), -1L));
            fileName.setText(contentItem.getFileName());

            setContentView(createContentView());

            // Resets the static state, since a previous instance may have left it at 0. Then it
            // starts the first auto-hide countdown so the bar shown on entry hides on its own.
            actionBarState = 1;
            startAutoHideTimer();
        }

    }

    /**
     * getActionBar can return null when the theme has no action bar. Every method that touches the
     * bar checks for that.
     */
    private void setupActionBar() {

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
        }
    }

    private void hideActionBar() {

        // The state changes even when there is no action bar, so taps still alternate between the
        // two branches.
        actionBarState = 0;
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    private void showActionBar() {

        actionBarState = 1;

        if (null != actionBar) {
            actionBar.show();
        }
    }

    /**
     * cancel followed by start always restarts from the full 5000 ms. Example: a show 3 s into the
     * countdown starts it again at 5 s instead of letting it fire 2 s later. Ticks every 1000 ms
     * only log.
     */
    private void startAutoHideTimer() {

        if (autoHideTimer == null) {

            autoHideTimer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    AppLog.info("CountDownTimer : onTick : countdown : " + millisUntilFinished / 1000 + " sec", logTag);
                }

                @Override
                public void onFinish() {

                    AppLog.info("CountDownTimer : onFinish : countdown end", logTag);
                    hideActionBar();
                }
            };
        }

        autoHideTimer.cancel();
        AppLog.info("startTimer : START", logTag);
        autoHideTimer.start();
    }

    /**
     * Starts the two-second launch guard; a new timer object is built whenever the field is null.
     */
    private void startIconClickTimer() {

        if (iconClickTimer == null) {

            iconClickTimer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    AppLog.info("CountDownTimer mIconClickTimer : onTick : countdown : " + millisUntilFinished / 1000 + " sec", logTag);
                }

                @Override
                public void onFinish() {

                    AppLog.info("CountDownTimer mIconClickTimer : onFinish : countdown end", logTag);
                    // Setting the field back to null is what lets onIconClick launch again.
                    iconClickTimer = null;
                }
            };
        }

        iconClickTimer.cancel();
        AppLog.info("startTimer mIconClickTimer : START", logTag);
        iconClickTimer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow turned on in setupActionBar closes this viewer.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {

        AppLog.info("onDestroy ()   ", logTag);

        // Cancelling here keeps onFinish from calling hideActionBar after the activity is gone.
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }

        if (iconClickTimer != null) {
            iconClickTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Maps the item's content type to a detail view: VIDEO, IMAGE, GIF and AUDIO each get their
     * own view, AUDIO with the music background color, and any other type gets FallbackDetailView.
     * Each branch assigns detailPageView, so the later calls always have a view.
     */
    private View createContentView() {

        BaseDetailView detailPageView;

        switch (contentItem.getContentType()) {

            case VIDEO:
                detailPageView = new VideoDetailView(activityContext, true);
                break;
            case IMAGE:
                detailPageView = new DetailPageView(activityContext);
                break;
            case GIF:
                AppLog.info("Enter to GIF Viewer " + contentItem.getFilePath(), logTag);
                detailPageView = new GifDetailView(activityContext);
                break;

            case AUDIO:
                detailPageView = new AudioDetailView(activityContext);
                detailPageView.setBackgroundColor(activityContext.getResources().getColor(
                        R.color.music_bg));
                break;
            default:
                detailPageView = new FallbackDetailView(activityContext);
                break;
        }

        detailPageView.setOnPageClickListener(pageClickListener);
        detailPageView.setContent(contentItem);

        // Taps on the view itself go through the same onPageClick as taps reported by the view's
        // own listener.
        detailPageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AppLog.debug("viewGroup is clicked", logTag);
                if (pageClickListener != null) {
                    pageClickListener.onPageClick();
                }

            }

        });

        // Turns off the click sound and uses the file name as the accessibility description.
        detailPageView.setSoundEffectsEnabled(false);
        detailPageView.setContentDescription(contentItem.getFileName());

        return detailPageView;
    }

}
