/*
 * Keeps one lazily created Google Analytics tracker in a static field. initIfNeeded must run
 * before logging; otherwise getTracker throws IllegalStateException, which both logEvent methods
 * catch and log, so earlier events are dropped without a crash. Each event goes out with category
 * "None" and the event name as its action. The class has the same method shapes as IAnalytics but
 * does not implement that interface.
 */
package com.renvevik.client.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvevik.client.EnvironmentHelper;

import java.util.Map;

public class RenvevikGoogleAnalytics {
    private static Tracker mTracker = null;

    /**
     * Being synchronized, together with the null check, means repeated or concurrent calls create
     * only one tracker; once it exists, a later dryRun value is ignored. With dryRun set, the
     * GoogleAnalytics library does not send hits.
     */
    public static synchronized void initIfNeeded(Context context, boolean dryRun) {

        if (mTracker != null) {
            return;
        }

        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());

        googleAnalytics.setDryRun(dryRun);

        mTracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
        // Turns on automatic screen tracking and uncaught-exception reporting, and tags every hit
        // with the app version.
        mTracker.enableAutoActivityTracking(true);
        mTracker.enableExceptionReporting(true);
        mTracker.setAppVersion(EnvironmentHelper.getVersion());
    }

    public static Tracker getTracker() {
        if (mTracker == null) {
            throw new IllegalStateException("Before call this function you must call to Trailz Google Analytics.init" +
                            " IfNeeded function!!!");
        }

        return mTracker;
    }

    public static void logEvent(String eventName, boolean timed){
        try {
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("None")
                    .setAction(eventName)
                    .build());
        } catch (IllegalStateException ex) {
            Log.e("RenvevikGoogleAnalytics", "exception message: " + ex.getMessage(), ex);
        }
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        try {
            // setAll copies each map entry into the hit's fields unchanged, so the keys are taken
            // as raw Google Analytics parameter names.
            getTracker().send(new HitBuilders.EventBuilder().setCategory("None")
                                                            .setAction(eventName)
                                                            .setAll(parameters)
                                                            .build());
        } catch (IllegalStateException ex) {
            Log.e("RenvevikGoogleAnalytics", "exception message: " + ex.getMessage(), ex);
        }
    }

    public static void endTimedEvent(String eventName) {

    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {

    }
}
