/*
 * Routes each native analytics call to CoreStandIn.logAnalytics; the timed flag picks
 * logTimedEvent or logEvent, and overloads without parameters pass an empty string.
 */
package com.renvevik.standin;

import com.renvevik.client.analytics.AnalyticsCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of AnalyticsCore: each call is recorded by {@link CoreStandIn} and
 * written to logcat.
 */
@Implements(AnalyticsCore.class)
public class ShadowAnalyticsCore {

    @Implementation
    protected static void nativeLogEvent(String eventName, String parameters, boolean timed) {
        CoreStandIn.logAnalytics(timed ? "logTimedEvent" : "logEvent", eventName, parameters);
    }

    @Implementation
    protected static void nativeLogEvent(String eventName, boolean timed) {
        CoreStandIn.logAnalytics(timed ? "logTimedEvent" : "logEvent", eventName, "");
    }

    @Implementation
    protected static void nativeEndTimedEvent(String eventName, String parameters) {
        CoreStandIn.logAnalytics("endTimedEvent", eventName, parameters);
    }

    @Implementation
    protected static void nativeEndTimedEvent(String eventName) {
        CoreStandIn.logAnalytics("endTimedEvent", eventName, "");
    }

    @Implementation
    protected static void nativeSetUserID(String userID) {
        CoreStandIn.logAnalytics("setUserID", userID, "");
    }

    @Implementation
    protected static void nativeSetUser2(String uuid) {
        CoreStandIn.logAnalytics("setUser2", uuid, "");
    }
}
