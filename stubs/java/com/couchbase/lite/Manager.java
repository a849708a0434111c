// Stand-in for the Couchbase Lite Manager: opens file-backed databases under the app's files dir.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;

/** Hands out databases stored as folders of JSON files under context.getFilesDir(). */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File dir;

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        dir = context.getFilesDir();
        if (dir == null) {
            throw new IOException("no files dir");
        }
    }

    /** Returns null when no database of this name was created yet. */
    public Database getExistingDatabase(String name) throws CouchbaseLiteException {
        File dbDir = new File(dir, name);
        return dbDir.isDirectory() ? new Database(dbDir) : null;
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        // Names are not checked here, while Couchbase Lite rejects invalid database names.
        File dbDir = new File(dir, name);
        if (!dbDir.isDirectory() && !dbDir.mkdirs()) {
            throw new CouchbaseLiteException("cannot create " + dbDir, null);
        }
        return new Database(dbDir);
    }
}
