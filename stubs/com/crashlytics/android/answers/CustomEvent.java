// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which is not served: only the
// members the app calls. Plain stand-in: the name and chained attributes are kept nowhere.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {}

    public CustomEvent putCustomAttribute(String key, String value) { return this; }
}
