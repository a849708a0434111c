// Stand-in for the Couchbase Lite manager options: no settings are read.
package com.couchbase.lite;

/** Empty options; only Manager.DEFAULT_OPTIONS is used. */
public class ManagerOptions {
}
