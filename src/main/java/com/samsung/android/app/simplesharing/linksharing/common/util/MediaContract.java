package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.net.Uri;

/** Uris of the share store (ShareProvider). */
public class MediaContract {

    public static final String AUTHORITY = "com.samsung.android.app.simplesharing";

    /** One row per shared or received item ("media"). */
    public static class MediaFilesContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");
    }

    /** One row per file of an item, with its item's columns ("view_contents"). */
    public static class MediaFileUris {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/view_contents");
    }

    /** The items ("media"): all of them, the sent ones (outbox) and the received ones (inbox). */
    public static class Shares {
        public static final Uri CONTENT_URI = MediaFilesContract.CONTENT_URI;

        public static class Uploads {
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media/outbox");
        }

        public static class Downloads {
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media/inbox");
        }
    }

    /** The recipient groups of recent shares, with their pictures ("recent_share_contacts"). */
    public static class Groups {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recent_share_contacts");
    }

    /** The user's computers that items can be sent to ("pcs"). */
    public static class Pcs {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pcs");
    }
}
