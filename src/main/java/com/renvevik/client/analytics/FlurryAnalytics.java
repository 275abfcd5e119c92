/*
 * Static facade that takes parameters as JSON text, converts them with AnalyticsCore.jsonToMap,
 * and forwards them to whatever AnalyticsCore.getAnalytics returns, so before init calls reach the
 * native methods rather than Flurry. init throws IllegalStateException unless
 * AnalyticsCore.setApplicationContext ran first.
 */
package com.renvevik.client.analytics;

public class FlurryAnalytics {
    public static void init() {
        AnalyticsCore.initFlurryAnalytics();
    }

    public static void logEvent(String eventName, boolean timed) {
        AnalyticsCore.getAnalytics().logEvent(eventName, timed);
    }

    public static void logEvent(String eventName, String parameters, boolean timed) {
        AnalyticsCore.getAnalytics().logEvent(eventName, AnalyticsCore.jsonToMap(parameters), timed);
    }

    public static void endTimedEvent(String eventName) {
        AnalyticsCore.getAnalytics().endTimedEvent(eventName);
    }

    public static void endTimedEvent(String eventName, String parameters) {
        AnalyticsCore.getAnalytics().endTimedEvent(eventName, AnalyticsCore.jsonToMap(parameters));
    }

    public static void setUserID(String userID) {
        AnalyticsCore.getAnalytics().setUserID(userID);
    }

    public static void setUser2(String uuid){
        AnalyticsCore.getAnalytics().setUser2(uuid);
    }
}
