// Stand-in for the Couchbase Lite Android context: tells the Manager where the app keeps its files.
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

/** Wraps an Android Context; databases live under its files dir. */
public class AndroidContext {
    private final Context context;

    public AndroidContext(Context context) {
        this.context = context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
