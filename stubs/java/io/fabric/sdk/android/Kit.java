// Stand-in for the Fabric SDK's Kit: base type of the add-ons passed to Fabric.with.
package io.fabric.sdk.android;

/** A kit started by Fabric.with. */
public abstract class Kit {
}
