package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for a Facebook login result. No login succeeds here, so none is ever made.
 */
public final class LoginResult {
    private final AccessToken m_accessToken;

    LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_accessToken;
    }
}
