/*
 * Base for the receiver of socket events: handleObject passes each event name and parsed JSON
 * payload straight to the subclass's execute.
 */
package com.jalvefen.Snapit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

abstract class SockEmitter {
    private Context context;

    public SockEmitter(Context c) {
        context = c;
    }

    public void handleObject(String eventName, JSONObject obj) throws Exception {
        execute(eventName, obj);
    }

    public abstract void execute(String eventName, JSONObject obj)
            throws JSONException;


}
