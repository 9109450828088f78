// Stand-in for the Facebook SDK's CallbackManager (a sign-in service that is not rebuilt here):
// hands the login screen's result to the callback that a LoginButton registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * registerCallback is declared on the interface here and keyed by request code, while the Facebook
 * SDK's public CallbackManager declares only onActivityResult; an unregistered request code makes
 * onActivityResult return false without calling anything.
 */
public interface CallbackManager {

    /** Extras of the login screen's result. */
    String EXTRA_TOKEN = "com.facebook.access_token";
    String EXTRA_USER_ID = "com.facebook.user_id";

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<LoginResult> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final java.util.Map<Integer, FacebookCallback<LoginResult>> callbacks = new java.util.HashMap<>();

                @Override public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
                    callbacks.put(requestCode, callback);
                }

                @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
                        AccessToken.setCurrentAccessToken(accessToken);
                        callback.onSuccess(new LoginResult(accessToken));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("Login failed with result " + resultCode));
                    }
                    return true;
                }
            };
        }
    }
}
