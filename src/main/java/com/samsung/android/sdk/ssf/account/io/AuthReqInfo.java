/*
 * Request model for authentication. Each constructor fills a different subset of fields and leaves
 * the rest null. pdid can only be set afterwards through setPdid.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseModel;

public class AuthReqInfo extends BaseModel
{
    private String device_id;
    private String guid;
    private String imsi;
    private String auth_type;
    private String sa_duid;
    private String auth_code;
    private Integer mo_msg_fmt_ver;
    private String msisdn;
    private String pdid;

    /**
     * Takes guid, msisdn and sa_duid but no auth code.
     */
    public AuthReqInfo(final String deviceId, final String imsi, final String authType, final String saduid, final String guid, final String msisdn) {
        this.device_id = deviceId;
        this.sa_duid = saduid;
        this.imsi = imsi;
        this.auth_type = authType;
        this.guid = guid;
        this.msisdn = msisdn;
    }

    /**
     * Fills only device id, imsi, auth type and auth code.
     */
    public AuthReqInfo(final String deviceId, final String imsi, final String authType, final String authCode) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.auth_type = authType;
        this.auth_code = authCode;
    }

    /**
     * Like the four-argument form, plus mo_msg_fmt_ver and msisdn. moVer is an Integer, so passing
     * null leaves it unset rather than zero.
     */
    public AuthReqInfo(final String deviceId, final String imsi, final String authType, final String authCode, final Integer moVer, final String msisdn) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.auth_type = authType;
        this.auth_code = authCode;
        this.mo_msg_fmt_ver = moVer;
        this.msisdn = msisdn;
    }

    public void setPdid(final String pdid) {
        this.pdid = pdid;
    }

    public String getAuthType() {
        return this.auth_type;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public String getImsi() {
        return this.imsi;
    }

    @Override
    public String toString() {
        // Includes every field except pdid.
        return "AuthReqInfo{device_id='" + this.device_id + '\'' + ", imsi='" + this.imsi + '\'' + ", auth_type='" + this.auth_type + '\'' + ", auth_code='" + this.auth_code + '\'' + ", mo_msg_fmt_ver=" + this.mo_msg_fmt_ver + ", msisdn='" + this.msisdn + '\'' + ", sa_duid='" + this.sa_duid + '\'' + ", guid='" + this.guid + '\'' + '}';
    }
}
