/*
 * Hosts the share panel full screen for one media item. It reads the "_id" extra as the media id,
 * defaulting to -1, and passes it to SharePanelUploadedLayout in share-code mode. Lifecycle calls
 * are forwarded: onResume refreshes margins and expiry text, and onDestroy releases the layout's
 * timer and observer. Touches on the dimmed area go to DimmedTouchListener, and finish plays a
 * push-up/push-down transition.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.samsung.android.app.simplesharing.R;

public class SharePanelActivity extends Activity {

    private SharePanelUploadedLayout uploadedLayout;
    public static final String TAG = SharePanelActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_panel_viewpager);

        long uriId = getIntent().getLongExtra("_id", -1);

        uploadedLayout = (SharePanelUploadedLayout) this
                .findViewById(R.id.share_panel_uploaded_layout);
        // initialize must run before setProgress, because the progress bars and dimmed view that
        // setProgress touches are looked up inside initialize.
        uploadedLayout.initialize(this, uriId, true);
        uploadedLayout.setProgress(false);

        LinearLayout dimmedLinear = (LinearLayout) this.findViewById(R.id.dimmedlayout);
        dimmedLinear.setOnTouchListener(new DimmedTouchListener(this));

        // FLAG_FULLSCREEN hides the status bar while the panel is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        if (uploadedLayout != null) {
            uploadedLayout.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uploadedLayout != null) {
            uploadedLayout.refreshOnResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition immediately after finish makes this activity's exit
        // use these animations instead of the default.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }
}
