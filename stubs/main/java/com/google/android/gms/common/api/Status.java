package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for a Google Play services status: a code and, when the user can fix it, the intent of
 * the screen that does (started for a result).
 */
public final class Status {
    private final int m_statusCode;
    private final Intent m_resolution;

    public Status(int statusCode, Intent resolution) {
        m_statusCode = statusCode;
        m_resolution = resolution;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (m_resolution == null) {
            return;
        }

        try {
            activity.startActivityForResult(m_resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
