/*
 * Reads global setting values by name from a content provider, using ContentResolver.call on one
 * fixed URI. GlobalSettings hands each string read to a shared SettingAccessor, which calls the
 * provider with the read method key and unwraps the "value" entry of the returned Bundle. getInt
 * adds integer parsing and a caller default on top of that string read.
 */
package com.samsung.android.app.simplesharing.linksharing.common;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.AndroidException;

import java.util.ArrayList;

public final class RSetting {

    public static class SettingNotFoundException extends AndroidException {
    }

    public static class SettingColumns implements BaseColumns {
    }

    public static final class GlobalSettings extends SettingColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.samsung.android.coreapps.rshare.setting/global");
        /**
         * One accessor serves every GlobalSettings call; it holds only the URI and method keys, so
         * reads carry no per-call state.
         */
        private static RSetting.SettingAccessor accessor = new RSetting.SettingAccessor(
                com.samsung.android.app.simplesharing.linksharing.common.RSetting.GlobalSettings.CONTENT_URI, "GET_global",
                "PUT_global");

        public GlobalSettings() {
        }

        public static final String getString(ContentResolver cr, String name) {
            return accessor.readValue(cr, name);
        }

        /**
         * Returns def when the setting is absent (null) or is not a decimal integer, e.g. "12"
         * gives 12, while "abc" or "1.5" give def.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            String v = getString(cr, name);

            try {
                return v != null ? Integer.parseInt(v) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static class SettingAccessor {
        private final ArrayList<Object> pending = new ArrayList<>();
        private final Uri uri;
        private final String getKey;
        private final String putKey;

        public SettingAccessor(Uri uri, String getKey, String putKey) {
            this.uri = uri;
            this.getKey = getKey;
            this.putKey = putKey;
        }

        private String readValue(ContentResolver cr, String name) {
            try {
                // The setting name is passed as the call argument; a null Bundle and a Bundle
                // without a "value" key both give null.
                Bundle b = cr.call(this.uri, this.getKey, name, null);
                return b != null ? b.getString("value") : null;
            } catch (IllegalArgumentException e) {
                // thrown when no provider has the authority
                return null;
            }
        }
    }
}
