// Stand-in for the Couchbase Lite UnsavedRevision: the editable copy handed to a DocumentUpdater.
package com.couchbase.lite;

import java.util.Map;

/** Mutable properties (the "_" keys are dropped on save) plus a deletion flag. */
public class UnsavedRevision {
    private Map<String, Object> userProperties;
    private boolean deletion;

    UnsavedRevision(Map<String, Object> properties) {
        userProperties = properties;
    }

    public void setIsDeletion(boolean deletion) {
        this.deletion = deletion;
    }

    boolean isDeletion() {
        return deletion;
    }

    public Map<String, Object> getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(Map<String, Object> userProperties) {
        this.userProperties = userProperties;
    }
}
