/*
 * Base viewer for one shared media record, identified by the media_id extra, that loads the
 * record's header fields, recipients and content items and lets subclasses react through empty
 * hook methods. onCreate restores state from the saved bundle, or, when the static isFromDb flag
 * is set, starts asynchronous query 100 over the content items; loadContentList turns such a
 * cursor into contentList. Otherwise onCreate reads the media row synchronously with
 * loadMediaInfo. onResume registers a content observer on the media URI and starts content query
 * 200. onQueryComplete refreshes inbox lists and, for outbox items of share type 3, starts
 * share-code query 300. requestDownload either starts the download service directly or, for totals
 * of 50 MiB and more, opens a confirmation screen.
 */
package com.samsung.android.app.simplesharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.app.common.util.DataTypeSettings;
import com.samsung.android.app.common.util.WifiOnlySettings;
import com.samsung.android.app.simplesharing.checker.MediaStateChecker;
import com.samsung.android.app.simplesharing.common.AsyncQueryHelper;
import com.samsung.android.app.simplesharing.common.ContentItemUris;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.common.MediaUris;
import com.samsung.android.app.simplesharing.common.ProviderAuthority;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.contact.ProfileDataBuilder;
import com.samsung.android.app.simplesharing.contact.RecipientParser;
import com.samsung.android.app.simplesharing.content.ContentBase;
import com.samsung.android.app.simplesharing.content.ContentLoader;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.DetailActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.dialog.DownloadConfirmDialogActivity;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.service.ActionTriggerService;

import java.util.ArrayList;

public class ViewerActivity extends Activity {

	static final String TAG = ViewerActivity.class.getSimpleName();
	/**
	 * Inbox unless onCreate sees the sent-content action; refreshList and checkShareCode2 branch
	 * on this value.
	 */
	public BoxType boxType = BoxType.IN_BOX;
	protected boolean isExpired = false;
	protected ProfileData profile;
	protected ContentObserver contentObserver;
	protected boolean isExternal;
	protected Intent intent;
	protected ArrayList<ProfileData> recipients;
	protected long mediaSize;
	public ArrayList<ContentBase> contentList;
	protected long shareCodeExpireDate;
	protected String sharedTitle;
	private AsyncQueryHelper queryHelper;
	public Context context;
	public String shareCode;
	public String shareCodeUrl;
	/**
	 * Set by loadContentList; in isFromDb mode, onResume starts the content query only once this
	 * is true.
	 */
	private boolean isLoaded = false;
	public String action;
	public long mediaId;

	Handler handler = new ViewerHandler(this);
	public int shareType;
	/**
	 * onCreate sets this from the intent extra with default -1, and loadContentList copies the
	 * media header columns only while it is still 0.
	 */
	public int mediaContentCount = 0;
	public long expireDate;
	/**
	 * Static, so one value is shared by every instance in the process; it is refreshed on each
	 * onCreate that passes the permission check.
	 */
	public static boolean isSimOnly = false;

	public static boolean isFromDb = false;

	/**
	 * Built in onCreate once shareType is known; loadContentList shows it when the row's status
	 * and error match the unavailable case.
	 */
	AlertDialog unavailableDialog;

	private AsyncQueryHelper createQueryHelper(ContentResolver cr) {
		return new QueryHelperFactory(this, cr);
	}

	/**
	 * Builds contentList from a content-item cursor. The header fields and status come from the
	 * first row, a separate thread receives the to_list string, and each row becomes one
	 * ContentBase. A non-null cursor is closed here, and onContentLoaded runs last even for a null
	 * or empty cursor.
	 */
	void loadContentList(Cursor cursor) {

		Logger.info("TOKEN_CREATE_CONTENT_LIST : START", TAG);
		isLoaded = true;
		contentList = new ArrayList<ContentBase>();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String toListStr = cursor.getString(cursor
						.getColumnIndex("to_list"));
				Thread thread = new Thread(new ContentListThread(this,
						toListStr));
				thread.start();

				if (mediaContentCount == 0) {

					mediaContentCount = cursor.getInt(cursor
							.getColumnIndex("content_cnt"));
					mediaSize = cursor.getLong(cursor
							.getColumnIndex("size"));
					expireDate = cursor.getLong(cursor
							.getColumnIndex("expire_date"));
					shareCode = cursor.getString(cursor
							.getColumnIndex("share_code"));
					shareCodeUrl = cursor.getString(cursor
							.getColumnIndex("share_code_url"));
					shareCodeExpireDate = cursor.getLong(cursor
							.getColumnIndex("share_code_expire_date"));
				}

				int status = cursor.getInt(cursor
						.getColumnIndex("media_status"));

				int error = cursor.getInt(cursor
						.getColumnIndex("error"));
				Logger.info("status = " + status, TAG);

				// Status 401 with error -42, -40 or -37 shows the unavailable dialog; the list is
				// still built afterwards in every case.
				if (status == 401 && (error == -42
								|| error == -40 || error == -37)) {
					Logger.info("Unshare Logic", TAG);

					unavailableDialog.show();
				}

				do {
					Logger.info("TOKEN_CREATE_CONTENT_LIST SUB : START", TAG);
					ContentBase content = new ContentBase(context, cursor);

					int contentIdFromCursor = cursor.getInt(cursor
							.getColumnIndex("_id"));

					// The file path, type and downloaded flag are applied only when the id
					// ContentBase read matches the row's _id and both local_file and content_type
					// are present.
					if (contentIdFromCursor == content.getId()) {
						String localFile = cursor.getString(cursor
								.getColumnIndex("local_file"));
						String contentTypeString = cursor.getString(cursor
								.getColumnIndex("content_type"));

						if (localFile != null && contentTypeString != null) {
							// The extension is the text after the last dot, so photo.jpg gives
							// jpg; a name with no dot gives lastIndexOf -1, and substring(0)
							// returns the whole name.
							String extension = localFile.substring(localFile
									.lastIndexOf(".") + 1);
							content.setFilePath(localFile);
							content.setContentType(ContentLoader.getContentType(
									contentTypeString, extension));
							content.setDownloaded(true);
						}
					}

					contentList.add(content);
					Logger.info("TOKEN_CREATE_CONTENT_LIST SUB : END", TAG);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		isLoaded = true;
		Logger.info("TOKEN_CREATE_CONTENT_LIST : END", TAG);
		onContentLoaded();
	}

	/**
	 * Called after the content list has been built from the cursor.
	 */
	protected void onContentLoaded() {

	}

	// Hooks for subclasses.
	protected void onContentUpdated() {

	}

	protected void onShareCodeUpdated(){
		
	}
	protected void onDetailsUpdated() {

	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("versionName = [ " + FeatureFlags.VERSION_NAME
				+ " ], versionCode = [ " + FeatureFlags.VERSION_CODE + " ]", TAG);

		Logger.info("ViewerActivity : onCreate : START",
				"Performance_SimpleSharing");
		context = this;
		queryHelper = createQueryHelper(this.getContentResolver());

		// Returning here leaves intent, contentObserver and unavailableDialog unset, so onResume
		// skips observer registration because contentObserver is null.
		if (PermissionChecker.needsPermissionRequest(this, 0)) {
			return;
		}
		isSimOnly = MediaStateChecker.isSimOnly(context);
		intent = getIntent();

		if (null == intent) {
			finish();
		} else {
			Bundle bundle = intent.getExtras();
			// -1 marks a missing media id.
			mediaId = bundle.getLong("media_id", -1);
			mediaContentCount = bundle.getInt(
					"extra_media_content_count", -1);

			isExternal = bundle.getBoolean("extra_external", false);

			shareType = bundle.getInt("extra_share_type");

			// Built before loadMediaInfo, which passes it to RecipientParser.
			profile = new ProfileDataBuilder().build(context, null);

			// On re-creation the saved bundle supplies the share code fields, size and expiry. The
			// content list is reloaded from ContentLoader only when its bundle is missing, and
			// recipients stay null when theirs is missing.
			if (savedInstanceState != null) {
				Logger.debug("Saved instance not null", TAG);

				Bundle contentBundle = savedInstanceState
						.getBundle("key_content_list");
				shareCode = savedInstanceState.getString("key_share_code");
				shareCodeUrl = savedInstanceState
						.getString("key_share_code_url");

				shareCodeExpireDate = savedInstanceState
						.getLong("key_share_code_expired_date");
				
				if (contentBundle != null) {
					contentList = contentBundle
							.getParcelableArrayList("key_content_list_bundle");
				} else {
					contentList = ContentLoader.load(context, mediaId);
				}

				Bundle recipientBundle = savedInstanceState
						.getBundle("key_recipient_list");
				if (recipientBundle != null) {
					recipients = recipientBundle
							.getParcelableArrayList("key_recipient_list_bundle");
				}
				mediaSize = savedInstanceState.getLong("key_media_size");

				expireDate = savedInstanceState.getLong("key_expire_date");
			} else {

				// Async query 100's projection holds every column loadContentList reads;
				// contentList stays unset until that result arrives.
				if (isFromDb) {
					String projection[] = { "to_list",
							"content_cnt", "size",
							"expire_date", "media_status",
							"error", "share_code",
							"share_code_url",
							"share_code_expire_date", "_id", 
							"content_type", "local_file", 
							"filename" ,"file_size",
							"thumbnail_uri", "thumbnail_small_uri"};
					String selection = "media_id = " + mediaId;
					queryHelper.startQuery(100,
							null, ContentItemUris.CONTENT_URI, projection, selection,
							null, null);

				} else {
					loadMediaInfo();
					contentList = ContentLoader.load(context, mediaId);
				}
			}

			action = intent.getAction();
			if (action != null) {
				// The match is case-insensitive: the sent-content action selects OUT_BOX, any
				// other action selects IN_BOX, and a null action keeps the default IN_BOX.
				boxType = "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT"
						.equalsIgnoreCase(action) ? BoxType.OUT_BOX
						: BoxType.IN_BOX;
			}

			Logger.info("onCreate : mExternalIntent = " + isExternal
					+ ", mAction = " + action, TAG);

			
			// The Handler created here is bound to the main looper, since onCreate runs on the
			// main thread.
			contentObserver = new ShareStateObserver(this, new Handler());
			// Built after shareType is set from the intent or loadMediaInfo, because the dialog's
			// message depends on it.
			unavailableDialog = buildUnavailableDialog();

			long now = System.currentTimeMillis();
			// A non-positive expireDate means no expiry; for example, expireDate 1000 and now 2000
			// mark the item as expired.
			if (expireDate > 0 && now > expireDate) {
				isExpired = true;
			}
			Logger.info("ViewerActivity : onCreate : END",
					"Performance_SimpleSharing");
		}
	}

	/**
	 * Synchronous query on the media table by _id. It fills the share type, share code fields,
	 * count, size, expiry and recipients from the first row; an empty to_list gives an empty
	 * recipient list. contentList is then loaded from ContentLoader.
	 */
	protected void loadMediaInfo() {

		final String[] projection = { "to_list",
				"content_cnt", "size",
				"expire_date", "share_type",
				"share_code", "share_code_url",
				"share_code_expire_date" };
		String selection = "_id = " + mediaId;

		final Cursor cursor = context.getContentResolver().query(
				MediaUris.CONTENT_URI, projection, selection, null,
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String toListStr = cursor.getString(cursor
						.getColumnIndex("to_list"));
				shareType = cursor.getInt(cursor
						.getColumnIndex("share_type"));
				shareCode = cursor.getString(cursor
						.getColumnIndex("share_code"));
				shareCodeUrl = cursor.getString(cursor
						.getColumnIndex("share_code_url"));
				shareCodeExpireDate = cursor.getLong(cursor
						.getColumnIndex("share_code_expire_date"));

				if (!TextUtils.isEmpty(toListStr)) {
					recipients = RecipientParser.parse(toListStr,
							profile);
				} else {
					recipients = new ArrayList<ProfileData>();
				}
				mediaContentCount = cursor.getInt(cursor
						.getColumnIndex("content_cnt"));

				mediaSize = cursor.getLong(cursor
						.getColumnIndex("size"));

				expireDate = cursor.getLong(cursor
						.getColumnIndex("expire_date"));
			}
			cursor.close();
		}
		contentList = ContentLoader.load(context, mediaId);
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);

		Window window = getWindow();

		Configuration config = getResources().getConfiguration(); 

		// Landscape goes full-screen and portrait clears the flag, based on the current resources
		// configuration.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Runs both steps whichever query finished; msg is not read.
	 */
	void onQueryComplete(Message msg) {
		refreshList();
		checkShareCode2();
	}

	/*
	 * Refreshes the list on the UI thread for received media.
	 */
	protected void refreshList() {
		if (BoxType.IN_BOX == boxType) {
			// runOnUiThread runs the task at once when already on the UI thread and posts it
			// otherwise.
			this.runOnUiThread(new UiRefreshTask(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("ViewerActivity : onResume : START",
				"Performance_SimpleSharing");

		if (contentObserver != null) {
			// With notifyForDescendants set to true, changes to URIs under this media's path also
			// notify; onPause unregisters the observer.
			getContentResolver().registerContentObserver(
					Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/media/"
							+ mediaId), true, contentObserver);
		}
		// In isFromDb mode the content query waits until the first async load has filled the list;
		// otherwise every resume queries again.
		if (isLoaded || !isFromDb) {
			startContentQuery();
		}
		Logger.info("ViewerActivity : onResume : END", "Performance_SimpleSharing");
	}

	
	private AlertDialog buildUnavailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_not_available);
		// Share type 0 gets the unshare message; any other type gets the server-deletion message.
		if (shareType == 0) {
			builder.setMessage(R.string.file_not_exist_from_unshare);
		} else {
			builder.setMessage(R.string.file_deleted_from_server);
		}
		builder.setPositiveButton(android.R.string.ok, new UnavailableOkListener(this));
		builder.setOnCancelListener(new UnavailableCancelListener(this));
		return builder.create();
	}

	public void openMediaHistory() {
		Intent intent = new Intent(
				"com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
		// NEW_TASK together with CLEAR_TASK replaces the current task with the history screen; if
		// no activity handles the action, the failure is only logged.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.info(e.getMessage(), TAG);
		}
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, pairing with the registration in onResume.
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		super.onPause();
	}


	public void requestDownload(ArrayList<Integer> contentIdList, long totalSize,
			boolean isDownload) {
		// 52428800 bytes is 50 × 1024 × 1024. Smaller totals start ActionTriggerService directly,
		// and 50 MiB or more goes to the confirmation activity.
		if (totalSize < 52428800L) {
			int dataTypeToUse = 0;
			int pausedBy = 0;

			// When getUseDataType returns 0, data1 becomes 1 and data2 becomes 0 with Wi-Fi-only
			// enabled or 1 without it; otherwise both stay 0.
			if (DataTypeSettings.getUseDataType() == 0) {
				pausedBy = WifiOnlySettings.isEnabled() ? 0 : 1;
				Logger.info("onCreate : CommonPref.getUseDataType() = 0 from Wifi onliy settings", TAG);
				dataTypeToUse = 1;
			}

			Intent intent = new Intent(this, ActionTriggerService.class);
			intent.putExtra("extra_req", 1);
			intent.putExtra("media_id", mediaId);
			intent.putIntegerArrayListExtra(
					"extra_content_id_list", contentIdList);
			intent.putExtra("is_download", isDownload);
			intent.putExtra("extra_media_data1", dataTypeToUse);
			intent.putExtra("extra_media_data2", pausedBy);

			startService(intent);
			// The toast appears only when this instance is a DetailActivity.
			if (context instanceof DetailActivity) {
				Toast toast = Toast.makeText(context,
						R.string.toast_starting_download_MR,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			Intent intent = new Intent(context,
					DownloadConfirmDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("extra_media_id", mediaId);
			intent.putExtra("is_download", isDownload);
			// Tells the confirmation screen whether the request came from a DetailActivity.
			intent.putExtra("extra_from_detail_activity", context instanceof DetailActivity);
			intent.putIntegerArrayListExtra(
					"extra_content_id_list", contentIdList );

			context.startActivity(intent);
		}
	}

	/**
	 * The keys written here are the ones onCreate reads back when savedInstanceState is non-null,
	 * including the key_share_code_expired_date spelling.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {

		Bundle contentBundle = new Bundle();
		contentBundle.putParcelableArrayList(
				"key_content_list_bundle", contentList);
		savedInstanceState.putBundle("key_content_list",
				contentBundle);

		Bundle recipientBundle = new Bundle();
		recipientBundle.putParcelableArrayList(
				"key_recipient_list_bundle", recipients);
		savedInstanceState.putBundle("key_recipient_list",
				recipientBundle);

		savedInstanceState.putLong("key_media_size", mediaSize);

		savedInstanceState.putLong("key_expire_date", expireDate);
		savedInstanceState.putString("key_share_code", shareCode);
		savedInstanceState.putString("key_share_code_url", shareCodeUrl);
		savedInstanceState.putLong("key_share_code_expired_date", shareCodeExpireDate);

		super.onSaveInstanceState(savedInstanceState);
	}

	
	void startContentQuery() {

		final String[] projection = { "_id",
				"local_file", "filename",
				"content_type", "media_status",
				"error" };
		final String selection = "media_id = " + mediaId;
		// Token 200 separates this item-state query from query 100 in onCreate and query 300 in
		// checkShareCode2.
		queryHelper.startQuery(200,
				null, ContentItemUris.CONTENT_URI, projection,
				selection, null, null);
	}

	protected void checkShareCode2() {
		Logger.info("checkShareCode()", TAG);
		// Only outbox items with share type 3 query their share code again; every other item
		// returns without a query.
		if (BoxType.OUT_BOX == boxType && 3 == shareType) {

			final String[] projection = { "share_code",
					"share_code_expire_date" };

			final String selection = "media_id = " + mediaId;
			queryHelper.startQuery(300,
					null, ContentItemUris.CONTENT_URI, projection,
					selection, null, null);
		}
	}
	
}
