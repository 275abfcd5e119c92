package com.google.android.gms.common.api;

/**
 * Stand-in for the callback of a Google Play services pending result.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
