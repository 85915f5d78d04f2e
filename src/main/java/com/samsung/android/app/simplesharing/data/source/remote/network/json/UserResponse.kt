/*
 * Maps a server user response into a UserSession by copying duid and the access token, stamping
 * the current time with a fixed five-day expiry, and turning listed endpoints into base URLs.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.auth.model.UserSession
import java.util.concurrent.TimeUnit

data class UserResponse(
        val access_token: String,
        val duid: String,
        val urls: List<Url>) : ServerResponse<UserSession> {

    override fun toEntity(): UserSession {
        val session = UserSession()
        session.duid = duid
        session.accessToken = access_token
        session.timestamp = System.currentTimeMillis()
        // Expiry is a duration, not an end time: 5 days is 432000000 ms.
        session.expiry = TimeUnit.DAYS.toMillis(5)
        urls.forEach {
            val address = "${it.scheme}://${it.address}:${it.port}"
            when (it.type) {
                "ors" -> session.orsUrl = address
                "orca" -> session.orcaUrl = address
            }
        }
        return session
    }

    data class Url(
            val type: String,
            val address: String,
            val scheme: String,
            val port: Int
    )
}
