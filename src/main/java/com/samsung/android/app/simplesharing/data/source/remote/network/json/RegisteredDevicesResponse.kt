/*
 * Reply listing registered devices, which toEntity turns into FileIndex entries.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.FileIndex

data class RegisteredDevicesResponse(
    val duids: List<DeviceInfo>
) : ServerResponse<List<FileIndex>> {

    override fun toEntity(): List<FileIndex> {
        // Entries with device_idx 0 are dropped, so indices 0 and 3 yield one FileIndex with index
        // 3.
        return duids.filter { it.device_idx != 0 }.map { FileIndex(it.model_number, it.device_idx) }
    }

    data class DeviceInfo(
        val duid: String,
        val device_idx: Int,
        val model_number: String
    )
}
