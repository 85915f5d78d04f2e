/*
 * Marks shop errors using the fields of ErrorResponse, adding nothing of its own.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;

public class ShopErrorResponse extends ErrorResponse {
}
