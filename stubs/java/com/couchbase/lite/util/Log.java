// Stand-in for the Couchbase Lite logger: forwards to android.util.Log.
package com.couchbase.lite.util;

/** Info logging used by the app's database code. */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
