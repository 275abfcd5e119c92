package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient is built with. It says whether
 * its service can be reached here: an unreachable one makes the client's connect fail.
 */
public final class Api {
    private final String m_name;
    private final boolean m_reachable;

    public Api(String name, boolean reachable) {
        m_name = name;
        m_reachable = reachable;
    }

    public boolean isReachable() {
        return m_reachable;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
