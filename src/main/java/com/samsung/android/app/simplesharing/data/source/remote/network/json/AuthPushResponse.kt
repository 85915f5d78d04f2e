/*
 * Auth push payload whose entity form is only the mn value. The code, push type and auth type are
 * carried but ignored by toEntity.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class AuthPushResponse(val mn: String,
                            val auth_code: String,
                            val push_type: String,
                            val auth_type: String) : ServerResponse<String> {

    override fun toEntity() = mn

}
