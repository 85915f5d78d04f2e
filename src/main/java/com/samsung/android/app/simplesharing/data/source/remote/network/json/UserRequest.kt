/*
 * Request body made of device identifiers, language, model number and push entries, with sids
 * defaulting to one element.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.common.device.Device

data class UserRequest(
    val device_id: String,
    val unique_device_id: String,
    val imsi: String,
    val language: String,
    val model_number: String,
    val push_info: List<Push>,
    val sids: List<Int> = listOf(2)
) {

    /**
     * Copies each field from Device and wraps the pair as a single Push, first as push_token and
     * second as push_type; sids keeps listOf(2).
     */
    constructor(device: Device, pair: Pair<String, String>) : this(
        device_id = device.deviceId,
        unique_device_id = device.uniqueDeviceId,
        imsi = device.imsi,
        language = device.language,
        model_number = device.modelNumber,
        push_info = listOf(
            Push(
                push_token = pair.first,
                push_type = pair.second
            )
        )
    )

    data class Push(
        val push_token: String,
        val push_type: String
    )
}
