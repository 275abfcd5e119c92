package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry analytics: it keeps the API key and user id and writes each event to
 * logcat. Nothing is sent anywhere.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String m_apiKey = null;
    private static String m_userId = null;

    /**
     * Unlike Flurry, which starts a session and sends events, init here only keeps the key and
     * writes it to logcat.
     */
    public static void init(Context context, String apiKey) {
        m_apiKey = apiKey;
        Log.i(TAG, "init " + apiKey);
    }

    public static void setUserId(String userId) {
        m_userId = userId;
    }

    public static void logEvent(String eventName, boolean timed) {
        Log.i(TAG, "event " + eventName + (timed ? " (timed)" : "") + " user " + m_userId);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "event " + eventName + " " + parameters + (timed ? " (timed)" : "") + " user " + m_userId);
    }

    public static void endTimedEvent(String eventName) {
        Log.i(TAG, "end " + eventName);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "end " + eventName + " " + parameters);
    }
}
