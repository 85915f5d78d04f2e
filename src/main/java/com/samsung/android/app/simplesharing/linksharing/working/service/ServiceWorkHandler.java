/*
 * Runs the share work on one background looper shared by every instance: callers post Messages
 * whose obj is a ShareItem, and handleMessage picks the work by the item's trigger code. Uploads
 * hash and send each readable file, ask the server for a link and then write token, expiry and
 * file addresses to the share store; downloads fetch a received item's files into the downloads
 * folder and fill in each file's row. Pause and cancel reach transfers already running through the
 * static stopped set, which sendMessageAtTime fills before the message is queued and which the
 * upload and download loops check between files. Every outcome is built by result from the
 * request's extras and sent to the Messenger stored in them, so a request without one finishes
 * without any reply.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.constant.CodeNames;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.device.PcItem;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.sms.SmsData;
import com.samsung.android.app.simplesharing.linksharing.working.sms.SmsSendService;
import com.samsung.android.app.simplesharing.linksharing.working.sms.SmsUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;
import com.samsung.android.sdk.ssf.share.io.AddRecipientsRequest;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;
import com.samsung.android.sdk.ssf.share.io.PushBasicData;
import com.samsung.android.sdk.ssf.share.io.PushMessageData;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Does the share services' work on a background thread, one request at a time: uploads an item's
 * files to the link-sharing server and makes its link, adds recipients (who get the link by SMS)
 * or the account's PCs (which the server lists),
 * pauses, cancels and deletes shares, downloads received items, asks for a link's info and the
 * share policy. Each request's outcome goes to the client's Messenger as a ShareItem with the
 * request and its result code (1 started, 2 progress, 7 done, 4 paused, 0 ok, negative: error);
 * the share store is kept in step (status 101 uploading, 200 done, 401 paused, 402 failed, 500 expired).
 */
public class ServiceWorkHandler extends Handler {

    /** The service that the work's events go to. */
    public interface ShareCallbackTarget {
        /**
         * Receives a share's event from the service's side.
         */
        void onShareEvent(ShareItem item);

        /**
         * Called once a canceled item's row has been deleted, with that item's media id.
         */
        void cancelNotification(long id);

        ProfileData getProfileData();

        void onDownloadCompleted(ShareItem item);

        void onDownloadStatus(ShareItem item);

        void onDownloadAllRequested();

        void onRemoveRequested(ShareItem item);

        void onCancelRequested(ShareItem item);

        void onResumeRequested(ShareItem item);

        void onClearRequested(ShareItem item);

        void onNotifyProgress(ShareItem item);
    }

    private static final String TAG = "ServiceWorkHandler";
    /**
     * Shared by every instance, and started again by workLooper when the previous thread has died.
     */
    private static HandlerThread workThread;
    /** Items whose running upload or download is to stop: paused or canceled. */
    private static final Set<Long> stopped = Collections.synchronizedSet(new HashSet<Long>());

    private final Context context;
    private final ShareCallbackTarget target;

    /**
     * Every instance posts to the same thread, so work from several handlers still runs one
     * request at a time.
     */
    public ServiceWorkHandler(Context context, ShareCallbackTarget target) {
        super(workLooper());
        // The application context is kept, not the caller's, since this handler and its thread
        // outlive any one request.
        this.context = context.getApplicationContext();
        this.target = target;
    }

    /**
     * Synchronized so two handlers built at once can't start two threads; HandlerThread.getLooper
     * waits until the new thread has its looper ready.
     */
    private static synchronized android.os.Looper workLooper() {
        if (workThread == null || !workThread.isAlive()) {
            workThread = new HandlerThread("ShareWork");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /**
     * A pause or cancel stops the item's running upload (or a cancel its download) at once, before it reaches the queue.
     * A new upload or download of the item clears its stop as it is queued, so only a later pause or cancel stops it.
     */
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Runs on the sender's thread, before the message waits in the queue: for example, with
        // item 7 uploading, posting a 2004 for item 7 adds 7 here at once, and upload sees it
        // before its next file.
        if (msg.obj instanceof ShareItem) {
            ShareItem item = (ShareItem) msg.obj;
            int trigger = item.getTrigger();
            // These are the triggers that handleMessage treats as pause (2004), cancel (2006,
            // 2029) or ending a download (2007, 2030).
            if (trigger == 2004 || trigger == 2006 || trigger == 2029 || trigger == 2007 || trigger == 2030) {
                stopped.add(item.getMediaId());
            } else if (startsWork(trigger)) {
                // Removing the stop as new work is queued means an old pause can't end a fresh
                // upload or download of the same item.
                stopped.remove(item.getMediaId());
            }
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * The share triggers of handleMessage plus the two download triggers 2001 and 2012.
     */
    private static boolean startsWork(int trigger) {
        switch (trigger) {
            case 2008: case 2009: case 2011: case 2013: case 2014: case 2016: case 2017:
            case 2020: case 2021: case 2022: case 2025: case 2026: case 2001: case 2012:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a ShareItem is dropped without a reply.
        if (!(msg.obj instanceof ShareItem)) {
            return;
        }
        ShareItem request = (ShareItem) msg.obj;
        int trigger = request.getTrigger();
        Logger.info("work " + CodeNames.requestName(trigger) + " mediaId=" + request.getMediaId(), TAG);
        switch (trigger) {
            case 2008:
            case 2009:
            case 2011:
            case 2013:
            case 2014:
            case 2016:
            case 2017:
            case 2020:
            case 2021:
            case 2022:
            case 2025:
            case 2026:
                // An arg1 of 1 marks a resend, which comes back in the done result as
                // extra_is_resend.
                share(request, msg.arg1 == 1);
                break;
            case 2004:
                // Status 401 marks the item paused in the store; an upload still running sees the
                // stop between files and reports 4 through stop.
                stopped.add(request.getMediaId());
                setStatus(request.getMediaId(), 401, null);
                report(request, 0);
                break;
            case 2005:
                // 2005 marks the item paused without adding it to stopped, so a transfer already
                // running is not interrupted by it.
                setStatus(request.getMediaId(), 401, null);
                report(request, 0);
                break;
            case 2006:
            case 2029:
                stopped.add(request.getMediaId());
                // Deleting the row is what stop later reads as a cancel: with no row left it
                // reports -33 instead of 4.
                context.getContentResolver().delete(mediaUri(request.getMediaId()), null, null);
                target.cancelNotification(request.getMediaId());
                report(request, 3);
                break;
            case 2007:
            case 2030:
                // the download stopped between files (download()): the item stays a received one
                stopped.remove(request.getMediaId());
                setStatus(request.getMediaId(), 200, null);
                report(request, 3);
                break;
            case 2001:
            case 2012:
                download(request);
                break;
            case 2024:
                updateComment(request);
                break;
            case 4000:
                unshare(request);
                break;
            case 5000:
                contentsInfo(request);
                break;
            case 5002:
                pcList(request);
                break;
            case 3000:
                networkLost(request);
                break;
            case 5003:
                sharePolicy(request);
                break;
            case 1000:
                push(request);
                break;
            default:
                // Unknown triggers still get result 0 back.
                report(request, 0);
                break;
        }
    }

    /**
     * A new client is built for each call from the configured server address; nothing is kept
     * between requests.
     */
    private SsfClient client() {
        return new SsfClient(AppConfig.getInstance().getServerUrl());
    }

    /**
     * Makes the item's link when it has none (or a new one is asked for), then adds the request's
     * recipients; a file that can't be read is left out when partial uploads are on, else the
     * share fails.
     */
    private void share(ShareItem asked, boolean resend) {
        // a link request (2016) shows its upload as an upload; it answers with its result alone
        ShareItem request = asked;
        if (asked.getTrigger() == 2016) {
            // The copy is built from the same extras, so the upload's reports reach the same
            // client under trigger 2013; the original 2016 request only gets its final result,
            // through report(asked, ...).
            request = new ShareItem(asked.getExtras());
            request.setTrigger(2013);
        }
        long mediaId = request.getMediaId();
        String token = null;
        String url = null;
        long expire = 0;
        int contentCount = 0;
        String comment = null;
        // Reads the item's current link state; when the row is missing the request ends with
        // result 5 and nothing is uploaded.
        try (Cursor cursor = context.getContentResolver().query(mediaUri(mediaId),
                new String[]{"token", "share_code_url", "expire_date", "content_cnt", "media_data_str"},
                null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.error("no item " + mediaId, TAG);
                report(request, 5);
                return;
            }
            token = cursor.getString(0);
            url = cursor.getString(1);
            expire = cursor.getLong(2);
            contentCount = cursor.getInt(3);
            comment = cursor.getString(4);
        }
        int trigger = request.getTrigger();
        try {
            // A new link is made when the item has no token yet, or for trigger 2022 or 2017 even
            // when one exists; otherwise the stored link is reused.
            if (TextUtils.isEmpty(token) || trigger == 2022 || trigger == 2017) {
                ShareContentsResponse link = upload(request, comment);
                if (link == null) {
                    // upload has already reported its own failure or stop for the 2013 copy; only
                    // the original 2016 request still needs a result, -1.
                    if (asked != request) {
                        report(asked, -1);
                    }
                    return;
                }
                token = link.getContentsToken();
                url = link.getPublicUrl();
                expire = link.getExpiredTime();
                // Counted from the store's file rows after the upload, since in partial mode
                // upload deletes the rows of files it couldn't read.
                contentCount = count(mediaId);
            }
            ArrayList<String> numbers = recipients(request);
            // The server is asked to add recipients only when the request names some.
            if (!numbers.isEmpty()) {
                addRecipients(mediaId, token, numbers, url, expire, contentCount);
            }
            ArrayList<Integer> pcIds = request.getExtras().getIntegerArrayList("extra_pc_ids");
            // PCs are sent the link by their integer ids; a missing or empty list skips that call.
            if (pcIds != null && !pcIds.isEmpty()) {
                client().sendToPcs(token, pcIds);
            }
        } catch (SsfClient.Refused e) {
            Logger.error("refused: " + e.error, TAG);
            fail(request, -1);
            if (asked != request) {
                report(asked, -1);
            }
            return;
        } catch (IOException e) {
            Logger.error("server not reached: " + e, TAG);
            fail(request, -2);
            if (asked != request) {
                report(asked, -2);
            }
            return;
        }
        // Result 7 is the share's done report, carrying the token, expiry and url whether the link
        // is new or reused.
        ShareItem done = result(request, 7);
        done.setContentsToken(token);
        done.setExpireTime(expire);
        done.getExtras().putString("extra_share_code_url", url);
        done.getExtras().putBoolean("extra_is_resend", resend);
        send(done);
        if (asked != request) {
            report(asked, 0);
        }
    }

    /** Uploads the item's files and makes their link; null when it stopped (paused, canceled, failed). */
    private ShareContentsResponse upload(ShareItem request, String comment) throws IOException {
        // Rows are read in _id order, so a file's position here is the same position it takes in
        // the upload token list and in the /files/ index written at the end.
        long mediaId = request.getMediaId();
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(contentUri(mediaId),
                new String[]{"_id", "filename", "content_type", "local_file"}, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                names.add(cursor.getString(1));
                types.add(TextUtils.isEmpty(cursor.getString(2)) ? "application/octet-stream" : cursor.getString(2));
                // String.valueOf keeps a null local_file from throwing here; such a row is then
                // read in the hashing loop below, where any IOException or SecurityException
                // counts it as unreadable.
                uris.add(Uri.parse(String.valueOf(cursor.getString(3))));
            }
        }
        // Status 101 and result 1 go out before any file is read, so the client sees the upload
        // start even when every file then proves unreadable.
        setStatus(mediaId, 101, null);
        report(request, 1);

        // An extra in the request overrides the feature flag, which is only the default.
        boolean partial = request.getExtras().getBoolean("extra_check_partial_upload",
                FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD));
        List<Integer> readable = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        List<String> hashes = new ArrayList<>();
        // Each file is read once in full to get its SHA-256 and byte count, both of which
        // issueUploadToken is given.
        for (int i = 0; i < uris.size(); i++) {
            try {
                long[] size = new long[1];
                hashes.add(hash(uris.get(i), size));
                sizes.add(size[0]);
                readable.add(i);
            } catch (IOException | SecurityException e) {
                Logger.error("can't read " + uris.get(i) + ": " + e, TAG);
                // In partial mode the unreadable file's row is deleted at once, so the stored item
                // lists only what is uploaded; otherwise the row stays and the share fails below.
                if (partial) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(
                            Uri.parse("content://" + MediaContract.AUTHORITY + "/content"), ids.get(i)), null, null);
                }
            }
        }
        // Example: 3 files with 1 unreadable fail with -5 unless partial is on, when the other 2
        // go ahead; with no readable file the share fails with -5 in both modes.
        if (readable.isEmpty() || (!partial && readable.size() < uris.size())) {
            fail(request, -5);
            return null;
        }

        SsfClient client = client();
        String[] contentTypes = new String[readable.size()];
        long[] fileSizes = new long[readable.size()];
        long total = 0;
        // These arrays are indexed by position among readable files: with files 0 and 2 readable,
        // position 1 holds file 2's type, while sizes and hashes were added only for readable
        // files and so line up directly.
        for (int i = 0; i < readable.size(); i++) {
            contentTypes[i] = types.get(readable.get(i));
            fileSizes[i] = sizes.get(i);
            total += fileSizes[i];
        }
        IssueUploadTokenResponse tokens = client.issueUploadToken(contentTypes, fileSizes, hashes.toArray(new String[0]));
        ArrayList<ContentForShare> contents = new ArrayList<>();
        long sentBefore = 0;
        for (int i = 0; i < readable.size(); i++) {
            IssueUploadTokenResponse.File file = tokens.getFileList().get(i);
            // A file refused a token fails the share with -1; files already uploaded before it
            // stay as they are.
            if (file.getRcode() != 0) {
                Logger.error("no upload token: " + file.getRcode() + " " + file.getRmsg(), TAG);
                fail(request, -1);
                return null;
            }
            // The stop is checked before each file, so a pause lets the file in progress finish;
            // stop then tells a pause (4) from a cancel (-33).
            if (stopped.contains(mediaId)) {
                stop(request);
                return null;
            }
            int index = readable.get(i);
            ShareItem started = result(request, 1);
            started.setFilePath(names.get(index));
            // Progress covers all readable files: with sizes 100 and 300 the second file starts at
            // (100, 400) and reports (100 + sent, 400) while it goes.
            started.setProgress(sentBefore, total);
            send(started);
            final long base = sentBefore;
            final long all = total;
            try (InputStream in = context.getContentResolver().openInputStream(uris.get(index))) {
                // Each progress callback sends a result 2 with the bytes so far of the whole item,
                // not of this file alone.
                client.upload(file.getUrl(), names.get(index), in, fileSizes[i], (sent, length) -> {
                    ShareItem progress = result(request, 2);
                    progress.setFilePath(names.get(index));
                    progress.setProgress(base + sent, all);
                    send(progress);
                });
            }
            // The size measured while hashing is written back to the file's row.
            sentBefore += fileSizes[i];
            ContentValues values = new ContentValues();
            values.put("file_size", fileSizes[i]);
            context.getContentResolver().update(ContentUris.withAppendedId(contentUri(mediaId), ids.get(index)),
                    values, null, null);
            contents.add(new ContentForShare(file.getUpload_token(), contentTypes[i]));
        }
        // Checked once more after the last file, so a pause that came during it still stops the
        // share before a link is made.
        if (stopped.contains(mediaId)) {
            stop(request);
            return null;
        }

        // The expiry is passed as seconds: 7 days from PrefManager give 7 * 24 * 3600 = 604800.
        ShareContentsRequest share = new ShareContentsRequest(null, "link", contents, comment, null, 3,
                String.valueOf(PrefManager.getExpiryDays() * 24L * 3600));
        share.contents_total_to_upload = String.valueOf(contents.size());
        // The first readable file's name becomes the link's title.
        share.title = names.get(readable.get(0));
        ShareContentsResponse link = client.shareContents(share);

        // The store gets the link only now, after every file was sent; a share that stopped
        // earlier keeps no token, so its next attempt uploads again.
        ContentValues values = new ContentValues();
        values.put("token", link.getContentsToken());
        values.put("share_code", link.getShareCode());
        values.put("share_code_url", link.getPublicUrl());
        values.put("expire_date", link.getExpiredTime());
        values.put("share_code_expire_date", link.getExpiredTime());
        values.put("content_cnt", contents.size());
        values.put("total_content_cnt", contents.size());
        values.put("size", total);
        values.put("status", 200);
        values.putNull("error");
        context.getContentResolver().update(mediaUri(mediaId), values, null, null);
        for (int i = 0; i < readable.size(); i++) {
            ContentValues file = new ContentValues();
            // File addresses are the link's url plus /files/ and the file's position among
            // uploaded files: the first becomes url/files/0.
            file.put("remote_uri", link.getPublicUrl() + "/files/" + i);
            context.getContentResolver().update(ContentUris.withAppendedId(contentUri(mediaId),
                    ids.get(readable.get(i))), file, null, null);
        }
        Logger.info("link made for " + mediaId + ", " + contents.size() + " files", TAG);
        return link;
    }

    /** The request's recipients (raw data ids of contacts, or numbers) as phone numbers. */
    private ArrayList<String> recipients(ShareItem request) {
        // Contacts come first, then direct numbers; duplicates are dropped by exact string match
        // only.
        ArrayList<String> numbers = new ArrayList<>();
        ArrayList<String> ids = request.getExtras().getStringArrayList("extra_recipient_ids");
        if (ids != null && !ids.isEmpty()) {
            ArrayList<ProfileData> profiles = ContactGroupProvider.getProfiles(context, ids.toArray(new String[0]));
            if (profiles != null) {
                for (ProfileData profile : profiles) {
                    // Profiles without a number are skipped.
                    if (!TextUtils.isEmpty(profile.getNumber()) && !numbers.contains(profile.getNumber())) {
                        numbers.add(profile.getNumber());
                    }
                }
            }
        }
        ArrayList<String> direct = request.getExtras().getStringArrayList("extra_recipient_numbers");
        if (direct != null) {
            for (String number : direct) {
                if (!numbers.contains(number)) {
                    numbers.add(number);
                }
            }
        }
        return numbers;
    }

    /** Tells the server the new recipients and sends the link by SMS to those it can't reach. */
    private void addRecipients(long mediaId, String token, ArrayList<String> numbers, String url, long expire,
                               int contentCount) throws IOException {
        List<PhoneNumber> toList = new ArrayList<>();
        // Each number is sent paired with the device's current country ISO.
        String country = CountryUtil.getCountryIso(context);
        for (String number : numbers) {
            toList.add(new PhoneNumber(country, number));
        }
        UpdateSharedContentsResponse response = client().addRecipients(token, new AddRecipientsRequest(toList));
        ArrayList<String> smsTo = new ArrayList<>();
        // Only numbers the server flags need_to_sms get the SMS; the others get none from here.
        if (response.push_status != null) {
            for (UpdateSharedContentsResponse.PushStatus status : response.push_status) {
                if (status.need_to_sms) {
                    smsTo.add(status.to_msisdn);
                }
            }
        }
        // The stored to_list is merged with the new numbers, keeping order and dropping exact
        // duplicates, and the result is saved as recipient_ids.
        ArrayList<String> all = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(mediaUri(mediaId), new String[]{"to_list"},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                Collections.addAll(all, cursor.getString(0).split(";"));
            }
        }
        for (String number : numbers) {
            if (!all.contains(number)) {
                all.add(number);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", TextUtils.join(";", all));
        context.getContentResolver().update(mediaUri(mediaId), values, null, null);
        // The SMS is sent by a job with deadline 0, so it may run at once, carrying the link,
        // numbers, expiry and file count as transient extras.
        if (!smsTo.isEmpty()) {
            Intent sms = SmsUtil.getSmsSendIntent(context, new SmsData(url, smsTo, expire, contentCount));
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(SmsUtil.getUniqueJobId(scheduler),
                    new ComponentName(context, SmsSendService.class))
                    .setTransientExtras(sms.getExtras())
                    .setOverrideDeadline(0)
                    .build());
            Logger.info("SMS for " + smsTo.size() + " recipients", TAG);
        }
    }

    /**
     * Only the stored comment changes, no server call is made, and the client gets result 10.
     */
    private void updateComment(ShareItem request) {
        ContentValues values = new ContentValues();
        values.put("media_data_str", request.getExtras().getString("extra_comment"));
        context.getContentResolver().update(mediaUri(request.getMediaId()), values, null, null);
        report(request, 10);
    }

    /** The network is gone: running transfers stop and wait for it (error -10). */
    private void networkLost(ShareItem request) {
        // Items in status 101 (uploading) or 300 (downloading) are marked paused (401) with error
        // -10 and added to stopped, so their loops stop before their next file.
        ArrayList<Integer> mediaIds = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI,
                new String[]{"_id"}, "status IN (101, 300)", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                mediaIds.add(cursor.getInt(0));
                types.add(-10);
                stopped.add(cursor.getLong(0));
                setStatus(cursor.getLong(0), 401, -10);
            }
        }
        // One answer lists each affected media id alongside a types list of -10 for each; when
        // nothing was running both lists are empty.
        ShareItem answer = result(request, 0);
        answer.getExtras().putIntegerArrayList("extra_media_id_list", mediaIds);
        answer.setTypes(types);
        send(answer);
    }

    /** Deletes the item's link on the server and marks it unshared. */
    private void unshare(ShareItem request) {
        // With no stored token there is nothing to delete on the server, and the item is still
        // marked 600.
        String token = column(request.getMediaId(), "token");
        try {
            if (!TextUtils.isEmpty(token)) {
                client().deleteSharedContents(token);
            }
        } catch (IOException e) {
            Logger.error("unshare: " + e, TAG);
            report(request, e instanceof SsfClient.Refused ? -1 : -2);
            return;
        }
        setStatus(request.getMediaId(), 600, null);
        report(request, 0);
    }

    private void contentsInfo(ShareItem request) {
        // A token in the request's extras is used before the stored one.
        String token = request.getExtras().getString("extra_contents_token", column(request.getMediaId(), "token"));
        ShareItem answer;
        try {
            GetSharedContentsInfoResponse info = client().getSharedContentsInfo(token);
            // -41 means the link has no files left; a 404 or 410 refusal is read the same way
            // below.
            answer = result(request, info.contents == null || info.contents.isEmpty() ? -41 : 0);
            answer.setExpireTime(info.expired_time);
            answer.setShareCode(info.share_code);
        } catch (SsfClient.Refused e) {
            // The server's own error code and message go into the answer whichever result is
            // chosen.
            answer = result(request, e.error.httpStatusCode == 404 || e.error.httpStatusCode == 410 ? -41 : -1);
            answer.setErrorCode((int) e.error.serverErrorCode);
            answer.setErrorMessage(e.error.serverErrorMsg);
        } catch (IOException e) {
            answer = result(request, -1);
            answer.setErrorMessage(e.toString());
        }
        answer.setContentsToken(token);
        send(answer);
    }

    /** The account's computers that the server knows (-42: none). */
    private void pcList(ShareItem request) {
        try {
            ArrayList<PcItem> pcs = new ArrayList<>();
            // Devices with device_idx 0 are skipped and the rest become PcItems keyed by that
            // index as text; when none is left the answer is -42.
            for (JsonElement device : client().getDevices().getAsJsonArray("duids")) {
                JsonObject pc = device.getAsJsonObject();
                if (pc.get("device_idx").getAsInt() != 0) {
                    pcs.add(new PcItem(pc.get("model_number").getAsString(), 0, pc.get("device_idx").getAsString(), null));
                }
            }
            ShareItem answer = result(request, pcs.isEmpty() ? -42 : 0);
            answer.setPcItems(pcs);
            send(answer);
        } catch (IOException e) {
            Logger.error("PCs: " + e, TAG);
            report(request, -1);
        }
    }

    private void sharePolicy(ShareItem request) {
        try {
            // The three policy fields are passed on as strings in the answer's extras under the
            // server's own names.
            JsonObject policy = client().getSharePolicy();
            ShareItem answer = result(request, 0);
            answer.getExtras().putString("quota", policy.get("quota").getAsString());
            answer.getExtras().putString("max_file_size", policy.get("max_file_size").getAsString());
            answer.getExtras().putString("apk_file_supported", policy.get("apk_file_supported").getAsString());
            send(answer);
        } catch (IOException e) {
            report(request, -1);
        }
    }

    /**
     * A push (the push agent's message: PushMessageData, whose message is a PushBasicData: c0 the
     * link's contents token, c1 the push's type, 1 an incoming share): the link's files are asked
     * from the server and the received item is stored (inbox, new) with a row per file, not
     * downloaded yet; the answer (0) has the item's id and expiry.
     */
    private void push(ShareItem request) {
        PushMessageData push = null;
        PushBasicData data = null;
        try {
            push = new Gson().fromJson(request.getExtras().getString("message"), PushMessageData.class);
            data = push == null ? null : new Gson().fromJson(push.message, PushBasicData.class);
        } catch (JsonSyntaxException e) {
            Logger.error("push: " + e, TAG);
        }
        // Malformed JSON, a push of another type or one without a token are all answered with 0,
        // and nothing is stored.
        if (data == null || !"1".equals(data.c1) || TextUtils.isEmpty(data.c0)) {
            Logger.info("push: no incoming share", TAG);
            report(request, 0);
            return;
        }
        try {
            GetSharedContentsInfoResponse info = client().getSharedContentsInfo(data.c0);
            // A null file list means the link is gone (-41); an empty list still stores the item,
            // with no file rows.
            if (info.contents == null) {
                report(request, -41);
                return;
            }
            long size = 0;
            for (ContentsTokenDetail content : info.contents) {
                // The item's size is the sum of its files' sizes as the server states them.
                size += content.size;
            }
            ContentValues item = new ContentValues();
            item.put("token", info.contents_token);
            item.put("share_code", info.share_code);
            item.put("share_code_url", info.url);
            item.put("expire_date", info.expired_time);
            item.put("share_code_expire_date", info.expired_time);
            item.put("share_type", 0);
            item.put("status", 200);
            item.put("badge_status", 1);
            item.put("recipient_ids", push.sender);
            item.put("total_content_cnt", info.contents.size());
            item.put("content_cnt", info.contents.size());
            item.put("size", size);
            item.put("media_data_str", info.description);
            // The new row's id becomes the media id for its file rows and for the answer.
            long mediaId = ContentUris.parseId(context.getContentResolver().insert(
                    MediaContract.Shares.Downloads.CONTENT_URI, item));
            for (ContentsTokenDetail content : info.contents) {
                ContentValues file = new ContentValues();
                file.put("filename", content.original);
                file.put("file_size", content.size);
                file.put("content_type", content.content_type);
                // remote_uri is what download later matches against the link's file urls to find
                // each file's row.
                file.put("remote_uri", content.url);
                context.getContentResolver().insert(contentUri(mediaId), file);
            }
            ShareItem stored = result(request, 0);
            stored.setMediaId(mediaId);
            stored.setExpireTime(info.expired_time);
            send(stored);
        } catch (IOException e) {
            Logger.error("push: " + e, TAG);
            report(request, e instanceof SsfClient.Refused ? -1 : -2);
        }
    }

    /**
     * Downloads a received item's files (all, or the request's content ids) from its link into the
     * downloads folder: each file's row gets its local copy, the client hears of each file (1) and
     * the bytes so far (2), then of the end (0, with the files' content ids).
     */
    private void download(ShareItem request) {
        long mediaId = request.getMediaId();
        String token = column(mediaId, "token");
        ArrayList<Integer> wanted = request.getContentIds();
        // A missing or empty list of content ids downloads every file, as does the download-all
        // flag.
        boolean all = request.isDownloadAll() || wanted == null || wanted.isEmpty();
        try {
            GetSharedContentsInfoResponse info = client().getSharedContentsInfo(token);
            // A link with no files is handled as an expired one.
            if (info.contents == null || info.contents.isEmpty()) {
                expire(request);
                return;
            }
            // the storage location setting: 1 the SD card (the app's folder on it) while one is mounted
            android.os.storage.StorageVolume card = PrefManager.getStorageLocationType() == 1
                    ? com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.EnhancedFeatureUtil.getDevice(context) : null;
            // Without a card, the app's downloads folder on primary storage; on the card, the
            // matching Android/data path of this package.
            File dir = card == null ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(card.getDirectory(),
                    "Android/data/" + context.getPackageName() + "/files/" + Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // the item's files as the incoming share stored them, matched to the link's by address
            List<Long> rowIds = new ArrayList<>();
            List<String> rowUris = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(contentUri(mediaId),
                    new String[]{"_id", "remote_uri"}, null, null, "_id")) {
                while (cursor != null && cursor.moveToNext()) {
                    rowIds.add(cursor.getLong(0));
                    rowUris.add(cursor.getString(1));
                }
            }
            List<ContentsTokenDetail> files = new ArrayList<>();
            List<Long> fileRows = new ArrayList<>();
            long total = 0;
            for (ContentsTokenDetail content : info.contents) {
                // Files are matched to rows by exact url; a server file with no stored row is
                // still downloaded when all are wanted, and gets a new row afterwards.
                int index = rowUris.indexOf(content.url);
                Long row = index >= 0 ? rowIds.get(index) : null;
                // Example: wanted [12] with rows 11 and 12 matching urls A and B: only B is
                // downloaded, and total is B's size.
                if (all || (row != null && wanted.contains(row.intValue()))) {
                    files.add(content);
                    fileRows.add(row);
                    total += content.size;
                }
            }
            // Status 300 marks the item as downloading, which networkLost looks for.
            setStatus(mediaId, 300, null);
            ArrayList<Integer> contentIds = new ArrayList<>();
            long before = 0;
            String last = null;
            for (int i = 0; i < files.size(); i++) {
                if (stopped.contains(mediaId)) {
                    return; // canceled: the files left stay on the server
                }
                ContentsTokenDetail content = files.get(i);
                // Only the last path part of the server's name is used, and an existing file is
                // never overwritten: a second a.jpg becomes a (1).jpg.
                File target = freeFile(dir, new File(content.original).getName());
                last = target.getName();
                ShareItem started = result(request, 1);
                started.setFilePath(last);
                started.setProgress(before, total);
                send(started);
                final long base = before;
                final long all2 = total;
                final String name = last;
                try (OutputStream out = new FileOutputStream(target)) {
                    client().download(content.url, out, (received, length) -> {
                        ShareItem progress = result(request, 2);
                        progress.setFilePath(name);
                        progress.setProgress(base + received, all2);
                        send(progress);
                    });
                }
                // Progress moves on by the server's stated size, while the row gets the size
                // actually written.
                before += content.size;
                ContentValues values = new ContentValues();
                values.put("filename", target.getName());
                values.put("file_size", target.length());
                values.put("content_type", content.content_type);
                values.put("local_file", Uri.fromFile(target).toString());
                values.put("remote_uri", content.url);
                // A file without a matching row gets a new one, and the new id is reported with
                // the others.
                Long row = fileRows.get(i);
                if (row != null) {
                    context.getContentResolver().update(ContentUris.withAppendedId(contentUri(mediaId), row),
                            values, null, null);
                } else {
                    Uri inserted = context.getContentResolver().insert(contentUri(mediaId), values);
                    row = inserted == null ? null : ContentUris.parseId(inserted);
                }
                if (row != null) {
                    contentIds.add(row.intValue());
                }
            }
            setStatus(mediaId, 200, null);
            ShareItem done = result(request, 0);
            done.setFilePath(last);
            done.getExtras().putIntegerArrayList("extra_content_id_list", contentIds);
            send(done);
        } catch (IOException e) {
            Logger.error("download: " + e, TAG);
            if (e instanceof SsfClient.Refused && (((SsfClient.Refused) e).error.httpStatusCode == 404
                    || ((SsfClient.Refused) e).error.httpStatusCode == 410)) {
                expire(request); // the link is deleted or expired, as contentsInfo tells it
                return;
            }
            // Other refusals give -1 and no answer gives -2; the item is then marked paused (401)
            // with that error.
            int code = e instanceof SsfClient.Refused ? -1 : -2;
            setStatus(mediaId, 401, code);
            report(request, code);
        }
    }

    /** The file name in dir, or "name (1).ext", "name (2).ext"... when a file has it already. */
    public static File freeFile(File dir, String name) {
        // Example: a.tar.gz splits at the last dot into a.tar and .gz, so the next free name is
        // a.tar (1).gz; .bashrc, whose only dot is first, has no extension and becomes .bashrc
        // (1).
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // Counts up from 1 until a name in dir doesn't exist yet.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + extension);
        }
        return file;
    }

    /** The link is gone (-41): the item is marked expired as RemoveItemsService marks it. */
    private void expire(ShareItem request) {
        // The values are handed to MediaDataUtil.updateMediaStatus first, then the same status 500
        // is written to this item's row.
        ContentValues values = new ContentValues();
        values.put("status", 500);
        MediaDataUtil.updateMediaStatus(context, values);
        context.getContentResolver().update(mediaUri(request.getMediaId()), values, null, null);
        report(request, -41);
    }

    private void stop(ShareItem request) {
        // A row that no longer exists means a cancel deleted it (result -33); a row still there
        // means a pause (result 4).
        boolean canceled = column(request.getMediaId(), "_id") == null;
        report(request, canceled ? -33 : 4);
    }

    /** The item failed: its state and error go to the store, no link is kept. */
    private void fail(ShareItem request, int result) {
        setStatus(request.getMediaId(), 402, result);
        report(request, result);
    }

    private String hash(Uri uri, long[] size) throws IOException {
        // The whole stream is read through the digest; size[0] is added to, not set, so callers
        // pass a fresh one-element array, and a null stream counts as unreadable.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            DigestInputStream digestIn = new DigestInputStream(in, digest);
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = digestIn.read(buffer)) > 0; ) {
                size[0] += n;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, 0x0a as 0a, giving 64 characters for
                // a SHA-256 digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private int count(long mediaId) {
        try (Cursor cursor = context.getContentResolver().query(contentUri(mediaId), new String[]{"_id"},
                null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private String column(long mediaId, String column) {
        try (Cursor cursor = context.getContentResolver().query(mediaUri(mediaId), new String[]{column},
                null, null, null)) {
            // Null when the item's row is gone, which stop relies on to tell a cancel.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void setStatus(long mediaId, int status, Integer error) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // A null error leaves the stored error as it was.
        if (error != null) {
            values.put("error", error);
        }
        context.getContentResolver().update(mediaUri(mediaId), values, null, null);
    }

    private static Uri mediaUri(long mediaId) {
        return ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI, mediaId);
    }

    private static Uri contentUri(long mediaId) {
        // An item's file rows live under its own uri plus /content.
        return Uri.withAppendedPath(mediaUri(mediaId), "content");
    }

    private static ShareItem result(ShareItem request, int result) {
        // Each result starts from the request's extras, so it carries the client Messenger and
        // whatever else the request was given.
        ShareItem item = new ShareItem(request.getExtras());
        item.setTrigger(request.getTrigger());
        item.setResult(result);
        item.setItems(request.getItems());
        return item;
    }

    private void report(ShareItem request, int result) {
        send(result(request, result));
    }

    /** The outcome goes to the service that handed the request over (its callback handler). */
    private void send(ShareItem item) {
        // Without a Messenger in the extras the outcome is only logged.
        Messenger client = item.getExtras().getParcelable("extra_client_callback");
        Logger.debug(CodeNames.requestName(item.getRequest()) + " -> " + CodeNames.resultName(item.getResult()), TAG);
        if (client == null) {
            return;
        }
        Message message = Message.obtain();
        message.obj = item;
        try {
            client.send(message);
        } catch (RemoteException e) {
            // A client that can't be reached loses this outcome; the work already done stays done.
            Logger.error(e, TAG);
        }
    }
}
