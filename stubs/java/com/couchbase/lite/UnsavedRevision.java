// Stand-in for the Couchbase Lite UnsavedRevision: the editable copy handed to a DocumentUpdater.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Mutable user properties (no "_" keys) plus a deletion flag. */
public class UnsavedRevision {
    private Map<String, Object> userProperties;
    private boolean deletion;

    UnsavedRevision(Map<String, Object> properties) {
        userProperties = new HashMap<>(properties);
        for (Iterator<String> it = userProperties.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith("_")) {
                it.remove();
            }
        }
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
