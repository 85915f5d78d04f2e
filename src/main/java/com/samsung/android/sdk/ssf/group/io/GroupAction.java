/*
 * Wraps a single integer action code for a group operation.
 */
package com.samsung.android.sdk.ssf.group.io;

public class GroupAction {

    public int action;
}
