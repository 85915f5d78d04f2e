/*
 * Wraps a single non-null link identifier string in one value object.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class LinkIdResponse(val linkId: String)
