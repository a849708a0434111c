package com.jalvefen.Snapit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.couchbase.lite.android.AndroidContext;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The Application from the manifest: its socket, its presence and its local records. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void manifestApplicationReportsPresenceToTheServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SnapitControler);
        AppDriver.loginAs("alice");

        // Another device messages alice: the server answers that it reached her online socket.
        IO.Options own = new IO.Options();
        own.forceNew = true;
        Socket other = IO.socket(CommonUrls.socketUrl, own);
        AtomicReference<String> status = new AtomicReference<>();
        other.on("MessageRes", args -> status.set(((JSONObject) args[0]).optString("status")));
        other.connect();
        AppDriver.waitFor(other::connected);
        try {
            other.emit("Message", new JSONObject().put("type", 1).put("from", "bob").put("to", "alice")
                    .put("payload", "").put("toDocId", "d1").put("id", "7").put("timer", "5")
                    .put("gid", "9").put("imglink", ""));
            AppDriver.waitFor(() -> status.get() != null);
            assertEquals("1", status.get());
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void recordsPersistAcrossDatabaseInstances() throws Exception {
        Map<String, Object> record = new HashMap<>();
        record.put("selectedName", "bob");
        record.put("Status", "0");
        record.put("messageType", 1);
        String id = new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication())).addSelectedName(record);

        CdbDatabase other = new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication()));
        Map<?, ?> stored = (Map<?, ?>) other.retrieve(id).get(0);
        assertEquals("bob", stored.get("selectedName"));
        assertEquals(id, stored.get("_id"));
        assertEquals(1, other.database.createAllDocumentsQuery().run().getCount());
    }
}
