package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google's token helper. No Google sign-in service is reached here, so getting a
 * token always fails with GoogleAuthException.
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("no Google sign-in service: no token for " + account.name);
    }
}
