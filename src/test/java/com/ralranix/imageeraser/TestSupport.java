package com.ralranix.imageeraser;

import org.robolectric.shadows.ShadowLog;

/** Shared checks of the app's tests. */
final class TestSupport {
    /** Whether the analytics stand-in recorded the event. */
    static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals(event)) return true;
        }
        return false;
    }
}
