/*
 * Holds constant event-name strings. Each value is the CamelCase form of its constant's name; for
 * example, TRAIL_LIST_SORT is "TrailListSort". New entries should keep this pattern. These are
 * compile-time constants, so Java inlines them into the code that uses them, and after changing a
 * value that code must be recompiled. Changing a value also changes the name under which events
 * are sent to the analytics backends.
 */
package com.renvevik.client.analytics;

public class AnalyticsName {
    public final static String TRAIL_LIST = "TrailList";
    public final static String TRAIL_LIST_SORT = "TrailListSort";
    public final static String TRAIL_DETAILS = "TrailDetails";
    public final static String MAP_STOP_NAVIGATION = "MapStopNavigation";
    public final static String RECORDING = "Recording";
    public final static String DRIVE_TO_TRAILHEAD = "DriveToTrailhead";
    public final static String TRAIL_GO = "TrailGo";
    public final static String MAP_TRAIL_DETAILS = "MapTrailDetails";
    public final static String APP_START = "AppStart";
    public final static String BANNER_AD = "BannerAd";
    public final static String SEARCH_TRAILS = "SearchTrails";
    public final static String TRAIL_SHARE = "TrailShare";
    public final static String PERSONAL_ZONE = "PersonalZone";
    public final static String NOTIFICATION_PRESS = "NotificationPress";
    public final static String VIEW_ADAPTER_DESTROYED_EVENT = "ViewAdapterDestroyedEvent";
    /**
     * These names describe internal errors and states rather than user actions.
     */
    public final static String LIFECYCLE_INVALID_STATE_PUSH = "LifecycleInvalidStatePush";
    public final static String LIFECYCLE_INVALID_NEXT_STATE = "LifecycleInvalidNextState";
    public final static String MAIN_ACTIVITY_GPS_LISTENER_NULL = "MainActivityGpsListenerNull";
    public final static String GET_ALL_TRAILS = "GetAllTrails";
    public final static String GET_TRAIL  = "GetTrail";
    public final static String EXCEPTION = "Exception";
    public final static String CRASH = "Crash";

    /**
     * Login-flow events, grouped under the LOGIN_ prefix.
     */
    public final static String LOGIN_WELCOME = "LoginWelcome";
    public final static String LOGIN_SUPPORT_CLICK = "LoginSupportClick";
    public final static String LOGIN_RESET_PASSWORD = "LoginResetPassword";
    public final static String LOGIN_SIGNUP = "LoginSignup";
    public final static String LOGIN_SIGNIN = "LoginSignin";
}
