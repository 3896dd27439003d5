// Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: only the members the app calls.
// Plain stand-in: the service is not rebuilt; with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {}

    public static void with(Context context, Kit... kits) {}
}
