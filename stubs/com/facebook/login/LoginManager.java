/*
 * Stand-in for the Facebook SDK's login manager: a login starts the Facebook screen for a result,
 * and a result that carries a token makes it the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, CallbackManager.forward(callback, data -> {
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        }));
    }

    /**
     * Clears only the token here, while the real logout also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(
                new Intent(ACTION).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)),
                REQUEST_CODE);
    }
}
