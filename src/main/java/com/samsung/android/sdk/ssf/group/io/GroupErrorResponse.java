/*
 * Turns an HTTP status and the rcode inherited from ErrorResponse into the SDK's int error codes.
 * Combinations it does not know fall back to 11003.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;

/**
 * The response when a failure of Group Management API occurred in a server.
 */
public class GroupErrorResponse extends ErrorResponse {

	public int getStatusCode(int status) {

		// This starting value never survives, because every case of the switch, including the
		// default, overwrites it.
		int rtnCode = -205;

		switch (status) {
		// The literals carry an l suffix because values such as 4000701011 exceed int range. For
		// example, rcode 4000701021 gives -102, and 4000701162 gives -205, the same code as status
		// 500. Any rcode not listed gives 11003.
		case 400:
			// 400 Bad Request
			if (rcode == 4000701011l) {
				rtnCode = -101;
			} else if (rcode == 4000701021l) {
				rtnCode = -102;
			} else if (rcode == 4000701022l) {
				rtnCode = -103;
			} else if (rcode == 4000701031l) {
				rtnCode = -104;
			} else if (rcode == 4000701051l) {
				rtnCode = -105;
			} else if (rcode == 4000701052l) {
				rtnCode = -106;
			} else if (rcode == 4000701122l) {
				rtnCode = -107;
			} else if (rcode == 4000701153l) {
				rtnCode = -108;
			} else if (rcode == 4000701154l) {
				rtnCode = -109;
			} else if (rcode == 4000701155l) {
				rtnCode = -110;
			} else if (rcode == 4000701156l) {
				rtnCode = -111;
			} else if (rcode == 4000701157l) {
				rtnCode = -112;
			} else if (rcode == 4000701158l) {
				rtnCode = -113;
			} else if (rcode == 4000701159l) {
				rtnCode = -114;
			} else if (rcode == 4000701160l) {
				rtnCode = -115;
			} else if (rcode == 4000701161l) {
				rtnCode = -121;
			} else if (rcode == 4000701162l) {
				rtnCode = -205;
			} else if (rcode == 4000701163l) {
				rtnCode = -206;
			} else if (rcode == 4000400112l) {
				rtnCode = -122;
			} else {
				rtnCode = 11003;
			}

			break;

		// Only rcode 4010701001 yields -117, and any other 401 yields 11003.
		case 401:
			// 401 Unauthorized
			if (rcode == 4010701001l) {
				rtnCode = -117;
			} else {
				rtnCode = 11003;
			}
			break;

		// Statuses 404, 406, 408 and 415 map to fixed codes regardless of rcode.
		case 404:
			// 404 Not Found
			rtnCode = -118;
			break;

		case 406:
			// 406 Not Acceptable
			rtnCode = -119;
			break;

		case 408:
			// 408 Request Timeout
			rtnCode = -120;
			break;

		case 415:
			// 415 Unsupported Media Type
			rtnCode = -116;
			break;

		case 500:
			// 500 Internal Error
			rtnCode = -205;
			break;

		// Any status not listed, such as 403 or 503, yields 11003.
		default:
			rtnCode = 11003;
			break;
		}

		return rtnCode;
	}
    
    @Override
    public String toString() {
        // Prints only rcode and rmsg, in the form "Error [rcode=..., rmsg=...]".
        StringBuilder sb = new StringBuilder();
        sb.append("Error [");
        sb.append("rcode=").append(rcode).append(", ");
        sb.append("rmsg=").append(rmsg);
        sb.append("]");
        
        return sb.toString();
    }
}
