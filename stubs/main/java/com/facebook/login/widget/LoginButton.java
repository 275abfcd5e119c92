package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook login button: a plain Button. A click logs in through the
 * LoginManager stand-in, so the login ends as a cancel on the callback registered here.
 */
public class LoginButton extends Button {
    private List<String> m_readPermissions = Collections.emptyList();
    private android.support.v4.app.Fragment m_fragment = null;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(String... permissions) {
        m_readPermissions = Arrays.asList(permissions);
    }

    public void setFragment(android.support.v4.app.Fragment fragment) {
        m_fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logInWithReadPermissions(m_fragment, m_readPermissions);
        return true;
    }
}
