package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit: it keeps the user identifier and writes it to logcat. No crash
 * is reported anywhere.
 */
public class Crashlytics extends Kit {
    private static String m_userIdentifier = null;

    public static void setUserIdentifier(String identifier) {
        m_userIdentifier = identifier;
        Log.i("Crashlytics", "user " + identifier);
    }
}
