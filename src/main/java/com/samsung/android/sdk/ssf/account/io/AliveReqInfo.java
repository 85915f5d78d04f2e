/*
 * Request body holding an array of device entries, each wrapping one device unique id.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseModel;

import java.util.ArrayList;

public class AliveReqInfo extends BaseModel {
    private AliveParam[] list;

    /**
     * Copies the list into a new array, so later adds or removes on paramsList don't change the
     * request. An empty list gives an empty array, and null is rejected.
     */
    public AliveReqInfo(ArrayList<AliveReqInfo.AliveParam> paramsList) {
        if(paramsList == null) {
            throw new IllegalArgumentException(" paramsList cannot be null.");
        } else {
            this.list = (AliveParam[])paramsList.toArray(new AliveParam[paramsList.size()]);
        }
    }

    public AliveReqInfo() {
    }

    public AliveReqInfo.AliveParam[] getList() {
        return this.list;
    }

    public void setAliveParamList(AliveReqInfo.AliveParam[] list) {
        this.list = list;
    }

    public static class AliveParam {
        private String duid;

        /**
         * Null ids are rejected here, though setDeviceUniqueId stores whatever it is given.
         */
        public AliveParam(String deviceUniqueId) {
            if(deviceUniqueId == null) {
                throw new IllegalArgumentException(" deviceUniqueId cannot be null");
            } else {
                this.duid = deviceUniqueId;
            }
        }

        public AliveParam() {
        }

        public String getDeviceUniqueId() {
            return this.duid;
        }

        public void setDeviceUniqueId(String duid) {
            this.duid = duid;
        }
    }
}
