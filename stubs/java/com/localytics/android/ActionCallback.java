package com.localytics.android;

/**
 * Stand-in for the Localytics SDK's callback type, handed in by the SDK's caller through
 * AnimatedView's callbacks map.
 */
public interface ActionCallback {
    void invoke(Object[] args);
}
