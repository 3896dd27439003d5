// Stand-in for Crashlytics (com.crashlytics.android), which is not served: only the members the app calls.
// Plain stand-in: a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
