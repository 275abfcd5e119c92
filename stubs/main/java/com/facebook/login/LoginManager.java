package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook login manager. No Facebook service is reached: every login ends as
 * the SDK reports a cancel, i.e. the callback registered last gets onCancel, posted on the main
 * looper. Log out has no token to clear.
 */
public final class LoginManager {
    private static final LoginManager m_instance = new LoginManager();

    private FacebookCallback<LoginResult> m_callback = null;

    public static LoginManager getInstance() {
        return m_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        m_callback = callback;
    }

    public void logInWithReadPermissions(android.support.v4.app.Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }

    private void logIn(Collection<String> permissions) {
        Log.d("LoginManager", "login " + permissions + ": no Facebook service, cancelled");
        final FacebookCallback<LoginResult> callback = m_callback;
        if (callback == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }
}
