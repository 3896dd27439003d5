// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which is not served: only the
// members the app calls. Plain stand-in: the chained setters keep nothing.
package com.crashlytics.android.answers;

public class LoginEvent {
    public LoginEvent putMethod(String method) { return this; }

    public LoginEvent putSuccess(boolean success) { return this; }

    public LoginEvent putCustomAttribute(String key, String value) { return this; }
}
