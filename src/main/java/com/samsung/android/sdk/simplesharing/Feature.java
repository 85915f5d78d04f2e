/*
 * Pairs a known feature constant with its string name and builds either one from the other, so
 * callers can switch on the enum while keeping the raw name.
 */
package com.samsung.android.sdk.simplesharing;

import android.text.TextUtils;

public class Feature {
    private final What what;
    private final String featureName;

    public enum What {
        UNDEFINED(""),
        LINK_SHARE("link_share"),
        SDK_SUPPORT("sdk_support");

        private final String featureName;

        What(String featureName) {
            this.featureName = featureName;
        }

        public String getFeatureName() {
            return featureName;
        }

        /**
         * Matches the stored names exactly and is case-sensitive: "link_share" gives LINK_SHARE,
         * while "Link_Share" or null falls back to UNDEFINED.
         */
        static What get(String featureName) {
            for (What what : values()) {
                if (TextUtils.equals(featureName, what.featureName)) {
                    return what;
                }
            }

            return UNDEFINED;
        }
    }

    public Feature(What feature) {
        this.what = feature;
        this.featureName = feature.getFeatureName();
    }

    /**
     * Keeps the given string even when it is not recognised, so getFeatureName can differ from
     * what().getFeatureName().
     */
    public Feature(String featureName) {
        this.featureName = featureName;
        this.what = What.get(featureName);
    }

    public String getFeatureName() {
        return featureName;
    }

    public What what() {
        return what;
    }
}
