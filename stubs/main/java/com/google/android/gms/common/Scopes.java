package com.google.android.gms.common;

/**
 * Stand-in for the Google sign-in scope names the app asks for.
 */
public final class Scopes {
    public static final String PROFILE = "profile";
}
