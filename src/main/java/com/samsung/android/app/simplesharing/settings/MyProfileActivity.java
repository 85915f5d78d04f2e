/*
 * Shows the user's profile. On every resume it reads one "="-separated string from DeviceInfo,
 * splits it into number, picture URI and name, and shows the name row, number row and picture to
 * match. The literal string "null" marks a missing field, and when both name and number are
 * missing the activity finishes. The picture is decoded from its content URI, scaled to 1024 px
 * wide, run through a rotation matrix and cropped to a circle by the two public static helpers,
 * which SettingsMenuActivity also calls.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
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
import java.io.InputStream;

public class MyProfileActivity extends Activity{
	TextView profileNameView;
	TextView mobileNoView;
	ImageView profilePicView;
	public Context context;
	LinearLayout nameEditLayout;
	LinearLayout mobileNoLayout;
	ImageView defaultPicView;
	private static final String TAG = MyProfileActivity.class.getSimpleName();
	ActionBar actionBar;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.myprofile_layout);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.my_profile);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// On API 19 only, the layout is padded down by the action bar height plus the status bar
		// height so its content clears both.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			// set margin of action bar when kitkat
			float topMargin = getResources().getDimension(
					R.dimen.actionbar_height);
			RelativeLayout main = (RelativeLayout) findViewById(R.id.main_profile_layout);
			main.setPadding(0, (int) topMargin+getStatusBarHeight(), 0, 0);
			SystemBarTintManager tintManager = new SystemBarTintManager(MyProfileActivity.this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.status_bar_bg_color));			ActionBarHelper.setupActionBar(getActionBar(), this);
		} 
		profileNameView = (TextView)findViewById(R.id.profile_name);
		mobileNoView = (TextView)findViewById(R.id.mobileno);
		
		nameEditLayout = (LinearLayout)findViewById(R.id.name_edit_layout);
		mobileNoLayout = (LinearLayout)findViewById(R.id.mobileno_layout);
		
		defaultPicView = (ImageView)findViewById(R.id.default_pic);
		profilePicView = (ImageView)findViewById(R.id.profile_pic);
		invalidateOptionsMenu();
	}

	/**
	 * Turns an orientation code into a transform following the EXIF orientation numbering. Code 1
	 * leaves the image as is, 2 mirrors it, 3 rotates 180, 6 rotates 90 and 8 rotates -90 degrees.
	 * Codes 4, 5 and 7 mirror after rotating, because postScale is applied after setRotate. Codes
	 * outside 1 to 8 fall through to the identity matrix.
	 */
	public static Matrix getRotationMatrix(int orientation) {
		Matrix m = new Matrix();
		switch (orientation)
		{
		case 1:
			// do nothing 
			break;
		case 2:
			m.setScale(-1, 1); // mirror
			break;
		case 3:
			m.setRotate(180); // rotate 180 degree
			break;
		case 4:
			m.setRotate(180); // rotate 180 degree
			m.postScale(-1, 1); // mirror
			break;
		case 5:
			m.setRotate(90); // rotate 90 degree
			m.postScale(-1, 1); // mirror
			break;
		case 6:
			m.setRotate(90); // rotate 90 degree
			break;
		case 7:
			m.setRotate(-90); // rotate -90 degree
			m.postScale(-1, 1); // mirror
			break;
		case 8:
			m.setRotate(-90); // rotate -90 degree
			break;

		}
		return m;
	}
	
	
	/**
	 * This method will return circular cropped bitmap of contact picture
	 * 
	 * @param bitmap
	 *            contact picture
	 * @return circular cropped bitmap of contact picture
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		// Returns a new bitmap of the same size in which only a centered circle, with a diameter
		// equal to the shorter side, keeps the source pixels; everything else is transparent. For
		// a 1024 x 768 input the circle has radius 384 around (512, 384), leaving the left and
		// right 128 px strips empty. The red paint color only acts as an opaque mask and never
		// shows in the result.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		int size = bitmap.getHeight() <= bitmap.getWidth() ? bitmap
				.getHeight() : bitmap.getWidth();
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
				size / 2f, paint);
		// SRC_IN keeps source pixels only where the drawn circle already made the destination
		// opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The profile string must hold at least three "="-separated fields in the order number,
		// picture URI, name; fewer throws on the array access, and empty fields are kept by the
		// split. Reading it on every resume picks up changes made while another screen was
		// on top.
		String prefs = DeviceInfo
				.getProfileInfo(context);
		String[] parts = prefs.split("=", -1);
		String profileNumPref = parts[0];
		String profilePicPathPref = parts[1];

		String profileNamePref = parts[2];
		Logger.log("profilePicPathPref in onResume------>"+profilePicPathPref, TAG);
		Logger.log("profileNamePref in onResume------>"+profileNamePref, TAG);
		Logger.log("profileNumPref in onResume------>"+profileNumPref, TAG);
		loadProfilePic(profilePicPathPref);
		// update user details
		if (profileNamePref.equals("null") && (!profileNumPref.equals("null"))) {
			nameEditLayout.setVisibility(View.GONE);
			mobileNoLayout.setVisibility(View.VISIBLE);
			mobileNoView.setText(profileNumPref);
			
		} else if (profileNumPref.equals("null") && (!profileNamePref.equals("null"))) {
				nameEditLayout.setVisibility(View.VISIBLE);
			mobileNoLayout.setVisibility(View.GONE);
			
			profileNameView.setText(profileNamePref);
		} else if (profileNamePref.equals("null") && profileNumPref.equals("null")) {
			finish();
		} 
		else {
			nameEditLayout.setVisibility(View.VISIBLE);
			mobileNoLayout.setVisibility(View.VISIBLE);
			profileNameView.setText(profileNamePref);
			mobileNoView.setText(profileNumPref);
			
		}
	
	}
	
/*
 * Handler for actionbar button
 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 

		        // Up closes the screen and consumes the event by returning true.
		        if (item.getItemId() == android.R.id.home) {

		            finish();

		            return true;
		        }

		        return super.onOptionsItemSelected(item);
		    }
	
	@Override
	public void onBackPressed() {
		
		 super.onBackPressed();
	}
	/**
	 * This method will calculate the status bar height
	 * 
	 * @return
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
	
	/*
	 * Read the EXIF orientation of the picture at the given URI
	 * */
	static int readOrientation(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return ExifInterface.ORIENTATION_NORMAL;
			}
			return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/*
	 * Load profile pic to layout
	 * */
	private void loadProfilePic(String profilePicPath) {
		// The literal "null" selects the default picture. If decoding throws, the error is printed
		// and the default picture is shown.
		if (!profilePicPath.equals("null")) {
			Bitmap yourSelectedImage = null;
			try {
				yourSelectedImage = MediaStore.Images.Media.getBitmap(
						getContentResolver(),
						Uri.parse(profilePicPath));
			} catch (IOException e) {

				e.printStackTrace();
				profilePicView.setVisibility(View.GONE);
				defaultPicView.setVisibility(View.VISIBLE);
				defaultPicView.setImageResource(R.drawable.contacts_default_caller_id_list);
			}
			if (yourSelectedImage != null) {
				int inSampleSize = 1024;
				Matrix rotationMatrix = getRotationMatrix(readOrientation(this, Uri.parse(profilePicPath)));
				int width = yourSelectedImage
						.getWidth();
				int height = yourSelectedImage
						.getHeight();
				// Every picture is scaled to 1024 px wide keeping its aspect ratio, so smaller
				// ones are enlarged. For example, 2048 x 1536 gives a factor of 0.5 and a height
				// of 768.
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
				if (rotatedBitMap != null) {
					defaultPicView.setVisibility(View.GONE);
					profilePicView.setVisibility(View.VISIBLE);
					profilePicView.setImageBitmap(getCircularBitmap(rotatedBitMap));
				} else {
					defaultPicView
							.setVisibility(View.VISIBLE);
					defaultPicView.setImageResource(R.drawable.contacts_default_caller_id_list);
				}
			}
		} else {
			profilePicView.setVisibility(View.GONE);
			defaultPicView.setVisibility(View.VISIBLE);
			defaultPicView.setImageResource(R.drawable.contacts_default_caller_id_list);
		}
	}
}
