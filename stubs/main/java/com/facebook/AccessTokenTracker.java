package com.facebook;

/**
 * Stand-in for the Facebook token tracker. The current token never changes here (there is none),
 * so onCurrentAccessTokenChanged is never called; start and stop only set the tracking state.
 */
public abstract class AccessTokenTracker {
    private boolean m_tracking = false;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        m_tracking = true;
    }

    public void stopTracking() {
        m_tracking = false;
    }
}
