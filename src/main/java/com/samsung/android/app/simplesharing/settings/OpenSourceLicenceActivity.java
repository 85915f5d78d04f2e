/*
 * Shows the full text of the NOTICE asset in a single TextView, read once in onCreate, with an
 * error message in its place when the asset cannot be read. Up and back both simply close the
 * screen. On API 19 the layout is padded down to clear the action bar and status bar.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenSourceLicenceActivity extends Activity{
	private LinearLayout licenceLayout;
	private TextView licenceTextView;
	public OpenSourceLicenceActivity() {
		super();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_open_source_licence);
	    licenceLayout = (LinearLayout)findViewById(R.id.open_src_layout);
	    licenceTextView = (TextView)findViewById(R.id.open_src_text);
	    ActionBar actionBar= getActionBar();
	    if (actionBar != null) {
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	    	actionBar.setTitle(R.string.open_source_licence);
	    }
	    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
	    	int topMargin = (int) getResources().getDimension(
					R.dimen.actionbar_height);
	    	licenceLayout.setPadding(0, topMargin+getStatusBarHeight(), 0, 0);
	    	ActionBarHelper.setupActionBar(getActionBar(), this);
			SystemBarTintManager tintManager = new SystemBarTintManager(OpenSourceLicenceActivity.this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.status_bar_bg_color));
	    }
	    AssetManager assetManager = getAssets();
	    InputStream inputStream = null;
	    // Once the stream is opened, the finally block always closes it. A failed close overwrites
	    // whatever text was set, even the full licence.
	    try {
	        getAssets();
	        inputStream = assetManager.open("NOTICE");
	        String content = readStream(inputStream);
	        licenceTextView.setText(content);
	        
	    }
	    catch (IOException exception) {
	        licenceTextView.setText("Couldn't load file");
	    }
	    finally {
	        if (inputStream != null) {
	            try {
	                inputStream.close();
	            }
	            catch (IOException exception) {
	                licenceTextView.setText("Couldn't close file");
	            }
	        }
	    }
	}

	/**
	 * Reads 4096-byte chunks into memory until read reports no more bytes, then decodes the whole
	 * buffer as UTF-8 at once, so a multi-byte character split across two chunks still decodes
	 * correctly. An empty stream yields an empty string, and closing the stream is left to the
	 * caller.
	 */
	public String readStream(InputStream inputStream) throws IOException {
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    StringBuilder line = new StringBuilder();
	    byte[] buffer = new byte[4096];
	    for (;;) {
	        int nread = inputStream.read(buffer);
	        if (nread <= 0)
	            break;
	        bo.write(buffer, 0, nread);
	    }
	    String streamString = new String(bo.toByteArray(), "UTF8");
	    return streamString;
	}

	/*
	 * Handler for actionbar button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up finishes the activity but still returns whatever the default handling returns.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This method will calculate the status bar height
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		// Returns the framework status bar height in pixels, or 0 when that dimension is not
		// defined.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
}
