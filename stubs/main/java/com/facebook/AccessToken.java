package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook access token. No Facebook login ever succeeds here, so there is no
 * current token and nothing to refresh.
 */
public final class AccessToken {
    private final String m_token;
    private final Set<String> m_permissions;
    private final Date m_expires;

    AccessToken(String token, Set<String> permissions, Date expires) {
        m_token = token;
        m_permissions = permissions;
        m_expires = expires;
    }

    public String getToken() {
        return m_token;
    }

    public Set<String> getPermissions() {
        return m_permissions;
    }

    public boolean isExpired() {
        return new Date().after(m_expires);
    }

    /**
     * Always null: no login has given a token.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    /**
     * There is no current token, so there is nothing to refresh.
     */
    public static void refreshCurrentAccessTokenAsync() {
    }
}
