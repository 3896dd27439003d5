// Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: only the members the app calls.
// Plain stand-in: the base type of the kits passed to Fabric.with; does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
