/*
 * Holds one share request together with its outcome. The request side lives in an extras Bundle,
 * and most getters read it on each call with a default when the key is absent. setExtras also
 * pulls the trigger, file list, device name and file size into fields. The outcome side is plain
 * fields that the work handler sets and the client reads back. A Bundle-based item and a
 * builder-made one look the same to getters, because both keep media id and start id in extras.
 */
package com.samsung.android.app.simplesharing.linksharing.working.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import com.samsung.android.app.simplesharing.linksharing.common.dto.device.PcItem;

import java.util.ArrayList;

/**
 * One request to the share services and its outcome: the request's extras (media id, trigger,
 * start id, the client's Messenger, network flags, ...) and what the work handler reports back
 * (request, result, progress, link, expiry, error).
 */
public class ShareItem {

    private Bundle extras = new Bundle();
    /**
     * -1 means no trigger; setTrigger keeps this field and the "extra_trigger" extra in step, so
     * getExtras hands the same trigger on.
     */
    private int trigger = -1;
    private int result;
    private int errorCode;
    private String errorMessage;
    private Object payload;
    private String filePath;
    private long totalSize;
    private long transferredSize;
    private long expireTime;
    private long altExpireTime;
    private String shareCode;
    private String contentsToken;
    private String deviceName;
    private long fileSize;
    private ArrayList<String> items;
    private ArrayList<Integer> types;
    private ArrayList<PcItem> pcItems;

    public ShareItem() {
    }

    public ShareItem(Intent intent) {
        // A null intent, or one without extras, leaves an empty item, with trigger -1 and media id
        // -1.
        this(intent == null ? null : intent.getExtras());
    }

    public ShareItem(Bundle bundle) {
        if (bundle != null) {
            setExtras(bundle);
        }
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        // The Bundle copy keeps later setMediaId or setStartId calls off the caller's Bundle.
        this.extras = new Bundle(extras);
        // Passing the current trigger as the default keeps it when the new extras have no trigger
        // key.
        trigger = this.extras.getInt("extra_trigger", trigger);
        // Unlike the trigger, these three are replaced even when absent, becoming null, null and
        // 0.
        items = this.extras.getStringArrayList("extra_file_list");
        deviceName = this.extras.getString("extra_device_name");
        fileSize = this.extras.getLong("extra_file_size");
    }

    public long getMediaId() {
        // -1 means no media id, which is also what the builder writes by default.
        return extras.getLong("extra_media_id", -1);
    }

    public void setMediaId(long mediaId) {
        extras.putLong("extra_media_id", mediaId);
    }

    /** The media id, or the fallback when the item has none. */
    public long getLongOr(long fallback) {
        long id = getMediaId();
        // For example, getLongOr(5) gives 5 when no id is set and 12 when the id is 12; a stored
        // -1 counts as none.
        return id == -1 ? fallback : id;
    }

    public long getShareId() {
        return getMediaId();
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
        extras.putInt("extra_trigger", trigger);
    }

    /** The request this item answers (its trigger). */
    public int getRequest() {
        // Request and token are the trigger under other names, so all three always agree.
        return trigger;
    }

    public int getToken() {
        return trigger;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStartId() {
        return extras.getInt("extra_start_id", -1);
    }

    public void setStartId(int startId) {
        extras.putInt("extra_start_id", startId);
    }

    /** The Messenger of the caller that asked for the request's outcome. */
    public Messenger getClient() {
        // Null when the caller passed no Handler, since DownloadStarter adds "extra_messenger"
        // only for a non-null one.
        return extras.getParcelable("extra_messenger");
    }

    public int getWifiOnly() {
        // -1 when not given, matching DownloadStarter, which leaves the extra out for a wifiOnly
        // of -1.
        return extras.getInt("extra_media_data1", -1);
    }

    public void setWifiOnly(int wifiOnly) {
        extras.putInt("extra_media_data1", wifiOnly);
    }

    public int getPausedBy() {
        // DownloadStarter stores 1 for a pause or cancel by the user and 0 otherwise; -1 means the
        // request carried neither.
        return extras.getInt("extra_media_data2", -1);
    }

    public boolean isDownloadAll() {
        return extras.getBoolean("extra_download_all", false);
    }

    public int getShareType() {
        return extras.getInt("extra_share_type", 0);
    }

    public boolean isResume() {
        return extras.getBoolean("extra_resume", false);
    }

    public int getDeferFlag() {
        return extras.getInt("extra_defer", 0);
    }

    public ArrayList<Integer> getContentIds() {
        return extras.getIntegerArrayList("extra_content_id_list");
    }

    public ArrayList<Integer> getMediaIds() {
        return extras.getIntegerArrayList("extra_media_id_list");
    }

    public int getNotificationId() {
        // The notification-cancel request stores the int notification id in the media id, so this
        // cast gives it back unchanged.
        return (int) getMediaId();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /** The file being transferred. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public void setProgress(long transferredSize, long totalSize) {
        // Both sizes are set together, so a reader always sees one progress report's pair.
        this.transferredSize = transferredSize;
        this.totalSize = totalSize;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /** The expiry the user chose for a reshared item (0: the link's own expiry). */
    public long getAltExpireTime() {
        return altExpireTime;
    }

    public void setAltExpireTime(long altExpireTime) {
        this.altExpireTime = altExpireTime;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getContentsToken() {
        return contentsToken;
    }

    public void setContentsToken(String contentsToken) {
        this.contentsToken = contentsToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The files of the request. */
    public ArrayList<String> getItems() {
        return items;
    }

    public ArrayList<String> getFileList() {
        // Never null: with no file list it returns a new empty list each call, and that list is
        // not stored, so adding to it changes nothing here.
        return items == null ? new ArrayList<String>() : items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /** Per media id of getMediaIds, what the request came to (2: resumed, else the error). */
    public ArrayList<Integer> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<Integer> types) {
        this.types = types;
    }

    public ArrayList<PcItem> getPcItems() {
        return pcItems;
    }

    public void setPcItems(ArrayList<PcItem> pcItems) {
        this.pcItems = pcItems;
    }

    public static class ShareItemBuilder {
        /**
         * Both default to -1, and build always writes them into extras, so an unset builder value
         * reads back as -1, the same as an absent key.
         */
        private long mediaId = -1;
        private int startId = -1;

        public ShareItemBuilder setMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public ShareItemBuilder setStartId(int startId) {
            this.startId = startId;
            return this;
        }

        public ShareItem build() {
            ShareItem item = new ShareItem();
            item.setMediaId(mediaId);
            item.setStartId(startId);
            return item;
        }
    }
}
