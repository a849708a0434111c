// Stand-in for the Couchbase Lite QueryEnumerator: iterates over a snapshot of query rows.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

/** Rows of one query run. */
public class QueryEnumerator implements Iterator<QueryRow> {
    private final List<QueryRow> rows;
    private int next;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public QueryRow next() {
        return rows.get(next++);
    }

    @Override
    public String toString() {
        return "QueryEnumerator[" + rows.size() + " rows]";
    }
}
