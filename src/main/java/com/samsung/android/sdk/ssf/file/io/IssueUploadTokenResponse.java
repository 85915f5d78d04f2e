/*
 * Extends SsfResult with a per-file result list and a quota block. Each file entry has a result
 * code, a message, an upload token and a url, and the quota gives total and free space plus a
 * check flag. file_list starts empty, not null.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

public class IssueUploadTokenResponse extends SsfResult {

    private List<File> file_list = new ArrayList<>();
    private Quota quota;

    public List<File> getFileList() {
        return file_list;
    }

    public Quota getQuota() {
        return quota;
    }

    /**
     * File and Quota are inner, non-static classes, so each instance is tied to an enclosing
     * response object.
     */
    public class File {
        private int rcode;
        private String rmsg;
        private String upload_token;
        private String url;

        public int getRcode() {
            return rcode;
        }

        public String getRmsg() {
            return rmsg;
        }

        public String getUpload_token() {
            return upload_token;
        }

        public String getUrl() {
            return url;
        }
    }

    public class Quota {
        private long total;
        private long free;
        private boolean quota_check;

        public long getTotal() {
            return total;
        }

        public long getFree() {
            return free;
        }

        public boolean isQuota_check() {
            return quota_check;
        }
    }
}
