/*
 * Shows one picked item full screen, picking an image, document or audio detail view from the
 * "current_view" extra, and hides the action bar automatically. The PickerData from the intent
 * fills the name and size labels, and the page click listener is passed to the detail view it
 * builds. A five-second CountDownTimer hides the bar when it finishes. Each page click either
 * cancels the timer and hides the bar, or shows the bar and restarts the timer; slideState records
 * which state the bar is in. The activity finishes when the intent has no PickerData or the view
 * type is unknown, and onDestroy cancels the timer.
 */
package com.samsung.android.app.simplesharing.contentpicker.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contentpicker.model.PickerData;
import com.samsung.android.app.simplesharing.util.FileSizeFormatter;

public class DetailPickerActivity extends Activity {
	private static final String TAG = DetailPickerActivity.class.getSimpleName();

	private static final int STATE_SLIDE_IN = 1;
	private static final int STATE_SLIDE_OUT = 0;
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate sets it back to
	 * STATE_SLIDE_IN because the bar starts out visible.
	 */
	private static int slideState = STATE_SLIDE_IN;
	private CountDownTimer hideTimer;
	private ActionBar actionBar;
	private Context context;
	private TextView fileNameView;
	private TextView fileSizeView;
	private View contentView;

	public interface PageClickListener {
		public void onPageClick();
	}

	/**
	 * A click while the bar is shown cancels the pending hide and hides the bar at once; a click
	 * while it is hidden shows it and starts a new five-second countdown.
	 */
	private PageClickListener pageClickListener = new PageClickListener() {

		@Override
		public void onPageClick() {
			if (STATE_SLIDE_IN == slideState) {
				Logger.log("mPageClickListener : onPageClick : slide out", TAG);
				if (hideTimer != null) {
					hideTimer.cancel();
				}
				hideActionBar();
			} else {
				Logger.log("mPageClickListener : onPageClick : slide in", TAG);
				startTimer();
				showActionBar();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getActionBar();
		setupActionBar();

		context = this;
		Intent data = getIntent();
		// Defaults to 0 when the extra is absent, which createDetailView maps to the image view.
		int type = data.getIntExtra("current_view", 0);
		PickerData pickerData = data.getParcelableExtra("extra_picker_data");
		Logger.log("Data = " + pickerData + " Type = " + type, TAG);
		if (pickerData == null) {
			finish();
		} else {
			fileNameView = (TextView)findViewById(R.id.file_name);
			fileSizeView = (TextView)findViewById(R.id.file_size);
			findViewById(R.id.detail_downloaded).setVisibility(View.GONE);
			fileSizeView.setText(FileSizeFormatter.format(pickerData.getSize(), -1L));
			fileNameView.setText(pickerData.getDisplayName());

			contentView = createDetailView(type, pickerData);
			if (contentView != null) {
				setContentView(contentView);
			} else {
				finish();
			}

			// The bar is visible at this point, and the timer hides it five seconds later unless a
			// page click comes first.
			slideState = STATE_SLIDE_IN;
			startTimer();
		}
	}

	private void setupActionBar() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
        }
	}

	private void hideActionBar() {
		slideState = STATE_SLIDE_OUT;
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	private void showActionBar() {
		slideState = STATE_SLIDE_IN;
		if (actionBar != null) {
			actionBar.show();
		}
	}

	/**
	 * The timer is built on first use and reused after that; it runs for 5000 ms with 1000 ms
	 * ticks that only log, and onFinish hides the bar and sets slideState to out.
	 */
	private void startTimer() {
	    // Cancels the timer if it is already started and starts a new one.
		if (hideTimer == null) {
			hideTimer = new CountDownTimer(5000L, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					Logger.log("CountDownTimer : onTick : countdown : " + millisUntilFinished / 1000L
					        + " sec", TAG);
				}

				@Override
				public void onFinish() {
					Logger.log("CountDownTimer : onFinish : countdown end", TAG);
					hideActionBar();
				}
			};
		}
		hideTimer.cancel();
		Logger.log("startTimer : START", TAG);
		hideTimer.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log("onDestroy ()   ", TAG);
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 0 gives an image view, 1 a document view and 2 an audio view; any other value returns null,
	 * and onCreate then finishes the activity.
	 */
	private View createDetailView(int viewType, PickerData pickerData) {
		DetailView view = null;
		switch (viewType) {
		case 0:
			view = new ImageDetailView(this, pickerData, pageClickListener);
			break;
		case 1:
			view = new DocumentDetailView(this, pickerData, pageClickListener);
			break;
		case 2:
			view = new AudioDetailView(this, pickerData, pageClickListener);
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * Each time the activity comes back to the foreground, the detail view's external-app flag is
	 * cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((DetailView)contentView).setExternalAppOpened(false);
	}
}
