/*
 * Shows a full-screen preview of one picked item in a photo, audio or document layout chosen by an
 * intent extra. The action bar is replaced by a custom clickable image, made transparent, and
 * tracked through the static barState flag whenever hideActionBar or showActionBar run. A
 * countdown timer is restarted on creation and cancelled on destroy. The shared PickerListener is
 * handed to whichever layout is built.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.util.DebugLog;

public class DetailPickerActivity extends Activity {
    
    static final String tag = DetailPickerActivity.class.getSimpleName();
    /**
     * 1 while the action bar is shown, 0 while it is hidden
     */
    static int barState = 1;
    /**
     * One listener instance is created per activity and passed to the layout built in
     * createPickerView.
     */
    private PickerListener pickerListener = new PickerListenerImpl(this);
    private ActionBar actionBar;
    /**
     * Created lazily in startTimer and reused, so only one countdown exists per activity.
     */
    CountDownTimer hideTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        
        setupCustomActionBar(actionBar);
        
        Intent intent = getIntent();
        // "current_view" defaults to 0, which selects the photo layout when the extra is absent.
        int type = intent.getIntExtra("current_view", 0);
        PickerData data = intent.getParcelableExtra("extra_picker_data");
        DebugLog.print("Data = " + data + " Type = " + type, tag);
        if (data == null) {
            finish();
        }
        // An unknown type yields null, and the activity then finishes instead of showing an empty
        // screen.
        View view = createPickerView(type, data);
        if (view != null) {
            setContentView(view);
        } else {
            finish();
        }
        showContentOnUiThread();
        // barState is static and shared by every instance, so each new activity resets it to match
        // its visible bar.
        barState = 1;
        clearActionBarBackground();
        startTimer();
    }
    
    private void setupCustomActionBar(ActionBar actionBar) {
        // Title and up arrow are turned off so the custom view is the only content of the bar.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View view = inflator.inflate(R.layout.custom_actionbar, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.custom_action_bar);
        imgView.setOnClickListener(new ActionBarClickListener(this));
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Sets barState before touching the bar, so the flag changes even when getActionBar returned
     * null.
     */
    final void hideActionBar() {
        barState = 0;
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    final void showActionBar() {
        
        barState = 1;
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void clearActionBarBackground() {
        if (actionBar != null) {
            // Colour 0 is fully transparent ARGB, letting the preview show through the bar.
            actionBar.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Cancelling before start restarts the countdown, so each call gives a fresh 5000 ms run with
     * ticks every 1000 ms.
     */
    final void startTimer() {
        if (hideTimer == null) {
            hideTimer = new HideTimer(this, 5000, 1000);
        }
        hideTimer.cancel();
        DebugLog.print("startTimer : START", tag);
        hideTimer.start();
    }

    private void showContentOnUiThread() {
        // ShowContentRunnable is posted to the UI thread queue with a reference to this activity.
        runOnUiThread(new ShowContentRunnable(this));
    }

    @Override
    protected void onDestroy() {
        
        DebugLog.print("onDestroy ()   ", tag);
        // Cancelling stops the countdown from calling back into a destroyed activity.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        super.onDestroy();
    }

    private View createPickerView(int type, PickerData data) {

        FrameLayout view = null;
        // Type 0 maps to photos, 1 to audio and 2 to documents, matching the picker's tab order.
        switch (type) {
            case 0:
                view = new PhotoPickerLayout(this, data, pickerListener);
                break;
            case 1:
                view = new AudioPickerLayout(this, data, pickerListener);
                break;
            case 2:
                view = new DocumentPickerLayout(this, data, pickerListener);
                break;

            default:
                break;
        }
        return view;
    }
}
