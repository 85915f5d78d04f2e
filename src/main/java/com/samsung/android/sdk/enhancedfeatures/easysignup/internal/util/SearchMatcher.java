package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import java.util.Locale;

/**
 * Whether a list entry matches the search text: the text appears in it, case ignored.
 */
public class SearchMatcher {

    public static boolean matches(String entry, String searchText) {
        return entry.toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()));
    }
}
