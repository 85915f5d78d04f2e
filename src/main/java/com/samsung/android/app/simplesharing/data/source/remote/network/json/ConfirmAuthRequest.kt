/*
 * Auth confirmation body whose auth_type defaults to "2FA" when it is not given.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class ConfirmAuthRequest(val auth_code: String,
                              val auth_type: String = "2FA")
