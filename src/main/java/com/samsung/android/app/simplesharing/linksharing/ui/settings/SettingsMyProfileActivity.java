/*
 * Shows the user's profile name, phone number and picture, reloading them on every resume.
 * loadProfileData splits one '='-separated string from CountryUtil into phone, picture URI and
 * name, where the literal text "null" marks a missing field. updateViews chooses which of the name
 * and phone rows to show, or finishes the activity when both are missing, and passes the URI to
 * loadProfilePicture. That method decodes the image, scales it to width 1024, applies the EXIF
 * orientation through readOrientation and createRotationMatrix, and clips it to a circle with
 * makeCircular. If the URI is missing or cannot be read, a default drawable is shown instead.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.ActionBar;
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;

import java.io.IOException;
import java.io.InputStream;

public class SettingsMyProfileActivity extends SettingsBaseActivity
{
	/**
	 * The two image views swap visibility: profilePic holds the decoded picture and defaultPic
	 * holds the fallback drawable.
	 */
	private ImageView profilePic;
	private ImageView defaultPic;
	/**
	 * Set to this in onCreate and used as the Context for reading profile data.
	 */
	private Context context;
    private LinearLayout nameEditLayout;
    private LinearLayout phoneLayout;
	private TextView profileNameView;
	private TextView phoneNumberView;
	private String profileName;
	private String profilePicPath;
	private String phoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_layout_myprofile);
		setupToolbar();
		bindViews();
		invalidateOptionsMenu();
		DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getDisplayMode(getResources()));
	}

	/**
	 * creates toolbar
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setActionBar(toolbar);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.my_profile));
		}
	}

	private void bindViews()
	{
		profileNameView = (TextView)findViewById(R.id.profile_name);
		phoneNumberView = (TextView)findViewById(R.id.mobileno);
		nameEditLayout = (LinearLayout)findViewById(R.id.name_edit_layout);
		phoneLayout = (LinearLayout)findViewById(R.id.mobileno_layout);
		defaultPic = (ImageView)findViewById(R.id.default_pic);
		profilePic = (ImageView)findViewById(R.id.profile_pic);
	}

	private void updateViews()
	{
		// The picture is loaded before the text rows are chosen, so it also runs when both fields
		// are missing and the activity is about to finish.
		loadProfilePicture(profilePicPath);

		// There are four cases on the "null" marker. A missing name shows only the phone row, a
		// missing phone shows only the name row, both missing closes the screen, and otherwise
		// both rows show.
		if ("null".equals(profileName) && !"null".equals(phoneNumber))
		{
			nameEditLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			phoneNumberView.setText(phoneNumber);
		}
		else if ("null".equals(phoneNumber) && !"null".equals(profileName))
		{
			nameEditLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.GONE);
			profileNameView.setText(profileName);
		}
		else if ("null".equals(profileName) && "null".equals(phoneNumber))
			finish();
		else
		{
			nameEditLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			profileNameView.setText(profileName);
			phoneNumberView.setText(phoneNumber);
		}
	}

	private void loadProfileData()
	{
		/* Fields separated by "=":
		 * field 0 (mPhoneNum): phone number
		 * field 1 (mProfilePicPath): profile picture URI
		 * field 2 (mProfileName): profile name */
		String[] userInfo = CountryUtil.getMyProfileData(context).split("=", -1);
		phoneNumber = userInfo[0];
		profilePicPath = userInfo[1];
		profileName = userInfo[2];

		Logger.debug("getMyProfileData mPhoneNum = " + phoneNumber + " mProfilePicPath = " + profilePicPath + " mProfileName = " + profileName,
				"SettingsMyProfileActivity");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The data is read on each resume so changes to the stored profile appear after returning
		// to this screen.
		loadProfileData();
		updateViews();
	}

	/*builds the transform for an EXIF orientation*/
	private Matrix createRotationMatrix(int orientation)
	{
		// The matrix starts as identity, so ORIENTATION_NORMAL and any unlisted value leave the
		// picture unchanged.
		Matrix matrix = new Matrix();
		switch(orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			// A -90 degree rotation is the same turn as 270 degrees clockwise.
			matrix.setRotate(-90);
			break;
		// The mirrored cases combine a rotation with a horizontal flip, and postScale(-1, 1)
		// applies the flip after the rotation. FLIP_VERTICAL is built as a 180 degree turn
		// followed by a horizontal flip, which equals a vertical flip.
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		default:
			break;
		}
		return matrix;
	}

	/*reads the EXIF orientation of the picture at the given URI*/
	private int readOrientation(Uri uri)
	{
		// try-with-resources closes the stream. A null stream or any IOException falls back to
		// ORIENTATION_NORMAL, which gives an identity matrix.
		try (InputStream in = getContentResolver().openInputStream(uri))
		{
			if (in == null)
				return ExifInterface.ORIENTATION_NORMAL;
			return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}
		catch (IOException ex)
		{
			Logger.error("IOException occurred!" + ex, "SettingsMyProfileActivity");
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/*Method to make circular icon*/
	private Bitmap makeCircular(Bitmap bitmap)
	{
		// Draws a filled circle whose diameter is min(width, height), centred on the bitmap. The
		// source is then drawn with SRC_IN, so only pixels inside the circle keep the image. For a
		// 1024x768 bitmap, the circle has radius 384 and is centred at (512, 384).
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// The red never shows; SRC_IN uses only the circle's alpha as a mask.
		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// The canvas is cleared to fully transparent so the corners outside the circle have zero
		// alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		int r;
		if (bitmap.getHeight() <= bitmap.getWidth()) {
			r = bitmap.getHeight();
		} else {
			r = bitmap.getWidth();
		}
		canvas.drawCircle(bitmap.getWidth() / (float)2,
				bitmap.getHeight() / (float)2, r / (float)2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}


	private void loadProfilePicture(String profilePicPath)
	{
		Bitmap srcBitmap = null;

		if (!"null".equals(profilePicPath))
		{
			/*Load the picture from its content URI*/
			try
			{
				// On IOException, srcBitmap stays null, so only the fallback set in the catch
				// block takes effect.
				srcBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(profilePicPath));
			}
			catch (IOException ex)
			{
				Logger.error("IOException occurred!" + ex, "SettingsMyProfileActivity");
				profilePic.setVisibility(View.GONE);
				defaultPic.setVisibility(View.VISIBLE);
				defaultPic.setImageResource(R.drawable.default_caller_id_list);
			}

			if (srcBitmap != null)
			{
				Matrix rotationMatrix = createRotationMatrix(readOrientation(Uri.parse(profilePicPath)));
				// scale to a width of 1024, keeping the aspect ratio
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, 1024, Math.max(1, srcBitmap.getHeight() * 1024 / srcBitmap.getWidth()), true);

				// Rotation is applied after scaling, so a 90 degree turn of a 1024x682 bitmap
				// yields 682x1024.
				Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
						scaledBitmap.getWidth(), scaledBitmap.getHeight(),
						rotationMatrix, true);

				if (rotatedBitmap != null)
				{
						defaultPic.setVisibility(View.GONE);
						profilePic.setVisibility(View.VISIBLE);
						profilePic.setImageBitmap(makeCircular(rotatedBitmap));
				}
				else
				{
						defaultPic.setVisibility(View.VISIBLE);
						defaultPic.setImageResource(R.drawable.default_caller_id_list);
				}
			}
		}
		else
		{
			profilePic.setVisibility(View.GONE);
			defaultPic.setVisibility(View.VISIBLE);
			defaultPic.setImageResource(R.drawable.default_caller_id_list);
		}
	}
}
