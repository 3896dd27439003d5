// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which is not served: only the
// members the app calls. Plain stand-in: events are accepted and dropped, nothing is sent.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {}

    public static Answers getInstance() { return INSTANCE; }

    public void logLogin(LoginEvent event) {}

    public void logCustom(CustomEvent event) {}
}
