// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the login callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns true when the result belonged to a Facebook sign-in and was handled. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().handleResult(this, requestCode, resultCode, data);
    }
}
