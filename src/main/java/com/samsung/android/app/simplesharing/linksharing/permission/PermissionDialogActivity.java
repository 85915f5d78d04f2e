/*
 * Handles a permission-notification action chosen by the "noti" extra, or else explains the
 * missing permissions in a dialog. Values 1, 2 and 3 start an implicit history-view intent with
 * recall=true, do nothing more, or open this app's details settings. Each of those cancels the
 * notification tagged "simple_sharing_permission_notification" with id 0 and finishes. Any other
 * value reads the "permission" list, turns known names into system permission-group labels and
 * shows them under the app description. Every button, back press and cancel of that dialog
 * finishes the activity. onDestroy dismisses a dialog that is still showing.
 */
package com.samsung.android.app.simplesharing.linksharing.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

import java.util.ArrayList;

public class PermissionDialogActivity extends Activity {

	public static final String logTag = PermissionDialogActivity.class.getSimpleName();

	private Context context;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppLog.info("onCreate.", logTag);

		super.onCreate(savedInstanceState);
		context = this;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String scheme = "package";
		String packageName = getIntent().getStringExtra("packagename");
		Uri.parse(scheme + ":" + packageName);
		AppLog.info("packagename : " + scheme + ":" + packageName, logTag);

		// Defaults to 0 when absent, which leads to the dialog path.
		int noti = getIntent().getIntExtra("noti", 0);
		AppLog.info("noti = " + noti, logTag);

		if (noti == 1) {
			Intent i = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
			i.putExtra("recall", true);
			startActivity(i);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
			finish();

		} else if (noti == 2) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);

			finish();
		} else if (noti == 3) {
			// Opens this app's details page, where the permissions can be turned on.
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
			startActivity(intent);


			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
			finish();
		} else {
			// The empty list is replaced by the extra, which may be null; that is checked next.
			ArrayList<String> permissionList = new ArrayList<String>();
			permissionList = getIntent().getStringArrayListExtra("permission");

			if (permissionList == null) {
				finish();
			} else {
				AppLog.info("permissionList Size : " + permissionList.size(), logTag);

				// An empty list closes the activity without showing a dialog.
				if (permissionList.size() == 0) {
					finish();
				} else {
					String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);

					// Build a comma-separated list of the system's permission group labels
					String message = "";
					// Joins the labels with ", ", adding the separator only once message is
					// non-empty. Example: PERMISSION_PHONE then PERMISSION_SMS gives the phone
					// label, ", ", then the SMS label. Names that no case matches add no label.
					for (int i = 0; i < permissionArray.length; i++) {

						if (!message.isEmpty())
							message += ", ";

						switch (permissionArray[i]) {
							case "PERMISSION_PHONE": // permgrouplab_phone
								// The label is looked up by name among the framework's own strings
								// at run time, so the text follows the device's language.
								message += getString(Resources.getSystem().getIdentifier(
										"permgrouplab_phone", "string", "android"));

								break;

							case "PERMISSION_CONTACTS": // permgrouplab_contacts
								message += getString(Resources.getSystem().getIdentifier(
										"permgrouplab_contacts", "string", "android"));

								break;

							case "PERMISSION_STORAGE": // permgrouplab_storage
								message += getString(Resources.getSystem().getIdentifier(
										"permgrouplab_storage", "string", "android"));

								break;

							case "PERMISSION_SMS": // permgrouplab_sms
								message += getString(Resources.getSystem().getIdentifier(
										"permgrouplab_sms", "string", "android"));
								break;

							default:
								break;
						}

					}

					// The whole text acts as the format string, with the app name as its argument.
					builder.setMessage(String.format(
							(getString(R.string.dialog_permission_app_desc) + "\n\n" + message),
							getString(R.string.app_name)));

					builder.setCancelable(true);
					builder.setPositiveButton(R.string.action_settings,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {

									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));

									// If no settings screen can handle the intent, the failure is
									// logged and the activity still finishes.
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										AppLog.info("Activity Not Found", logTag);
										e.printStackTrace();
									}

									finish();

								}
							});

					builder.setNegativeButton(R.string.action_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});

					// Consumes the back key, closing the dialog and the activity in one step.
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								finish();
								return true;
							}
							return false;
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					});

					dialog = builder.create();
					dialog.show();
					// Called after show so that taps outside the dialog do not close it.
					dialog.setCanceledOnTouchOutside(false);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {

		// Dismissing a dialog that is still showing keeps it from outliving its activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();

	}

}
