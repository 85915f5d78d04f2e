/*
 * Checks whether Google Play services is available, reports the answer through the Messenger
 * passed in "extra_cb_handler", and then finishes. Success and a missing service are reported at
 * once as true and false. A user-recoverable error shows the Play services error dialog, whose
 * outcome arrives through onActivityResult or its cancel listener; any other error reports false.
 * notifyResult sends message 105 with arg1 0 for success or 1 for failure, sets
 * DeviceUtils.playServicesReady on success and closes the screen.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.internal.common.DeviceUtils;

public class PlayServiceUpdateActivity extends Activity {
	
	private final String TAG = PlayServiceUpdateActivity.class.getSimpleName();
	/**
	 * Request code passed to the error dialog for its resolution flow.
	 */
	private final int PLAY_SERVICES_REQUEST_CODE = 999;
	private Messenger replyMessenger = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		replyMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");

		 int play_statues = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		 
		 AppLogger.info("Play service status: " +play_statues, TAG);
		 // A missing service is reported as false without showing any dialog.
		 if ( play_statues == ConnectionResult.SUCCESS || play_statues == ConnectionResult.SERVICE_MISSING ) {
			notifyResult(play_statues == ConnectionResult.SUCCESS ? true : false);
			return;
		}
		 
		 if ( GooglePlayServicesUtil.isUserRecoverableError(play_statues) ) {
			 Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(play_statues, this, PLAY_SERVICES_REQUEST_CODE, new DialogInterface.OnCancelListener() {
				 @Override
				 public void onCancel(DialogInterface dialog) {
					 notifyResult(false);
				 }
			 });
			 
			 if ( errorDialog != null ) {
				 errorDialog.show();
			 }
		 } else {
			 AppLogger.warn("Play service status: " +play_statues + " Its not userRecoverable error...", TAG);
			notifyResult(false);
		 }
		 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( resultCode == Activity.RESULT_OK ) {
			AppLogger.warn("Activity result ok", TAG);
			notifyResult(true);
		} else {
			AppLogger.warn("User didn't perform action ...", TAG);
			// Even without RESULT_OK the status is checked again, so a service that has become
			// available is still reported as success.
			int play_statues = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			AppLogger.warn("Play service status : " + play_statues, TAG);
			notifyResult(play_statues == ConnectionResult.SUCCESS ? true : false);
		}
	}
	
	@Override
	public void onBackPressed() {
		AppLogger.debug("onBackPressed",TAG);
		super.onBackPressed();
		// Pressing back reports failure.
		notifyResult(false);
	}
	
	private void notifyResult(boolean result) {
		AppLogger.debug("notifyGCMUpdateResult , result = "+result,TAG);

		Message msg = Message.obtain();
		msg.what = 105;
		if (result ) {
			msg.arg1 = 0;
			DeviceUtils.playServicesReady = true;
		} else {
			msg.arg1 = 1;
		}
		
		try {
			// Without a messenger nothing is sent, but the screen still finishes.
			if ( replyMessenger != null ) {
				replyMessenger.send(msg);
			}
		} catch ( RemoteException e ) {
			e.printStackTrace();
		}
		finish();
	}
}
