/*
 * Wraps a Couchbase Lite manager and the "snapitdb" database, storing records that carry a fixed
 * set of twelve keys. The constructor opens the manager first and the database second, because
 * getDatabaseInstance does nothing while the manager is null. A failure is only logged and leaves
 * the field null, so later calls that use database then throw. addSelectedName creates a document
 * and returns its id, receiver_delivered_status rewrites the same keys on an existing document,
 * and retrieve returns a document's properties.
 */
package com.jalvefen.CouchDbDatabase;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CdbDatabase {
    public static final String DB_NAME = "snapitdb" ;
    public static final String TAG = "ImageSending_CdbDatabase";
    public Database database ;
    Manager manager;
    AndroidContext context;

    public CdbDatabase(AndroidContext context) {
        Log.i(TAG, "Inside CdbDatabase");
        this.context = context;

        try {
            this.manager = getManagerInstance();
            this.database = getDatabaseInstance();
            Log.i(TAG, "CdbDatabase manager: " + manager);
            Log.i(TAG, "CdbDatabase database: " + database);
        } catch (Exception e){
            Log.i(TAG, "Error getting database: " + e);
        }
    }

    public Database getDatabaseInstance() {
        Log.i(TAG, "Inside getDatabaseInstance");
        // Opens the existing database if there is one, otherwise creates it through getDatabase.
        // Once set, the cached instance is returned without touching the manager.
        if(database == null & manager != null) {
            Log.i(TAG, "Inside getDatabaseInstance if");
            try {
                Log.i(TAG, "Inside getDatabaseInstance try");
                database = manager.getExistingDatabase(DB_NAME);
                if (database == null){
                    Log.i(TAG, "Inside getDatabaseInstance if database == null");
                    database = manager.getDatabase(DB_NAME);
                    Log.i(TAG, "Inside getDatabaseInstance if database: " + manager.getDatabase(DB_NAME));
                }
            } catch (CouchbaseLiteException e) {
                Log.i(TAG, "getDatabaseInstance getting database: " + e);
            }
        }
        return database;
    }

    public Manager getManagerInstance() {
        Log.i(TAG, "Inside getManagerInstance");
        try {
            if(manager == null) {
                // The manager is created lazily with default options. On an IOException the error
                // is logged and null is returned, which then keeps getDatabaseInstance from
                // opening anything.
                manager = new Manager(context, Manager.DEFAULT_OPTIONS);
                Log.i(TAG, "Inside getManagerInstance manager: " + manager);
            }
        } catch (IOException ioe){
            Log.i(TAG, "Inside getManagerInstance IOException: " + ioe);
        }
        return manager;
    }

    public String addSelectedName(Map<String,Object> map){
        // createDocument gives a new document with a generated id. That id is returned even if
        // saving the properties below fails.
        Document document = database.createDocument();
        Log.i(TAG, "addSelectedName document: " + document);
        String documentId = document.getId();
        Log.i(TAG, "addSelectedName documentId: " + documentId);

        // Only these twelve keys are stored. Any other entries of map are dropped, and a missing
        // key is stored with a null value.
        Map<String, Object> map_temp = new HashMap<String, Object>();
        map_temp.put("selectedName", map.get("selectedName"));
        map_temp.put("Timer", map.get("Timer"));
        map_temp.put("UserName", map.get("UserName"));
        map_temp.put("Amazon_URL", map.get("Amazon_URL"));
        map_temp.put("messageType", map.get("messageType"));
        map_temp.put("Status", map.get("Status"));
        map_temp.put("acknowledged", map.get("acknowledged"));
        map_temp.put("sendingTime", map.get("sendingTime"));
        map_temp.put("id", map.get("id"));
        map_temp.put("doc_id", map.get("doc_id"));
        map_temp.put("payload", map.get("payload"));
        map_temp.put("gid", map.get("gid"));

        try {
            Log.i(TAG, "addSelectedName try");
            document.putProperties(map_temp);
            Log.i(TAG, "addSelectedName try map_temp: " + map_temp);
        } catch (CouchbaseLiteException cble) {
            Log.i(TAG, "Error CouchbaseLiteException addSelectedName: "+cble);
        }
        return documentId;
    }

    public void receiver_delivered_status(String documentId,Map<String,Object> map){
        Document document = database.getDocument(documentId);
        Log.i(TAG, "receiver_delivered_status document: " + document);

        // This is null when the document has no saved revision, for example for an unknown id; in
        // that case nothing is written.
        Map<String, Object> map_old = document.getProperties();

        if(map_old != null){
            ArrayList<Map<String, Object>> new_array = new ArrayList<>();
            // The same twelve keys are overwritten from map, so any key the caller leaves out
            // becomes null. Properties outside this set stay as they were loaded.
            map_old.put("selectedName", map.get("selectedName"));
            map_old.put("Timer", map.get("Timer"));
            map_old.put("UserName", map.get("UserName"));
            map_old.put("Amazon_URL", map.get("Amazon_URL"));
            map_old.put("messageType", map.get("messageType"));
            map_old.put("Status", map.get("Status"));
            map_old.put("acknowledged", map.get("acknowledged"));
            map_old.put("sendingTime", map.get("sendingTime"));
            map_old.put("id", map.get("id"));
            map_old.put("doc_id", map.get("doc_id"));
            map_old.put("payload", map.get("payload"));
            map_old.put("gid", map.get("gid"));

            new_array.add(map_old);
            try {
                // A failed save is only logged; the caller gets no sign of it.
                document.putProperties(map_old);
            } catch (CouchbaseLiteException cble) {
                Log.i(TAG, "Error CouchbaseLiteException receiver_delivered_status: "+cble);
            }
        }
    }

    public ArrayList<Object> retrieve(String docId){
        // getDocument returns a Document object even for an id with no saved revision. The list
        // always holds exactly one element, which is null in that case.
        Document document = database.getDocument(docId);
        Map<String,Object> map = document.getProperties();
        ArrayList<Object> arr = new ArrayList<>();
        arr.add(document.getProperties());
        Log.i(TAG, "retrievedDocument arr: " + arr);
        return arr;
    }
}
