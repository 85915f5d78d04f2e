/*
 * Holds an array of allowed extensions. toString lists them, or prints null when the array is
 * absent.
 */
package com.samsung.android.sdk.ssf.file.io;

import java.util.Arrays;

public class GetOrsPolicyResponse {
    public String[] allowedExtensions;

    @Override
    public String toString() {
        if (allowedExtensions != null) {
            return "GetOrsPolicyResponse{" +
                    "allowed extensions=" + Arrays.toString(allowedExtensions) +
                    '}';
        } else {
            return "GetOrsPolicyResponse{allowed extensions=null}";
        }
    }
}
