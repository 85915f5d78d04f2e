/*
 * Builds the file list sent when asking for upload tokens. Each File carries a content type that
 * defaults to application/octet-stream, a size stored as text, a hash, and a checksum derived from
 * that hash.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.ssf.common.util.ChecksumUtil;

import java.util.ArrayList;
import java.util.List;

public class IssueUploadTokenRequest {
    private List<File> file_list = new ArrayList<>();

    public void setFileList(List<File> file_list) {
        this.file_list = file_list;
    }

    public static class File {
        private String content_type = "application/octet-stream";
        private String size;
        private String hash;
        private String checksum;

        public File() {
        }

        /**
         * The size is stored as decimal text, so 1024 becomes "1024".
         */
        public void setSize(int size) {
            this.size = String.valueOf(size);
        }

        /**
         * The checksum is recomputed from the hash and the key held by AppContextHolder on every
         * call, so it always matches the last hash set. This requires that holder to supply a key.
         */
        public void setHash(String hash) {
            this.hash = hash;
            this.checksum = ChecksumUtil.makeChecksum(hash, AppContextHolder.getInstance((String) null).getChecksumKey());
        }

        public void setContentType(String content_type) {
            this.content_type = content_type;
        }
    }
}
