/*
 * Shows the bundled NOTICE asset as text under a toolbar titled with the licence string. onCreate
 * reads the whole asset through readStream and shows an error string if the asset cannot be opened
 * or read. It also logs an analytics event each time the screen is created.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.ActionBar;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsOpenSourceLicenceActivity extends SettingsBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout_open_source);
		setupToolbar();
		DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getDisplayMode(getResources()));
		TextView textView = (TextView)findViewById(R.id.open_src_text);
		AssetManager assetManager = getAssets();

		// try-with-resources closes the asset stream whether reading succeeds or fails.
		try (InputStream inputStream = assetManager.open("NOTICE"))
		{
			textView.setText(readStream(inputStream));
		}
		catch (IOException ex)
		{
			Logger.error("IOException occurred!" + ex, "SettingsOpenSourceLicenceActivity");
			textView.setText(R.string.open_source_licence_error);
		}

		AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_OPEN_SOURCE_LICENSES);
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
			actionBar.setTitle(R.string.open_source_licence);
		}
	}

	public String readStream(InputStream is) throws IOException
	{
		// Copies the stream into memory in 4096-byte chunks until read returns -1 or 0, then
		// decodes all bytes as UTF-8 at once. Because decoding happens only at the end, multi-byte
		// characters split across chunk boundaries still decode correctly.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytes;

		while ((bytes = is.read(buffer)) > 0)
			bo.write(buffer, 0, bytes);

		return new String(bo.toByteArray(), "UTF8");
	}
}
