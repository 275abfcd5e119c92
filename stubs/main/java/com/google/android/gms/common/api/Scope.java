package com.google.android.gms.common.api;

/**
 * Stand-in for a Google sign-in scope: it only keeps the scope's name.
 */
public final class Scope {
    private final String m_uri;

    public Scope(String uri) {
        m_uri = uri;
    }

    @Override
    public String toString() {
        return m_uri;
    }
}
