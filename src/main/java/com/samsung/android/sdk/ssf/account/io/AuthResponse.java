/*
 * Holds the reply to an authentication request: auth_status, msisdn, duid, device_idx, a device
 * type value, and supported services typed by PolicyResponse. It also holds nested AuthInfo,
 * TwoFAAuth, AppStatus and Services records. Every nested type is a plain holder read through
 * getters. Arrays and lists are returned as the stored references, not copies, so a caller that
 * modifies them changes this object. Getters return null for arrays and objects that were never
 * set.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;
import java.util.List;

public class AuthResponse
{
    private int auth_status;
    private String msisdn;
    private long duid;
    private int device_idx;
    private String device_type_value;
    private PolicyResponse.SupportedService[] ss;
    private AuthInfo auth_info;
    /**
     * tfa_status and app_status have getters but no setters in this class.
     */
    private TwoFAAuth[] tfa_status;
    private AppStatus[] app_status;

    public int getDeviceIdx() {
        return this.device_idx;
    }

    public void setDeviceIdx(final int deviceIdx) {
        this.device_idx = deviceIdx;
    }

    public long getDuid() {
        return this.duid;
    }

    public void setDuid(final long duid) {
        this.duid = duid;
    }

    public int getAuthStatus() {
        return this.auth_status;
    }

    public void setAuthStatus(final int authStatus) {
        this.auth_status = authStatus;
    }

    public AuthInfo getAuthInfo() {
        return this.auth_info;
    }

    public void setAuthInfo(final AuthInfo authInfo) {
        this.auth_info = authInfo;
    }

    public String getMsisdn() {
        return this.msisdn;
    }

    public void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public String getDeviceTypeValue() {
        return this.device_type_value;
    }

    public void setDeviceTypeValue(final String value) {
        this.device_type_value = value;
    }

    /**
     * Returns the stored ss array itself; an unset ss gives null.
     */
    public PolicyResponse.SupportedService[] getSupportedServices() {
        return this.ss;
    }

    public void setSs(final PolicyResponse.SupportedService[] ss) {
        this.ss = ss;
    }

    public AppStatus[] getAppStatus() {
        return this.app_status;
    }

    public TwoFAAuth[] getTwofaAuth() {
        return this.tfa_status;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array instead of throwing. duid and
        // device_idx are left out.
        return "AuthResponse [auth_status=" + this.auth_status + ", auth_info=" + this.auth_info + ", msisdn=" + this.msisdn + ", device_type_value=" + this.device_type_value + ", ss=" + Arrays.toString(this.ss) + ", tfa_status=" + Arrays.toString(this.tfa_status) + ", app_status=" + Arrays.toString(this.app_status) + "]";
    }

    /**
     * Nested authentication details: an MO entry plus a list of method names.
     */
    public static class AuthInfo {
        private MoAuth MO;
        private List<String> auth_methods;

        public MoAuth getMoAuth() {
            return this.MO;
        }

        public void setMoAuth(final MoAuth moAuth) {
            this.MO = moAuth;
        }

        /**
         * Returns the stored list, or null when none was set.
         */
        public List<String> getAuthMethods() {
            return this.auth_methods;
        }

        public void setAuthMethods(final List<String> authMethods) {
            this.auth_methods = authMethods;
        }

        @Override
        public String toString() {
            // Relies on MoAuth.toString for the MO part; an unset MO appears as "null".
            return "AuthInfo{MO=" + this.MO + ", auth_methods=" + this.auth_methods + '}';
        }
    }

    /**
     * Phone number parts for the MO entry; getCountryCode and setCountryCode read and write the
     * ccc field.
     */
    public static class MoAuth {
        private String ccc;
        private String national_phone_number;
        private String international_phone_number;
        private String prefix;

        public String getCountryCode() {
            return this.ccc;
        }

        public void setCountryCode(final String ccc) {
            this.ccc = ccc;
        }

        public String getNationalPhoneNumber() {
            return this.national_phone_number;
        }

        public void setNational_phone_number(final String nationalPhoneNumber) {
            this.national_phone_number = nationalPhoneNumber;
        }

        public String getInternationalPhoneNumber() {
            return this.international_phone_number;
        }

        public void setInternationalPhoneNumber(final String internationalPhoneNumber) {
            this.international_phone_number = internationalPhoneNumber;
        }

        public String getPrefix() {
            return this.prefix;
        }

        public void setPrefix(final String prefix) {
            this.prefix = prefix;
        }

        @Override
        public String toString() {
            return "MoAuth [ccc=" + this.ccc + ", national_phone_number=" + this.national_phone_number + ", international_phone_number=" + this.international_phone_number + ", prefix=" + this.prefix + "]";
        }
    }

    /**
     * Pairs an msisdn with an integer status st, exposed as getStatus and setStatus.
     */
    public static class TwoFAAuth
    {
        private String msisdn;
        private int st;

        public String getMsisdn() {
            return this.msisdn;
        }

        public void setMsisdn(final String msisdn) {
            this.msisdn = msisdn;
        }

        public int getStatus() {
            return this.st;
        }

        public void setStatus(final int status) {
            this.st = status;
        }

        @Override
        public String toString() {
            return "TwoFAAuth [msisdn=" + this.msisdn + ", st=" + this.st + "]";
        }
    }

    /**
     * Application entry made of an appid plus its Services array; the protected fields have
     * getters but no setters here.
     */
    public static class AppStatus
    {
        protected String appid;
        protected Services[] services;

        public String getAppid() {
            return this.appid;
        }

        public Services[] getServices() {
            return this.services;
        }

        @Override
        public String toString() {
            // Arrays.toString lists each Services entry through its own toString, and prints
            // "null" when the array is unset.
            return "AppStatus [ appid=" + this.appid + ", Services=" + Arrays.toString(this.services) + "]";
        }
    }
    /**
     * One service entry with an integer sid and status, both read through getters only.
     */
    public static class Services
    {
        protected int sid;
        protected int status;

        public int getSid() {
            return this.sid;
        }

        public int getStatus() {
            return this.status;
        }

        @Override
        public String toString() {
            return "Services [ sid= " + this.sid + ", status=" + this.status + "]";
        }
    }
}
