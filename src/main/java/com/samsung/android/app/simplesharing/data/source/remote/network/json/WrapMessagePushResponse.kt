/*
 * Holds a pushed message's sender and text as two strings.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class WrapMessagePushResponse(val sender: String, val message: String)
