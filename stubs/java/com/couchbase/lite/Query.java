// Stand-in for the Couchbase Lite Query: only the all-documents query is supported.
package com.couchbase.lite;

/** Lists the live documents of a Database. */
public class Query {

    public enum AllDocsMode { ALL_DOCS }

    private final Database database;

    Query(Database database) {
        this.database = database;
    }

    public void setAllDocsMode(AllDocsMode mode) {
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        return new QueryEnumerator(database.allDocs());
    }
}
