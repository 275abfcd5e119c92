package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: it keeps the dry-run flag and makes trackers that write their
 * hits to logcat. Nothing is sent anywhere.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics m_instance = null;

    private boolean m_dryRun = false;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new GoogleAnalytics();
        }
        return m_instance;
    }

    public void setDryRun(boolean dryRun) {
        m_dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, m_dryRun);
    }
}
