// Stand-in for the Couchbase Lite exception: thrown when the file-backed store cannot read or write.
package com.couchbase.lite;

/** Checked error of the document store. */
public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
