package com.samsung.android.app.simplesharing.linksharing.working.service;

/** Columns the share services read from the share store. */
public class ShareConstants {

    /** An item's state ("media"). */
    public static final String[] DEFAULT_PROJECTION = {"_id", "media_box", "status", "error", "token",
            "share_type", "to_list", "expire_date", "media_data_int2"};

    /** An item and its link. */
    public static final String[] FILES_PROJECTION_TOKEN = {"_id", "status", "token", "share_code",
            "share_code_url", "expire_date", "share_code_expire_date", "content_cnt", "to_list"};

    /** The files of an item ("view_contents"). */
    public static final String[] FILES_PROJECTION_ALL = {"_id", "media_id", "filename", "file_size",
            "content_type", "local_file", "remote_uri"};
}
