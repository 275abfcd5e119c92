package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the result of a Play services location settings check.
 */
public final class LocationSettingsResult {
    private final Status m_status;

    public LocationSettingsResult(Status status) {
        m_status = status;
    }

    public Status getStatus() {
        return m_status;
    }
}
