package com.localytics.android;

/**
 * Stand-in for the Localytics SDK's background receiver: whether it is enabled.
 */
final class BackgroundReceiver {
    static boolean enabled = true;

    static void setEnabled(boolean enabled) {
        BackgroundReceiver.enabled = enabled;
    }
}
