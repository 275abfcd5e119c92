package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook callback manager. No Facebook screen is ever started here, so no
 * activity result belongs to it: the login outcome is delivered by LoginManager or LoginButton.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
