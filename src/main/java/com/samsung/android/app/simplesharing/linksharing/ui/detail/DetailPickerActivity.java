/*
 * Shows one shared item full screen, with an action bar and status bar that hide themselves.
 * onCreate builds a ContentItem from the intent's ContentData, picks a page view by content type,
 * and starts a five-second hide timer. Taps on the page go through mPageClickListener into
 * togglePageState, which flips chromeState and restarts or cancels the hide timer. A page click on
 * an item whose isDownloaded() is true requests a download and arms a two-second cooldown, so
 * repeated clicks in that window send no further requests. Both timers are cancelled in onDestroy.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.AudioPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ContentPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.DetailPageListener;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GenericPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GifPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ImagePageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.VideoPageView;

public class DetailPickerActivity extends AppCompatActivity {

    private static final String logTag = DetailPickerActivity.class.getSimpleName();

    // Overlay state constants
    private static final int CHROME_STATE_VISIBLE = 1;
    private static final int CHROME_STATE_INVISIBLE = 0;

    /**
     * Static, so the value is shared by every instance of this activity; onCreate resets it to
     * visible before starting the hide timer, and afterwards only hideChrome and showChrome change
     * it.
     */
    private static int chromeState = CHROME_STATE_VISIBLE;

    private Context context;
    private ActionBar actionBar;

    /**
     * Receives events from the page view; onPageTap and the View click listener set in
     * createPageView both lead to togglePageState.
     */
    private DetailPageListener mPageClickListener = new DetailPageListener() {
        @Override
        public void onPageTap() {
            togglePageState();
        }

        @Override
        public void onPageClick() {
            // While cooldownTimer is non-null a click is ignored, so three clicks within 2 s give
            // one requestDownload call; the timer's onFinish clears the field and reopens the
            // gate.
            if (itemData.isDownloaded()) {
                if (cooldownTimer == null) {
                    ContentUtils.requestDownload(context, itemData, ImageExecutors.getInstance().getExecutor());
                    startCooldownTimer();
                }
            } else {
                // Any other click toggles the chrome and drops a pending cooldown, so the next
                // click that qualifies for a download is not blocked.
                togglePageState();
                if (cooldownTimer != null) {
                    cooldownTimer.cancel();
                    cooldownTimer = null;
                }
            }
        }
    };

    private ContentItem itemData;

    /**
     * If the chrome is visible, cancel the pending auto-hide and hide now; if hidden, show it and
     * restart the 5 s countdown so the bars hide again unless the user taps first.
     */
    private void togglePageState() {
        if (CHROME_STATE_VISIBLE == chromeState) {
            Logger.debug("mPageClickListener : onPageClick : slide out", logTag);
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            hideChrome();
        } else {
            Logger.debug("mPageClickListener : onPageClick : slide in", logTag);
            startHideTimer();
            showChrome();
        }
    }

    private CountDownTimer hideTimer;

    private CountDownTimer cooldownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = DetailPickerActivity.this;
        actionBar = getSupportActionBar();
        setupActionBar();

        // Without picker data nothing can be shown, so the activity closes before any view or
        // timer is set up.
        ContentData data = getIntent().getParcelableExtra("extra_picker_data");
        if (data == null) {
            finish();
            return;
        }
        itemData = new ContentItem(context, data);

        TextView fileNameView = (TextView) findViewById(R.id.file_name);
        TextView fileSizeView = (TextView) findViewById(R.id.file_size);
        View fileDownloadedView = findViewById(R.id.detail_downloaded);

        fileDownloadedView.setVisibility(View.GONE);
        fileSizeView.setText(ResourceUtil.formatFileSize(this, itemData.getFileSize(), -1));
        fileNameView.setText(itemData.getFileName());

        View contentView = createPageView();
        setContentView(contentView);

        boolean isLightStatusBar = getResources().getBoolean(R.bool.light_status_bar);
        // Replaces all system UI flags with either the light-status-bar flag alone or none, as
        // chosen by the resource boolean.
        getWindow().getDecorView().setSystemUiVisibility(isLightStatusBar ?
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        chromeState = CHROME_STATE_VISIBLE;
        startHideTimer();
    }

    private void setupActionBar() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle((CharSequence) null);
        }
    }

    /**
     * Enters full screen before hiding the action bar; the null check covers themes that provide
     * no support action bar.
     */
    private void hideChrome() {
        DisplayUtils.enterFullScreen(DetailPickerActivity.this.getWindow());
        chromeState = CHROME_STATE_INVISIBLE;
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Applies the same light-status-bar resource that onCreate reads, then marks the chrome
     * visible and shows the action bar.
     */
    private void showChrome() {
        boolean isLightStatusBar = getResources().getBoolean(R.bool.light_status_bar);
        DisplayUtils.setStatusBarLight(DetailPickerActivity.this.getWindow(), isLightStatusBar);
        chromeState = CHROME_STATE_VISIBLE;
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * The timer is created once and reused; cancel followed by start restarts the full 5000 ms
     * countdown (the 1000 ms ticks do nothing), so a call with 3 s left pushes the hide back to 5
     * s.
     */
    private void startHideTimer() {
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    hideChrome();
                }

            };
        }
        hideTimer.cancel();
        hideTimer.start();
    }

    /**
     * The 2000 ms cooldown sets its own field to null when it finishes, which is the signal
     * onPageClick checks; a new timer is built for the next cooldown.
     */
    private void startCooldownTimer() {
        if (cooldownTimer == null) {
            cooldownTimer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cooldownTimer = null;
                }
            };
        }
        cooldownTimer.cancel();
        cooldownTimer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The action bar's up arrow closes this activity and reports the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        Logger.debug("onDestroy ()   ", logTag);
        // Cancelling both timers keeps their onFinish from running after destruction, where
        // hideChrome would act on a finished activity's window.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        super.onDestroy();
    }

    private View createPageView() {
        ContentPageView contentPageView;
        // Content type selects the page class; any type other than video, image, GIF and audio
        // falls back to GenericPageView.
        switch (itemData.getContentType()) {
            case VIDEO:
                contentPageView = new VideoPageView(context, true);
                break;
            case IMAGE:
                contentPageView = new ImagePageView(context);
                break;
            case GIF:
                Logger.debug("Enter to GIF Viewer " + itemData.getFilePath(), logTag);
                contentPageView = new GifPageView(context);
                break;
            case AUDIO:
                contentPageView = new AudioPageView(context);
                contentPageView.setBackgroundColor(context.getResources().getColor(R.color.music_bg));
                break;
            default:
                contentPageView = new GenericPageView(context);
                break;
        }
        contentPageView.setOnPageClickListener(mPageClickListener);
        contentPageView.setContent(itemData);
        // A plain view click only ever calls onPageTap, so it toggles the chrome and never starts
        // a download.
        contentPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("viewGroup is clicked", logTag);
                if (mPageClickListener != null) {
                    mPageClickListener.onPageTap();
                }
            }
        });
        // Taps on the page play no click sound, and the file name serves as the accessibility
        // description.
        contentPageView.setSoundEffectsEnabled(false);
        contentPageView.setContentDescription(itemData.getFileName());
        return contentPageView;
    }
}
