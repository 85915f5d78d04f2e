/*
 * BaseEntity whose only field is an array of Request2FInfo entries named list.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseEntity;

public class TwoFAReqInfo extends BaseEntity {

    public Request2FInfo[] list;

}
