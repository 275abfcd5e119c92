package com.google.android.gms.location;

/**
 * Stand-in for a Play services location request: it keeps the asked intervals and priority.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long m_interval = 0;
    private long m_fastestInterval = 0;
    private int m_priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        m_interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        m_fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        m_priority = priority;
        return this;
    }
}
