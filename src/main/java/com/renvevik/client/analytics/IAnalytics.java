/*
 * Contract shared by AnalyticsCore's two anonymous backends; a timed event started with logEvent
 * is closed with endTimedEvent under the same name.
 */
package com.renvevik.client.analytics;

import java.util.Map;

public interface IAnalytics {
    public void logEvent(String eventName, boolean timed);
    public void logEvent(String eventName, Map<String, String> parameters, boolean timed);
    public void endTimedEvent(String eventName);
    public void endTimedEvent(String eventName, Map<String, String> parameters);
    public void setUserID(String userID);
    public void setUser2(String uuid);
}
