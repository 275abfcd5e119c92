package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: it keeps its settings and writes each hit, with the
 * tracking id and app version, to logcat.
 */
public final class Tracker {
    private final String m_trackingId;
    private final boolean m_dryRun;
    private boolean m_autoActivityTracking = false;
    private boolean m_exceptionReporting = false;
    private String m_appVersion = null;

    Tracker(String trackingId, boolean dryRun) {
        m_trackingId = trackingId;
        m_dryRun = dryRun;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        m_autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        m_exceptionReporting = enabled;
    }

    public void setAppVersion(String version) {
        m_appVersion = version;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", m_trackingId + " v" + m_appVersion + (m_dryRun ? " (dry run) " : " ") + params);
    }
}
