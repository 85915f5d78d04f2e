package com.samsung.android.app.simplesharing.sharepanel;

import android.content.pm.ResolveInfo;

/** Told which app the user chose to send the link with. */
public interface ShareActionListener {
    void onShareAction(ResolveInfo target);
}
