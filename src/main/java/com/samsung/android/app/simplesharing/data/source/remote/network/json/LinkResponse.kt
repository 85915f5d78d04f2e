/*
 * Holds a link count and a list of link records with content totals and expiry.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class LinkResponse(
    val linkCount: Int,
    val links: List<Link>) {
    /**
     * The no-argument form yields a zero count and an empty list.
     */
    constructor() : this(0, listOf())

    data class Link(
        val linkId: String,
        val linkUrl: String,
        val model: String,
        val totalContentsCount : Int,
        val totalContentsSize : Long,
        val expiredTime : Long)
}
