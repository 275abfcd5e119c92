package com.facebook;

/**
 * Stand-in for the Facebook result callback. Here only onCancel is ever called.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
