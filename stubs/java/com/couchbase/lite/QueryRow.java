// Stand-in for the Couchbase Lite QueryRow: one document of an all-documents query.
package com.couchbase.lite;

/** Document id and revision seen when the query ran. */
public class QueryRow {
    private final Document document;
    private final String revisionId;

    QueryRow(Document document, String revisionId) {
        this.document = document;
        this.revisionId = revisionId;
    }

    public String getDocumentId() {
        return document.getId();
    }

    public Document getDocument() {
        return document;
    }

    public String getDocumentRevisionId() {
        return revisionId;
    }
}
