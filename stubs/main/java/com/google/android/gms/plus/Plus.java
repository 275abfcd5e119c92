package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+ sign-in. A client built with API connects; the account name comes from
 * Android's AccountManager (the first Google account), and no token is had (GoogleAuthUtil).
 */
public final class Plus {
    public static final Api API = new Api();
    public static final Accounts AccountApi = new Accounts();

    public static final class Accounts {
        /**
         * The name of the first account of type com.google, or null when there is none.
         */
        public String getAccountName(GoogleApiClient client) {
            Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        }

        /**
         * No default account is kept here, so there is none to clear.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            Log.d("Plus", "clearDefaultAccount");
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            Log.d("Plus", "revokeAccessAndDisconnect");
            client.disconnect();
        }
    }
}
