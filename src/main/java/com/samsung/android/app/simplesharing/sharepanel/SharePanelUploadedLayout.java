/*
 * Shows one uploaded media item's share link, PIN code and expiry, plus a paged grid of apps that
 * can receive plain text. After inflation, initialize looks up the child views and then, in order,
 * prepares an expiry timer from the media table and loads the code, URL and expiry from the
 * file-URI table. It then builds the pager of share targets, the page marks, the click listeners
 * and a content observer on the media row. Most state, such as shareCode, expireTime, pageCount
 * and countDownTimer, is package-private, and the listeners, timer and observer are each
 * constructed with this layout. release cancels the timer and unregisters the observer.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.ShareConfig;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.server.ServerInfo;
import com.samsung.android.app.simplesharing.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePanelUploadedLayout extends ScrollView {

    static final String TAG = SharePanelUploadedLayout.class.getSimpleName();
    private static final String defaultDomain = ServerInfo.getDefaultDomain();

    /**
     * Projection for loadShareCode; these names must match the columns it later reads with
     * getColumnIndex.
     */
    private static final String[] shareCodeColumns = new String[] {
            "share_code", "share_code_url",
            "expire_date", "content_cnt"
    };

    private View dimmedLayout;
    private LinearLayout titleLayout;
    private LinearLayout contentsLayout;
    private LinearLayout contentsBottomLayout;
    private FrameLayout viewPagerLayout;
    private ViewPager viewPager;
    TextView linkTextView;
    TextView pinCodeTextView;
    LinearLayout pageMarkLayout;
    private TextView expiryTimeTextView;
    private ProgressBar linkProgressBar;
    private ProgressBar pinCodeProgressBar;
    private Button doneButton;
    private ImageButton helpButton;
    private ImageButton pinCodeRefreshButton;

    /**
     * currentPage is reset to 0 by setupPageMarks, and pageCount is computed by getShareTargets
     * before the pager and marks are built.
     */
    int currentPage;
    int pageCount;
    int contentCount;
    long mediaId;
    /**
     * Expiry time in epoch milliseconds read from the media row in startExpiryTimer; expireTime
     * instead comes from the file-URI row.
     */
    private long shareCodeExpireDate;
    long expireTime;
    boolean isRtl;
    String shareCode = "";
    private boolean isShareCodeMode;
    private ClipboardManager clipboardManager;

    public ShareActionListener actionListener = new ShareActionHandler(this);
    Context context;
    Resources resources;
    List<ResolveInfo> resolveInfoList;
    CountDownTimer countDownTimer;
    private ContentObserver contentObserver;
    String expireTimeText = "";
    Toast linkCopiedToast;
    Toast numberCopiedToast;

    public SharePanelUploadedLayout(Context context) {
        super(context);
    }

    public SharePanelUploadedLayout(Context context, AttributeSet ats) {
        this(context, ats, 0);
    }

    public SharePanelUploadedLayout(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);
    }

    /**
     * Must be called once after the view is inflated and before any other public method, since
     * every view field is assigned here. The trailing calls depend on their order.
     * startExpiryTimer only creates the timer, and loadShareCode starts it. setupViewPager reads
     * the link text that loadShareCode sets and computes the pageCount that setupPageMarks needs.
     */
    public void initialize(final Context context, long mediaId, final boolean isShareCodeMode) {

        this.context = context;
        this.resources = this.getResources();

        Configuration config = resources.getConfiguration();

        // isRtl decides the pager's starting page in setupViewPager and is passed to the adapter.
        isRtl = (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        this.isShareCodeMode = isShareCodeMode;
        this.mediaId = mediaId;
        clipboardManager = (ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        titleLayout = (LinearLayout) findViewById(R.id.share_panel_title_layout);
        contentsLayout = (LinearLayout) findViewById(R.id.share_panel_contents_layout);
        contentsBottomLayout = (LinearLayout) findViewById(R.id.share_panel_contents_bottom_layout);
        viewPagerLayout = (FrameLayout) findViewById(R.id.share_panel_viewpager_layout);
        dimmedLayout = findViewById(R.id.share_panel_viewpager_dimmedlayout);
        pageMarkLayout = (LinearLayout) findViewById(R.id.share_panel_page_mark);
        viewPager = (ViewPager) findViewById(R.id.share_panel_viewpager);
        linkTextView = (TextView) findViewById(R.id.share_panel_linktext);
        linkProgressBar = (ProgressBar) findViewById(R.id.share_panel_linktext_progress);
        pinCodeTextView = (TextView) findViewById(R.id.share_panel_pincode);
        pinCodeRefreshButton = (ImageButton) findViewById(R.id.share_panel_pincode_refresh);
        pinCodeProgressBar = (ProgressBar) findViewById(R.id.share_panel_pincode_progress);
        doneButton = (Button) findViewById(R.id.share_panel_done_btn);
        expiryTimeTextView = (TextView) findViewById(R.id.share_panel_expiry_time);

        helpButton = (ImageButton) findViewById(R.id.share_panel_help_imgbtn);
        helpButton.setContentDescription(resources.getString(R.string.tips_title_name,
                resources.getString(R.string.app_name)));

        // Outside share-code mode the title and Done button are hidden, and the contents get a top
        // margin equal to the portrait padding instead.
        if (!isShareCodeMode) {
            titleLayout.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams contentsLayoutParams = (LinearLayout.LayoutParams) contentsLayout
                    .getLayoutParams();
            int margin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_portrait_padding_size);
            contentsLayoutParams.setMargins(0, margin, 0, 0);
        }
        numberCopiedToast = Toast.makeText(context,
                resources.getString(R.string.number_copy_to_clipboard), Toast.LENGTH_SHORT);

        linkCopiedToast = Toast.makeText(context,
                resources.getString(R.string.link_copy_to_clipboard), Toast.LENGTH_SHORT);
        startExpiryTimer();
        loadShareCode();
        setupViewPager();
        setupPageMarks();
        setupClickListeners();
        registerMediaObserver();
    }

    /**
     * Replaces the displayed code, link and expiry date. Unlike loadShareCode, it sets the PIN
     * text without the expire-time suffix and leaves the content descriptions unchanged.
     */
    public void showShareCode(String shareCode, String shareCodeUrl, long expireDate) {

        pinCodeTextView.setText(shareCode);
        this.shareCode = shareCode;
        linkTextView.setText(shareCodeUrl);
        expireTime = expireDate;

        updateExpiryText();
    }

    /**
     * While loading, both progress bars and the dimmed overlay are shown. The expiry text becomes
     * INVISIBLE rather than GONE so that it keeps its space in the layout.
     */
    public void setProgress(boolean show) {

        int showProgress = show ? View.VISIBLE : View.GONE;
        int expiryVisibility = show ? View.INVISIBLE : View.VISIBLE;

        pinCodeProgressBar.setVisibility(showProgress);
        linkProgressBar.setVisibility(showProgress);
        dimmedLayout.setVisibility(showProgress);
        expiryTimeTextView.setVisibility(expiryVisibility);
    }

    /**
     * Registers share targets with AppUsageRanker when they are not already in the usage table. If
     * the query throws SQLiteException, nothing is registered. A null or empty cursor registers
     * every target.
     */
    private void recordAppUsage() {

        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://" + MediaContract.AUTHORITY + "/app_usage_stats"),
                    null, null, null, null);
        } catch (SQLiteException e) {
            Logger.log("No App_Usages_Stats DB", TAG);
            return;
        }

        if (cursor == null || cursor.getCount() == 0) {
            Logger.log("cursor is empty", TAG);

            if (cursor != null) {
                cursor.close();
            }

            for (ResolveInfo info : resolveInfoList) {
                AppUsageRanker.getInstance(context).addApp(info);
            }

            return;
        }

        boolean found;

        // A target is registered only when its activity class name matches no row's "packge_name"
        // value, compared case-insensitively.
        for (ResolveInfo info : resolveInfoList) {
            // The cursor is rewound for each target so that every target is compared against all
            // rows.
            cursor.moveToFirst();
            do {
                // found is reset for each row, and the break leaves it true, so after the loop it
                // tells whether any row matched.
                found = false;

                if (info.activityInfo.name.equalsIgnoreCase(cursor.getString(cursor
                        .getColumnIndex("packge_name")))) {
                    found = true;
                    break;
                }

            } while (cursor.moveToNext());

            if (!found) {
                AppUsageRanker.getInstance(context).addApp(info);
            }
        }

        cursor.close();

    }

    public void release() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Re-applies the landscape or portrait sizes whenever the configuration changes, for example
     * on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setScreenMargin(newConfig);
    }

    /**
     * Reapplies margins from the current configuration and re-renders the expiry date, so that
     * changes made while paused show on return.
     */
    public void refreshOnResume() {

        Configuration config = resources.getConfiguration();
        setScreenMargin(config);
        updateExpiryText();

    }

    /**
     * Builds the spoken description: code label, PIN, then "expires in" with minutes and two-digit
     * seconds. For example, if TimeUtils returns 10 minutes and 5 seconds, the duration reads "10"
     * + minutes label + "05" + seconds label.
     */
    private String formatShareCodeText(String pinCode, long expireDate) {
        StringBuilder tempTalkbackString = new StringBuilder();
        String strMin = TimeUtils.getMinutes(expireDate).toString();
        String strSec = String.format("%02d", TimeUtils.getSeconds(expireDate).intValue());
        StringBuilder expireDuration = new StringBuilder();
        expireDuration.append(strMin).append(resources.getString(R.string.talk_back_minutes))
                .append(strSec).append(resources.getString(R.string.talk_back_seconds));

        tempTalkbackString.append(resources.getString(R.string.talk_back_code)).
                append(pinCode).append(resources.getString(R.string.talk_back_expires_in,
                        expireDuration.toString()));

        return tempTalkbackString.toString();
    }

    public void setScreenMargin(Configuration config) {

        int titleWidth;
        int titleHeight;
        int paddingSide;
        int bottomMargin;
        int marginSide;

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleLayout
                .getLayoutParams();
        LinearLayout.LayoutParams contentsLayoutParams = (LinearLayout.LayoutParams) contentsLayout
                .getLayoutParams();
        LinearLayout.LayoutParams contentBottomLayoutParams = (LinearLayout.LayoutParams) contentsBottomLayout
                .getLayoutParams();

        // Landscape takes all five sizes from landscape dimens; any other orientation uses
        // portrait dimens with no bottom padding on the title.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleWidth = resources.getDimensionPixelSize(R.dimen.share_panel_landscape_width_size);
            titleHeight = resources
                    .getDimensionPixelSize(R.dimen.share_panel_landscape_title_height);
            paddingSide = resources
                    .getDimensionPixelSize(R.dimen.share_panel_landscape_padding_size);

            bottomMargin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_landscape_bottom_margin);
            marginSide = resources
                    .getDimensionPixelSize(R.dimen.share_panel_landscape_button_padding_size);
        } else {
            titleWidth = resources.getDimensionPixelSize(R.dimen.share_panel_portrait_width_size);
            titleHeight = resources
                    .getDimensionPixelSize(R.dimen.share_panel_portrait_title_height);
            paddingSide = resources
                    .getDimensionPixelSize(R.dimen.share_panel_portrait_padding_size);

            bottomMargin = 0;
            marginSide = resources
                    .getDimensionPixelSize(R.dimen.share_panel_portrait_button_padding_size);
        }

        titleLayoutParams.width = titleWidth;
        titleLayoutParams.height = titleHeight;

        // The contents and bottom sections take the title's width so that all three blocks line
        // up.
        contentsLayoutParams.width = titleWidth;
        contentBottomLayoutParams.width = titleWidth;

        // bottomMargin is applied as the title's bottom padding, not as a layout margin.
        titleLayout.setPadding(paddingSide, 0, paddingSide, bottomMargin);
        contentsLayout.setPadding(paddingSide, 0, paddingSide, 0);
        contentsBottomLayout.setPadding(paddingSide, 0, paddingSide, 0);
        viewPagerLayout.setPadding(marginSide, 0, marginSide, 0);
    }


    private void updateExpiryText() {
        String expireDate = TimeUtils.formatDate(context, expireTime);
        expiryTimeTextView.setText(resources.getString(R.string.expires_on, expireDate));
    }

    /**
     * Runs only in share-code mode. It reads share_code_expire_date from the media row whose _id
     * equals mediaId and creates, but does not start, a one-second-tick countdown.
     */
    final void startExpiryTimer() {

        if (isShareCodeMode) {
            long shareCodeMilli = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append(BaseColumns._ID).append(" == ").append(mediaId);
            String selection = sb.toString();

            Cursor mediaCursor = context.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI,
                    new String[] {
                        "share_code_expire_date"
                    }, selection, null, null);
            long timerTime;
            // The media row for mediaId must exist, because the first row's value is read
            // directly.
            mediaCursor.moveToFirst();
            shareCodeExpireDate = mediaCursor.getLong(mediaCursor
                    .getColumnIndex("share_code_expire_date"));

            // With code generation off, the timer runs a fixed 600000 ms (ten minutes). With it
            // on, the timer runs for the time left: an expiry 90000 ms from now gives a 90-second
            // countdown.
            if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)) {
                timerTime = 600000L;
                setPinCodeRefreshBtnVisibility(View.GONE);
            } else {
                // An already expired code shows the expired text and the refresh button, and
                // returns without creating a timer.
                if (shareCodeExpireDate - shareCodeMilli <= 0) {
                    pinCodeTextView.setText(R.string.code_expired);
                    pinCodeTextView.setContentDescription(resources
                            .getString(R.string.code_expired));
                    setPinCodeRefreshBtnVisibility(View.VISIBLE);
                    mediaCursor.close();
                    return;
                } else {
                    timerTime = shareCodeExpireDate - shareCodeMilli;
                    setPinCodeRefreshBtnVisibility(View.GONE);
                }
            }

            // Any earlier timer is cancelled before being replaced, so only one countdown ticks at
            // a time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new ExpiryCountDownTimer(this, timerTime, 1000);
            mediaCursor.close();

        }
    }

    /**
     * In share-code mode, reads the first file-URI row whose media_id equals mediaId and fills in
     * the PIN, link, expiry and content count. If there is no row, the views keep their previous
     * values.
     */
    final void loadShareCode() {

        if (isShareCodeMode) {

            StringBuilder sb = new StringBuilder();
            sb.append("media_id").append(" == ").append(mediaId);
            String selection = sb.toString();

            Cursor shareCodeCursor = context.getContentResolver().query(MediaContract.MediaFileUris.CONTENT_URI,
                    shareCodeColumns, selection, null, null);

            if (shareCodeCursor != null && shareCodeCursor.moveToFirst()) {
                shareCode = shareCodeCursor.getString(shareCodeCursor
                        .getColumnIndex("share_code"));
                String shareCodeToCopy = shareCode;
                String talkbackText = shareCode;
                if (isShareCodeMode) {
                    // Spoken text and expire-time suffix both use a fixed 600000 ms duration
                    // rather than the row's expire_date; the displayed PIN is the code with that
                    // suffix appended.
                    talkbackText = formatShareCodeText(shareCode, 600000L);
                    expireTimeText = TimeUtils.getExpireTimeText(600000L);
                    shareCodeToCopy = shareCode + expireTimeText;
                }
                pinCodeTextView.setContentDescription(talkbackText
                        + resources.getString(R.string.talk_back_double_tap_to_copy));
                pinCodeTextView.setText(shareCodeToCopy);
                linkTextView.setText(shareCodeCursor.getString(shareCodeCursor
                        .getColumnIndex("share_code_url")));
                linkTextView.setContentDescription(linkTextView.getText()
                        + resources.getString(R.string.talk_back_double_tap_to_copy));
                expireTime = shareCodeCursor.getLong(shareCodeCursor
                        .getColumnIndex("expire_date"));

                contentCount = shareCodeCursor.getInt(shareCodeCursor
                        .getColumnIndex("content_cnt"));

                // The countdown starts only if startExpiryTimer created one. In the expired case
                // there is none, and the expiry date text is not refreshed here.
                if (countDownTimer != null) {

                    countDownTimer.start();
                    updateExpiryText();
                }

            }
            if (shareCodeCursor != null) {
                shareCodeCursor.close();
            }

        }
    }

    /**
     * Returns false and leaves the clipboard untouched when content is null or empty; otherwise it
     * stores a plain-text clip labelled "COPY".
     */
    final boolean copyToClipboard(CharSequence content) {

        boolean copied = false;

        if (!TextUtils.isEmpty(content)) {
            ClipData clip = ClipData.newPlainText("COPY", content);
            clipboardManager.setPrimaryClip(clip);
            copied = true;
        }

        return copied;
    }

    /**
     * Adds one marker per page. The first marker is shown as selected at full opacity, and the
     * rest at 0.25 alpha.
     */
    private void setupPageMarks() {
        ImageView imageView;
        LinearLayout.LayoutParams markerLayoutParams;

        for (int i = 0; i < pageCount; i++) {

            imageView = new ImageView(context.getApplicationContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                imageView
                        .setBackgroundResource(R.drawable.share_panel_view_select);
                imageView.setAlpha(1.0f);
            } else {
                imageView.setBackgroundResource(R.drawable.share_panel_view_not_select);
                imageView.setAlpha(0.25f);
            }

            pageMarkLayout.addView(imageView);
            // The cast works because addView converts the plain ViewGroup.LayoutParams into
            // LinearLayout.LayoutParams, so the margins must be set after the view is added.
            markerLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            markerLayoutParams.leftMargin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            markerLayoutParams.rightMargin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
        }

        currentPage = 0;
    }


    /**
     * Outside limited mode, unseen targets are first recorded and the list is then reordered by
     * AppUsageRanker before the adapter receives it.
     */
    private void setupViewPager() {

        resolveInfoList = getShareTargets();

        if (!ShareConfig.getInstance().isLimitedMode()) {
            recordAppUsage();
            resolveInfoList = AppUsageRanker.getInstance(context).sortByUsage(resolveInfoList);
        }

        Bundle extras = new Bundle();
        String shareCodeUrl = linkTextView.getText().toString();
        extras.putString("extra_share_code_url", shareCodeUrl);
        extras.putLong("expire_time", expireTime);
        extras.putInt("extra_content_count", contentCount);
        viewPager.setAdapter(new SharePagerAdapter(resolveInfoList, pageCount, isRtl, actionListener));

        viewPager.setAdapter(new SharePagerAdapter(resolveInfoList, pageCount,
                isRtl, actionListener));
        viewPager.setAdapter(new SharePagerAdapter(resolveInfoList, pageCount,
                isRtl, actionListener));

        // In RTL the pager starts on the last page. With 3 pages it opens at item 2 and announces
        // page 3 of 3, while LTR announces page 1 of 3.
        if (isRtl) {
            viewPager.setCurrentItem(pageCount - 1);
        }

        String pageDescription = resources.getString(R.string.talk_back_page_number,
                viewPager.getCurrentItem() + 1, pageCount);

        pageMarkLayout.setContentDescription(pageDescription);

        // PageChangeListener receives this layout, so it can reach currentPage and pageMarkLayout
        // as pages change.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    private void setupClickListeners() {
        helpButton.setOnClickListener(new HelpClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
        linkTextView.setOnClickListener(new LinkClickListener(this));
        pinCodeTextView.setOnClickListener(new PinCodeClickListener(this));
        pinCodeRefreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    /**
     * Collects default activities that accept ACTION_SEND with text/plain, dropping any that
     * shouldExclude rejects, and sets pageCount as a side effect.
     */
    private List<ResolveInfo> getShareTargets() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        ResolveInfo info = null;
        final List<ResolveInfo> shareTargets = new ArrayList<ResolveInfo>();

        // The query result is drained from the front, so the kept targets stay in the order
        // PackageManager returned them.
        while (!infoList.isEmpty()) {
            info = infoList.remove(0);
            if (shouldExclude(infoList, info, getBlackList())) {
                continue;
            }
            shareTargets.add(info);
        }

        // four share targets per page
        pageCount = shareTargets.size() / 4;
        // The result is rounded up: 9 targets give 9 / 4 = 2 plus a remainder of 1, so 3 pages; 0
        // targets give 0 pages.
        if (shareTargets.size() % 4 != 0) {
            pageCount++;
        }

        return shareTargets;
    }

    private String[] getBlackList() {
        return getResources().getStringArray(R.array.black_list);
    }

    /**
     * Rejects a target whose activity package is blacklisted or whose application package is this
     * app's own, compared case-insensitively.
     */
    public boolean shouldExclude(List<ResolveInfo> infoList, ResolveInfo info,
            String[] blackList) {
        String selfPackage = context.getPackageName();
        boolean isInBlackList = isInBlackList(info, blackList);
        if (isInBlackList
                || info.activityInfo.applicationInfo.packageName
                        .equalsIgnoreCase(selfPackage)) {
            return true;
        }

        return false;
    }

    public boolean isInBlackList(ResolveInfo info, String[] blackList) {

        for (String blackPackage : blackList) {
            if (info.activityInfo.packageName.equalsIgnoreCase(blackPackage)) {
                return true;
            }
        }

        return false;
    }

    private void registerMediaObserver() {

        contentObserver = new MediaChangeObserver(this, new Handler());

        Uri fileUri = Uri.parse("content://"
                + MediaContract.AUTHORITY + "/media/"
                + mediaId);

        context.getContentResolver().registerContentObserver(fileUri, true, contentObserver);

    }

    /**
     * The refresh button's visibility changes only when share-code regeneration is enabled;
     * otherwise it keeps its layout-defined state.
     */
    final void setPinCodeRefreshBtnVisibility(int state) {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)) {
            pinCodeRefreshButton.setVisibility(state);
        }
    }

}
