package com.samsung.android.app.common.util;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

/** The app's features under the older name: the core's FeatureFlags (isEnabled, FEATURE_...). */
public class FeatureUtils extends FeatureFlags {
}
