/*
 * Counts down the share code's remaining time on the layout's pincode text, updating it each
 * interval, then marks the code expired and shows the refresh button.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.os.CountDownTimer;
import android.view.View;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.util.TimeUtils;

/** The code's remaining time; when it runs out the code reads expired and can be renewed. */
public class ExpiryCountDownTimer extends CountDownTimer {
    private final SharePanelUploadedLayout layout;

    public ExpiryCountDownTimer(SharePanelUploadedLayout layout, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.layout = layout;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stored on the layout as well as shown, because sharing the link appends this same text
        // after the code.
        layout.expireTimeText = TimeUtils.getExpireTimeText(millisUntilFinished);
        layout.pinCodeTextView.setText(layout.shareCode + layout.expireTimeText);
    }

    @Override
    public void onFinish() {
        // The expired text replaces the code, and the content description is set to match so that
        // screen readers announce the expiry too.
        layout.pinCodeTextView.setText(R.string.code_expired);
        layout.pinCodeTextView.setContentDescription(layout.resources.getString(R.string.code_expired));
        layout.setPinCodeRefreshBtnVisibility(View.VISIBLE);
    }
}
