/*
 * Request body that lists uploads by photo id and size. Each entry is copied straight from a
 * pending upload, and photoId may be null.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.PendingUpload

data class AddCloudOnlyContentRequest(
        val contents: List<CloudContent>
) {
    data class CloudContent(
            val photoId: String?,
            val size: Long
    ) {
        constructor(upload: PendingUpload) : this(upload.photoId, upload.size)
    }
}
