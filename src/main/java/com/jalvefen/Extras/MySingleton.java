/*
 * Keeps one process-wide Volley RequestQueue, created on the first getInstance call, with a disk
 * cache under the app's cache directory and HurlStack for HTTP.
 */
package com.jalvefen.Extras;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app's single Volley request queue, built on the application context.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context appContext) {
        File cacheDir = new File(appContext.getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Without start the queue would hold requests but never dispatch them.
        mRequestQueue.start();
    }

    /**
     * Synchronized so two threads cannot both create a queue; the application context keeps an
     * Activity from being held by the static instance.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
