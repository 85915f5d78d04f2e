/*
 * Wraps a list of PushInfo entries, and that list starts null.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

public class GroupsPushInfo {
    public List<PushInfo> push_info;
}
