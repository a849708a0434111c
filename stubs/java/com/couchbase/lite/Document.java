// Stand-in for the Couchbase Lite Document: reads and writes one JSON file of its Database.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/** A document by id; every call goes to disk, so all instances see the same state. */
public class Document {

    /** Changes a copy of the properties; returning true saves it. */
    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Properties with _id and _rev, or null if never saved or deleted. */
    public Map<String, Object> getProperties() {
        synchronized (Database.LOCK) {
            try {
                Map<String, Object> stored = database.read(id);
                return stored == null || stored.containsKey("_deleted") ? null : stored;
            } catch (CouchbaseLiteException e) {
                android.util.Log.e("Document", "getProperties " + id, e);
                return null;
            }
        }
    }

    /** Replaces the properties with the given map as a new revision. */
    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        synchronized (Database.LOCK) {
            // No _rev check in this stub. Couchbase Lite throws a 409 conflict when _rev is not
            // the current revision.
            database.write(id, properties, false);
        }
    }

    /** Deleting a document that has no live revision does nothing. */
    public void update(DocumentUpdater updater) throws CouchbaseLiteException {
        synchronized (Database.LOCK) {
            Map<String, Object> current = getProperties();
            UnsavedRevision revision = new UnsavedRevision(
                    current == null ? new HashMap<String, Object>() : current);
            if (!updater.update(revision) || (revision.isDeletion() && current == null)) {
                return;
            }
            database.write(id, revision.getUserProperties(), revision.isDeletion());
        }
    }

    @Override
    public String toString() {
        return "Document[" + id + "]";
    }
}
