/*
 * Request body giving a link's content count and total size, filled from a LinkEntity's
 * totalContentsCount and size.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.g.b.LinkEntity

data class CreateLinkRequest(
    val totalContentsCount: Int,
    val totalContentsSize: Long,
) {
    constructor(box: LinkEntity) : this(box.totalContentsCount, box.size)
}
