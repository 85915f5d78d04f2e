package com.samsung.android.sdk.ssf.file.io;

public class GetOrsPolicyResponse {
    public String[] allowedExtensions;

    @Override
    public String toString() {
        if (allowedExtensions != null) {
            return "GetOrsPolicyResponse{" +
                    "allowed extensions=" + allowedExtensions +
                    '}';
        } else {
            return null;
        }
    }
}
