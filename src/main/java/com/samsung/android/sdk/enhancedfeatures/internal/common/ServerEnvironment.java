package com.samsung.android.sdk.enhancedfeatures.internal.common;

/**
 * The server environment that the SDK talks to: "PRD" (production) or "PREPRD" (pre-production).
 */
public class ServerEnvironment {
    private static String environment = "PRD";

    public static String getEnvironment() {
        return environment;
    }
}
