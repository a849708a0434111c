/*
 * Sets up the app process once: crash reporting, a session store, a local database and one shared
 * socket.io connection, and it reports foreground and background presence over that socket. Each
 * incoming socket event is parsed into a JSONObject and passed, with its wire name from
 * SocketEvents, to the single static SockEmitter handler set through initInstance. Presence comes
 * from the static started and stopped counters. A "Heartbeat" with status "1" goes out on the
 * first resume after the app is counted as backgrounded and on each socket connect while an
 * activity is visible. A "0" goes out when the last started activity stops. A heartbeat is sent
 * only when a push token exists and the socket is connected; otherwise it is dropped, not queued.
 */
package com.jalvefen.Snapit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.couchbase.lite.android.AndroidContext;
import com.crashlytics.android.Crashlytics;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(14)
public class SnapitControler extends Application implements Application.ActivityLifecycleCallbacks {


    private static String TAG = SnapitControler.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static SnapitControler mInstance;
    /**
     * The only receiver of parsed socket events; each initInstance call replaces it, so the last
     * SockEmitter passed receives every event.
     */
    private static SockEmitter handler;
    /**
     * Counts every activity start and stop for the whole process; started greater than stopped
     * means some activity is visible.
     */
    private static int started;
    private static int stopped;
    private static Socket mSocket;//Socket instance
    SessionManager sessionManager;
    /**
     * True while the app is counted as backgrounded. It starts true so the first resume after
     * launch reports "1".
     */
    private boolean flag = true;
    private Intent connectionservicecheck_intent;
    /**
     * The local class name of the most recently resumed activity, updated on every resume.
     */
    private String currentActivityName;
    CdbDatabase couch_database;

    public SnapitControler() {

    }

    //***********************************Android Related Functions Start**************************************//

    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before the rest of the setup, so it is already active if a later
        // step throws.
        Fabric.with(this, new Crashlytics());

        sessionManager = new SessionManager(this);
        registerActivityLifecycleCallbacks(this);
        // mInstance and sessionManager are assigned before initializeSocket, because the connect
        // listener calls getInstance().emitHeartbeat, which reads sessionManager.
        mInstance = this;
        couch_database = new CdbDatabase(new AndroidContext(this));
        initializeSocket();
    }

    /**
     * The lock guards only this read; the value is written once in onCreate.
     */
    public static synchronized SnapitControler getInstance() {
        return mInstance;
    }


    //***********************************Utility Functions Start**************************************//


    private static void initializeSocket() {

        // Double-checked: the outer test skips the lock once a socket exists, and the inner test
        // stops two threads from each creating one.
        if (mSocket == null) {
            synchronized (SnapitControler.class) {
                if (mSocket == null) {
                    try {
                        // IO.socket only builds the client. On a malformed URL the exception is
                        // printed, mSocket stays null, and isSocketConnected returns false.
                        mSocket = IO.socket(CommonUrls.socketUrl);
                        connectSocket();
                        initializeListeners();

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private static void connectSocket() {
        // Same double check as initializeSocket, so connect is requested only when the socket is
        // not already connected.
        if (mSocket != null && !mSocket.connected()) {
            synchronized (SnapitControler.class) {
                if (mSocket != null && !mSocket.connected()) {
                    mSocket.connect();
                }
            }
        }
    }

    public boolean isSocketConnected() {
        return mSocket != null && mSocket.connected();
    }

    protected void emit(String event, JSONObject data) {
        // When the socket is down, the event is discarded with no retry.
        if (mSocket.connected()) {
            Utility.printLog(TAG, "Emit " + data.toString());
            Utility.printLog(TAG, "EmitName " + event);
            // The ack body is empty, so any reply the server sends to an emit is ignored.
            mSocket.emit(event, data, new Ack() {
                @Override
                public void call(Object... args) {
                }
            });
        }
    }

    //***********************************Emitters listeners Start**************************************//

    /**
     * ======Listeners of Socket.io.=========
     */

    private static void initializeListeners() {
        // Registers one listener per incoming event name; Heartbeat is only emitted, so it gets no
        // listener.
        if (mSocket != null) {

            mSocket.on(SocketEvents.getMessageRes.getValue(), message_sending);
            mSocket.on(SocketEvents.getMessageChatScreenRes.getValue(), message_chat_sceen_response);
            mSocket.on(SocketEvents.getMessageResChatScreen.getValue(), message_ResChatScreen);
            mSocket.on(SocketEvents.getGetMessagesAck.getValue(), getGetMessagesAck);
            mSocket.on(SocketEvents.getFavouriteContact.getValue(), Favourite_Contact);
            mSocket.on(SocketEvents.getMessageAck.getValue(), MessageAck);
            mSocket.on(SocketEvents.getMessageStatusUpdate.getValue(), MessageStatusUpdate);
            // The connect event also fires on reconnect, so presence "1" is re-sent each time the
            // link comes back while an activity is visible.
            mSocket.on(SocketEvents.getEvent_Connect.getValue(), connect);
        }
    }

    /**
     * All listeners below follow one pattern: take the first argument, parse it into a JSONObject
     * and pass it to handler under its event name. Any exception, whether from a missing argument,
     * bad JSON or the handler itself, is logged and dropped.
     */
    private static Emitter.Listener getGetMessagesAck = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "JSON getGetMessagesAck args: " + args.toString());

            try {
                // Going through toString accepts the payload whether it arrives as a JSONObject or
                // as a JSON text string.
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON getGetMessagesAck Response: " + jsonObject);
                // handleObject is declared to throw Exception, which is why the catch is that
                // broad.
                handler.handleObject(SocketEvents.getGetMessagesAck.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "JSONException getGetMessagesAck: " + e);

            }
        }
    };


    private static Emitter.Listener MessageStatusUpdate = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "JSON MessageStatusUpdate args: " + args.toString());

            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON MessageStatusUpdate Response: " + jsonObject);
                handler.handleObject(SocketEvents.getMessageStatusUpdate.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "JSONException MessageStatusUpdate: " + e);

            }
        }
    };


    private static Emitter.Listener MessageAck = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Log.i(TAG, "JSON MessageAck args: " + args.toString());

            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON MessageAck Response: " + jsonObject);
                handler.handleObject(SocketEvents.getMessageAck.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "JSONException MessageAck: " + e);

            }
        }
    };


    /**
     * Bound to the wire event "MessageRes".
     */
    private static Emitter.Listener message_sending = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Log.i(TAG, "JSON message_sending args: " + args.toString());


            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON message_sending Response: " + jsonObject);
                handler.handleObject(SocketEvents.getMessageRes.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "JSONException: " + e);

            }
        }
    };


    /**
     * Bound to the wire event "GetMessages", despite its name.
     */
    private static Emitter.Listener message_ResChatScreen = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "JSON message_ResChatScreen args: " + args.toString());

            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON message_ResChatScreen Response: " + jsonObject);
                handler.handleObject(SocketEvents.getMessageResChatScreen.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "message_ResChatScreen JSONException: " + e);

            }
        }
    };

    /**
     * Bound to the wire event "Message".
     */
    private static Emitter.Listener message_chat_sceen_response = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "JSON message_chat_sceen_response args: " + args.toString());

            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON message_chat_sceen_response Response: " + jsonObject);
                handler.handleObject(SocketEvents.getMessageChatScreenRes.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "Jmessage_chat_sceen_response SONException: " + e);

            }


        }
    };


    /**
     * Bound to the wire event "FavContacts".
     */
    private static Emitter.Listener Favourite_Contact = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "JSON Favourite_Contact args: " + args.toString());
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                Log.i(TAG, "JSON Favourite_Contact Response: " + jsonObject);
                handler.handleObject(SocketEvents.getFavouriteContact.getValue(), jsonObject);
            } catch (Exception e) {
                Log.i(TAG, "JSONException: " + e);

            }
        }
    };


    private static Emitter.Listener connect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG, "Emitter Listener connect");
            // Runs on the socket thread, not the main thread, and assumes the Application instance
            // already exists. Presence "1" is sent only while some activity is visible.
            if (started > stopped) {
                getInstance().emitHeartbeat("1");
            }

        }
    };


    /**
     * Call it before socket events arrive so they have a receiver. A later call replaces the
     * earlier handler rather than adding a second one.
     */
    public static void initInstance(SockEmitter newHandler) {
        handler = newHandler;
    }

    // Functions are: OnActivityCreated, onActivityStarted, onActivityResumed, onActivityPaused, onActivityStopped, onActivitySaveInstanceState, onActivityDestroyed.

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        Log.i(TAG, "onActivityCreated");
        // Every activity in the app is locked to portrait when it is created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "onActivityStarted");
        // Counted for every activity, so two started activities raise the count by two.
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "onActivityResumed");
        Log.i(TAG, "onActivityResumed activityname: " + activity.getLocalClassName());
        // Records the name on every resume, even when no heartbeat follows.
        currentActivityName = activity.getLocalClassName();

        // Sends "1" only on the first resume after the app is counted as backgrounded. Example:
        // started 3 and stopped 2 with flag true sends it once. A resume after a pause alone (a
        // permission dialog over the activity) changes no count, as the start was counted once.
        if (started > stopped && (flag)) {
            flag = false;
            Log.i(TAG, "" + "foreground");
            emitHeartbeat("1");
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(TAG, "onActivityStopped");
        // Example: one activity started and then stopped leaves started 1 and stopped 1, so the
        // check below fires.
        stopped++;
        // When the counts match, no started activity remains, so the app is marked background and
        // "0" is sent. Example: started 3 and stopped 3.
        if (started == stopped) {
            flag = true;
            Log.i(TAG, "" + "background");
            emitHeartbeat("0");
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i(TAG, "onActivityDestroyed");
    }

    /**
     * Builds {"pushtoken", "from", "status", "device":"android"} from the session. Example:
     * emitHeartbeat("0") sends status "0" under the Heartbeat event name.
     */
    public void emitHeartbeat(String presence) {

        Log.i(TAG, "trying to emit heartbeat status: " + presence);
        // With no push token stored, nothing is sent at all.
        if (sessionManager.pushToken() != null) {
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("pushtoken", sessionManager.pushToken());
                sendObj.put("from", sessionManager.isUsername());
                sendObj.put("status", presence);
                sendObj.put("device", "android");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "emit heartbeat Obj: " + sendObj);
            // Goes through emit, so the payload is discarded if the socket is not connected at
            // this moment.
            emit(SocketEvents.getHeartbeat.getValue(), sendObj);
        }
    }

}
