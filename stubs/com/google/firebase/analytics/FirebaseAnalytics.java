// Stand-in for Firebase Analytics (com.google.firebase.analytics), which is not served: only the members
// the app calls. Plain stand-in: one instance that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }
}
