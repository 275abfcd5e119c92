package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Answers kit: the instance made last is the one in use, and it writes each
 * custom event to logcat. Nothing is sent anywhere.
 */
public class Answers extends Kit {
    private static Answers m_instance = null;

    public Answers() {
        m_instance = this;
    }

    public static Answers getInstance() {
        return m_instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
