/*
 * The application entry point: it runs the shared startup through AppLauncher and registers one
 * handler for activity lifecycle and component callbacks. The handler counts created minus
 * destroyed activities in a static counter, read through getActivitiesCount. It also tracks
 * whether the most recently created or resumed activity has been stopped. The memory and
 * configuration callbacks do nothing.
 */
package com.renvevik.client;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class Renvevik extends MultiDexApplication {

    private static final boolean NOTIFICATION_MODE = true;
	/**
	 * Static, so the handler and getActivitiesCount share it. For example, creating A and B and
	 * then destroying A leaves 1.
	 */
	private static int m_activitiesCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the helpers have their
        // context before the first activity needs them.
        AppLauncher.initIfNeeded(getApplicationContext());
        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler(this);
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
        Log.d("Renvevik", "onCreated App!!!");
    }

    public static int getActivitiesCount() {
        return m_activitiesCount;
    }


    public static class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

        private boolean isInBackground = false;
        private Activity m_currentActivity;

        ApplicationLifecycleHandler(Context cont) {

        }

        @Override
        public void onTrimMemory(int level) {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            m_currentActivity = activity;
            m_activitiesCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            m_currentActivity = activity;
            if (isInBackground) {
                isInBackground = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The flag is set only when the stopped activity is the current one. In a switch from
            // A to B, B resumes before A stops, so the flag stays false.
            isInBackground = (activity == m_currentActivity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Pairs with the increment in onActivityCreated, so the count returns to zero once
            // every created activity is destroyed.
            m_activitiesCount--;
        }
    }
}
