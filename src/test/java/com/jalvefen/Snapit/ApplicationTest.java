package com.jalvefen.Snapit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.couchbase.lite.android.AndroidContext;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Snapit.AppDriver.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** The Application from the manifest: its socket, its presence and its local records. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void manifestApplicationReportsPresenceToTheServer() {
        // The manifest names SnapitControler, so Robolectric builds it as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SnapitControler);
        Activity pager = AppDriver.loginAs("alice");

        // Another device messages alice: the server answers that it reached her online socket.
        try (Device bob = new Device("bob", "MessageRes")) {
            assertEquals("1", bob.messageStatus("alice"));

            // A permission dialog pauses the screen and gives it back, then alice leaves the app:
            // she is away. (Counts as with this screen alone open: the tests leave others open.)
            ReflectionHelpers.setStaticField(SnapitControler.class, "started", 1);
            ReflectionHelpers.setStaticField(SnapitControler.class, "stopped", 0);
            // A pause and resume come first, then the pause and stop that leave the app.
            AppDriver.controller(pager).pause().resume().pause().stop();
            // Each check sends a new message, until the server answers one as queued ("0").
            AppDriver.waitFor(() -> "0".equals(bob.messageStatus("alice")));
        }
    }

    @Test
    public void recordsPersistAcrossDatabaseInstances() throws Exception {
        Map<String, Object> record = new HashMap<>();
        record.put("selectedName", "bob");
        record.put("Status", "0");
        record.put("messageType", 1);
        // addSelectedName returns the new document's id.
        String id = new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication())).addSelectedName(record);

        CdbDatabase other = new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication()));
        Map<?, ?> stored = (Map<?, ?>) other.retrieve(id).get(0);
        assertEquals("bob", stored.get("selectedName"));
        assertEquals(id, stored.get("_id"));
        // The lookup through the second instance added no document.
        assertEquals(1, other.database.createAllDocumentsQuery().run().getCount());

        record.put("Status", "1");
        other.receiver_delivered_status(id, record);
        // A third instance reads the updated Status.
        assertEquals("1", ((Map<?, ?>) new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication())).retrieve(id).get(0)).get("Status"));
    }
}
