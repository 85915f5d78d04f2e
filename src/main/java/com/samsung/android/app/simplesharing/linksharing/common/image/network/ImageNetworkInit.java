package com.samsung.android.app.simplesharing.linksharing.common.image.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Creates the request queue that thumbnails are downloaded through. */
public class ImageNetworkInit {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
