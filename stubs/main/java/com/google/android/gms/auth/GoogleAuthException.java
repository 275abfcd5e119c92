package com.google.android.gms.auth;

/**
 * Stand-in for the Google auth error type.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
