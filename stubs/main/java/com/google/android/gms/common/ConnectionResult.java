package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for a failed Google Play services connection. Nothing here can resolve a failure, so a
 * result never has a resolution.
 */
public final class ConnectionResult {
    private final int m_errorCode;

    public ConnectionResult(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public String getErrorMessage() {
        return "error " + m_errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for " + getErrorMessage());
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + getErrorMessage() + "}";
    }
}
