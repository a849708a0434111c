// Stand-in for the Couchbase Lite Database: a folder holding one JSON file per document, shared by
// every instance that opens the same folder.
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Document store on disk; all file access is serialised on one process-wide lock. */
public class Database {
    static final Object LOCK = new Object();

    private final File dir;

    Database(File dir) {
        this.dir = dir;
    }

    public Document createDocument() {
        return new Document(this, UUID.randomUUID().toString());
    }

    /**
     * A new Document is made on each call in this stub, whereas Couchbase Lite hands back the same
     * cached instance for an id while it is in use.
     */
    public Document getDocument(String id) {
        return new Document(this, id);
    }

    public Query createAllDocumentsQuery() {
        return new Query(this);
    }

    /** Live (not deleted) documents, sorted by id. */
    List<QueryRow> allDocs() throws CouchbaseLiteException {
        synchronized (LOCK) {
            String[] names = dir.list();
            List<QueryRow> rows = new ArrayList<>();
            if (names == null) {
                return rows;
            }
            Arrays.sort(names);
            for (String name : names) {
                if (!name.endsWith(".json")) {
                    continue;
                }
                String id = name.substring(0, name.length() - 5);
                Map<String, Object> stored = read(id);
                if (stored != null && !stored.containsKey("_deleted")) {
                    rows.add(new QueryRow(new Document(this, id), (String) stored.get("_rev")));
                }
            }
            return rows;
        }
    }

    /** Stored map including _id, _rev and, for a deleted document, _deleted; null if never saved. */
    Map<String, Object> read(String id) throws CouchbaseLiteException {
        File file = new File(dir, id + ".json");
        if (!file.exists()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = json.get(key);
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException("cannot read document " + id, e);
        }
    }

    /** Writes a new revision holding the given user properties (keys starting with "_" are dropped). */
    void write(String id, Map<String, Object> properties, boolean deleted) throws CouchbaseLiteException {
        Map<String, Object> old = read(id);
        int generation = 1;
        if (old != null) {
            String rev = (String) old.get("_rev");
            generation = Integer.parseInt(rev.substring(0, rev.indexOf('-'))) + 1;
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                // Keys starting with "_" are dropped without comparing "_rev" to the stored
                // revision, so a save based on a stale revision overwrites it here; Couchbase Lite
                // instead fails such a save with a conflict.
                if (!e.getKey().startsWith("_")) {
                    json.put(e.getKey(), JSONObject.wrap(e.getValue()));
                }
            }
            json.put("_id", id);
            json.put("_rev", generation + "-" + UUID.randomUUID().toString().replace("-", ""));
            if (deleted) {
                json.put("_deleted", true);
            }
            Files.write(new File(dir, id + ".json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException("cannot write document " + id, e);
        }
    }
}
