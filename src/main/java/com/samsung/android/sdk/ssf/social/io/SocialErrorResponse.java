/*
 * Turns an HTTP status plus the inherited rcode into an SDK status code, and formats rcode and
 * rmsg as a readable string.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;

public class SocialErrorResponse extends ErrorResponse {

    // Maps an HTTP status and the server's rcode to an SDK status code
    public int getStatusCode(int httpCode) {
        // Some statuses map on the HTTP code alone: 415, 404, 406, 408 and 500. For 400 and 401
        // the rcode decides, and an rcode that matches nothing breaks out to the fallback.
        switch (httpCode) {
            case 415:
                return -116;
            case 400:
                // The 400 rcodes are checked one by one; for example httpCode 400 with rcode
                // 4001101013 returns -102, while 400 with rcode 4001101012 matches nothing and
                // ends at 11003.
                if (rcode == 4001101011L)
                    return -101;
                else if (rcode == 4001101013L)
                    return -102;
                else if (rcode == 4001101014L)
                    return -103;
                else if (rcode == 4001101015L)
                    return -104;
                else if (rcode == 4001101016L)
                    return -105;
                else if (rcode == 4001101017L)
                    return -106;
                else if (rcode == 4001101018L)
                    return -107;
                else if (rcode == 4001101019L)
                    return -108;
                else if (rcode == 4001101020L)
                    return -109;
                else if (rcode == 4001101021L)
                    return -110;
                else if (rcode == 4001101022L)
                    return -111;
                else if (rcode == 4001101023L)
                    return -112;
                else if (rcode == 4001101024L)
                    return -113;
                else if (rcode == 4001101025L)
                    return -114;
                else if (rcode == 4001101026L)
                    return -115;
                else if (rcode == 4000400112L)
                    return -121;
                break;
            case 401:
                if (rcode == 4010701001L)
                    return -117;
                break;
            case 404:
                return -118;
            case 406:
                return -119;
            case 408:
                return -120;
            case 500:
                return -205;
            default:
                break;
        }

        // Reached by any unlisted HTTP code and by a 400 or 401 whose rcode is not listed, for
        // example 401 with any rcode other than 4010701001.
        return 11003;
    }

    @Override
    public String toString() {
        // Builds the text as Error [rcode=..., rmsg=...]; a null rmsg appears as the word null.
        StringBuilder msg = new StringBuilder();
        msg.append("Error [rcode="); //$NON-NLS-1$
        msg.append(rcode).append(", rmsg=").append(rmsg).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        return msg.toString();
    }

}
