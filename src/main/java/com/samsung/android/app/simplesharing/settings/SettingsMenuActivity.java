/*
 * Settings screen with a profile summary row and rows for version info, help and logout, each
 * click handed to its own listener class built with this activity. Every resume rereads the
 * "="-separated profile string from DeviceInfo into phoneNumber, profilePicPath and profileName.
 * updateUserDetails then lays those fields out, treating the literal string "null" as a missing
 * value. Picture decoding, circular cropping and the 1024-px scaling follow MyProfileActivity and
 * call its static helpers.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.common.util.DeviceInfo;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.IOException;

public class SettingsMenuActivity extends Activity  {
	
	Context context;
	public static final String TAG = SettingsMenuActivity.class.getSimpleName();
	private ActionBar actionBar;
	String profileName, phoneNumber, profilePicPath;
	private RelativeLayout profilePage;
	private ImageView profilePic;
	private ImageView defaultPic;
	private TextView nameView;
	private TextView mobileNumberView;
	private TextView defaultNameView;
	/**
	 * Returns the framework status bar height in pixels, or 0 when that dimension is not defined.
	 * On API 19 it is added to the action bar height to form the top padding of the main layout.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	 ProgressDialog progressDialog;
	
	/**
	 * Returns a dialog that is already showing, not just created. show() comes first so the
	 * dialog's own layout is in place before the custom progress layout replaces it. A
	 * BadTokenException from a window that can no longer host dialogs is swallowed.
	 */
	public static ProgressDialog createProgressDialog(Context context) { 
	 	ProgressDialog progressBarDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT); 
	 	 
	 	try { 
	 		progressBarDialog.show(); 
	 	} 
	 	catch (WindowManager.BadTokenException e) { 
	 	} 
	 	 
	 	progressBarDialog.setCancelable(false); 
	 	progressBarDialog.setContentView(R.layout.progressdialog); 
	 	 
	 	return progressBarDialog; 
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.preferences);
		actionBar = getActionBar();
		if(actionBar!=null)
		{
			
			
			actionBar.setTitle(R.string.settings);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			// set margin of action bar when kitkat
			float topMargin = context.getResources().getDimension(
					R.dimen.actionbar_height);
			LinearLayout main = (LinearLayout) findViewById(R.id.main);
			main.setPadding(0, (int) topMargin+getStatusBarHeight(), 0, 0);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.status_bar_bg_color));
			ActionBarHelper.setupActionBar(getActionBar(), this);
		} 
		profilePage = (RelativeLayout)findViewById(R.id.profile_page);
		profilePic = (ImageView)findViewById(R.id.profile_pic);
		defaultPic = (ImageView)findViewById(R.id.default_pic);
		nameView = (TextView)findViewById(R.id.name_settingPage); 
		mobileNumberView = (TextView)findViewById(R.id.mobile_number_settingPage); 
		defaultNameView = (TextView)findViewById(R.id.settingPageDef);

		profilePage.setOnClickListener(new ProfilePageClickListener(this));
		LinearLayout versionInfo = (LinearLayout)findViewById(R.id.versionInfo);
		versionInfo.setOnClickListener(new VersionInfoClickListener(this));

		LinearLayout helpPage = (LinearLayout)findViewById(R.id.help_page);
		helpPage.setOnClickListener(new HelpPageClickListener(this));
		LinearLayout logoutPage = (LinearLayout)findViewById(R.id.logout_page);
		logoutPage.setOnClickListener(new LogoutClickListener(this));
	
	}

	/*
	 * Handler for actionbar button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up closes the screen and reports the event as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fields arrive in the order number, picture URI, name, and at least three are needed or
		// the array access throws. They must be assigned before updateUserDetails, which reads
		// them.
		String prefs = DeviceInfo.getProfileInfo(context);
		String[] parts = prefs.split("=", -1);
		Logger.log("parts---->"+parts.length, TAG);
		phoneNumber = parts[0];
		profilePicPath = parts[1];
		profileName = parts[2];
		updateUserDetails();
	
	}
	
	/**
	 * Expects all three fields to be non-null, as onResume sets them. With both name and number
	 * "null", the profile row is hidden altogether. With exactly one present, the two-line views
	 * are hidden and the single default line shows whichever value exists. With both present, the
	 * two-line views show the name above the number. Unlike MyProfileActivity, nothing here
	 * finishes the screen.
	 */
	public void updateUserDetails() {
		Logger.log("<---------------UpdateUserDetails-------->",TAG);
		Logger.log("profilePicPath-------->"+profilePicPath, TAG);
		Logger.log("profileName-------->"+profileName, TAG);
		Logger.log("phoneNum-------->"+phoneNumber, TAG);
		loadProfilePic(profilePicPath);
		if ((phoneNumber.equals("null"))
				&& (profileName.equals("null"))) {
			profilePage.setVisibility(View.GONE);
		
			
		} else if ((profileName.equals("null"))
				&& (!phoneNumber.equals("null"))) {
			nameView.setVisibility(View.GONE);
			mobileNumberView.setVisibility(View.GONE);
			profilePage.setVisibility(View.VISIBLE);
			defaultNameView.setVisibility(View.VISIBLE);
			
			defaultNameView.setText(phoneNumber);
		} else if ((!profileName.equals("null"))
				&& (phoneNumber.equals("null"))) {
			nameView.setVisibility(View.GONE);
			mobileNumberView.setVisibility(View.GONE);
			profilePage.setVisibility(View.VISIBLE);
			defaultNameView.setVisibility(View.VISIBLE);
			defaultNameView.setText(profileName);
		} else if ((!profileName.equals("null"))
				&& (!phoneNumber.equals("null"))) {
			defaultNameView.setVisibility(View.GONE);
			profilePage.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			
			nameView.setText(profileName);
			mobileNumberView.setVisibility(View.VISIBLE);
			mobileNumberView.setText(phoneNumber);
			
		}
	}
	/*
	 * Load profile pic to layout
	 * */
	private void loadProfilePic(String profilePicPath) {
		// On a successful decode, the default picture is hidden before the circular one is shown.
		// If decoding throws, the error is printed and neither view changes, so the layout's
		// initial state remains.
		if (!profilePicPath.equals("null")) {
			Bitmap yourSelectedImage = null;
			try {
				yourSelectedImage = MediaStore.Images.Media.getBitmap(
						getContentResolver(),
						Uri.parse(profilePicPath));
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (yourSelectedImage != null) {
				int inSampleSize = 1024;
				Matrix rotationMatrix = MyProfileActivity.getRotationMatrix(
						MyProfileActivity.readOrientation(this, Uri.parse(profilePicPath)));
				int width = yourSelectedImage
						.getWidth();
				int height = yourSelectedImage
						.getHeight();
				// Scales to 1024 px wide keeping the aspect ratio, so a 512 x 384 photo is
				// enlarged by 2.0 to 1024 x 768 before cropping.
				double deltaScale = (double) inSampleSize
						/ (double) width;
				int requiredHeight = (int) (height * deltaScale);
				Bitmap scaledSelectedImage = Bitmap
						.createScaledBitmap(yourSelectedImage,
								inSampleSize, requiredHeight, true);
				Bitmap rotatedBitMap = Bitmap.createBitmap(
						scaledSelectedImage, 0, 0,
						scaledSelectedImage.getWidth(),
						scaledSelectedImage.getHeight(), rotationMatrix, true);
				defaultPic.setVisibility(View.GONE);
				profilePic.setVisibility(View.VISIBLE);
				profilePic.setImageBitmap(MyProfileActivity.getCircularBitmap(rotatedBitMap));
				Logger.log("Image set", TAG);
					
				
			}
		} else {
			Logger.log("Default Pic Set", TAG);
			profilePic.setVisibility(View.GONE);
			defaultPic.setVisibility(View.VISIBLE);
			defaultPic.setImageResource(R.drawable.contacts_default_caller_id_list);
		}
	}
	
	/**
	 * Defers entirely to the default back handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
}
