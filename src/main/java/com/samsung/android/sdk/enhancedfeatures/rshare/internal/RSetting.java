/*
 * Reads and writes named settings through the transport returned by
 * SettingTransports.getTransport(), using the method names held by a SettingAccessor. Global binds
 * one accessor to its URI and the GET_global and PUT_global names. Its typed getters all go
 * through getString, which returns the reply bundle's "value" entry. Writes send the value under
 * the same key along with the put method name. With no transport, reads give an empty string and
 * writes send nothing.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.AndroidException;

public final class RSetting {

    public static class SettingColumns implements BaseColumns {
    }

    public static final class Global extends SettingColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.rshare.setting/global");
        /**
         * Every Global read and write goes through this one accessor, which passes the matching
         * method name and the setting name to the transport.
         */
        private static RSetting.SettingAccessor accessor = new RSetting.SettingAccessor(Global.CONTENT_URI, "GET_global", "PUT_global");

        public static final String getString(ContentResolver cr, String name) {
            return accessor.getValue(cr, name);
        }

        /**
         * A null string, or text Integer.parseInt rejects, leaves def; that text includes the
         * empty string returned when no bundle comes back. For example "42" gives 42, while "4.2"
         * gives def.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            String valString = getString(cr, name);
            int value = def;
            if(valString != null) {
                try {
                    value = Integer.parseInt(valString);
                } catch (NumberFormatException ignored) {
                }
            }

            return value;
        }

        /**
         * Same fallback as getInt, but parsed as a long, so a value outside the int range such as
         * "3000000000" still parses.
         */
        public static long getLong(ContentResolver cr, String name, long def) {
            String valString = getString(cr, name);
            long value = def;
            if(valString != null) {
                try {
                    value = Long.parseLong(valString);
                } catch (NumberFormatException ignored) {
                }
            }

            return value;
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return accessor.putValue(cr, name, value);
        }
    }

    private static class SettingAccessor {
        private final Uri uri;
        private final String getMethod;
        private final String putMethod;

        public SettingAccessor(Uri uri, String getMethod, String putMethod) {
            this.uri = uri;
            this.getMethod = getMethod;
            this.putMethod = putMethod;
        }

        private String getValue(ContentResolver cr, String name) {
            SettingBridge.SettingTransport transport = SettingTransports.getTransport();
            // When there is no transport the bundle stays null, so the method returns its preset
            // result instead of throwing.
            Bundle b = transport != null ? transport.call(this.getMethod, name, null) : null;
            String ret = "";
            if(b != null) {
                ret = b.getString("value");
            }

            return ret;
        }

        // Reports success even when no transport is available.
        public boolean putValue(ContentResolver cr, String name, String value) {
            Bundle args = new Bundle();
            args.putString("value", value);
            SettingBridge.SettingTransport transport = SettingTransports.getTransport();
            if(transport != null) {
                transport.call(this.putMethod, name, args);
            }

            return true;
        }
    }

    public static class SettingNotFoundException extends AndroidException {
        public SettingNotFoundException() {
        }
    }


}
