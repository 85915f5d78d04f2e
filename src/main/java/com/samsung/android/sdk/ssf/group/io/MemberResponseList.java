/*
 * A plain list of Member records, which stays null until assigned.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

public class MemberResponseList {

    public List<Member> members;
}
