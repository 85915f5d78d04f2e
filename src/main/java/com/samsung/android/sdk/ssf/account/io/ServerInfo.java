package com.samsung.android.sdk.ssf.account.io;

/**
 * A server address given to the device in the join response.
 */
public class ServerInfo {
}
