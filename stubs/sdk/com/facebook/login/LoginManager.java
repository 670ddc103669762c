// Stand-in for Facebook Login (a sign-in service not here): signs in as the account placed with placeAccount, through LoginActivity and the app's callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    /** Request code of LoginActivity's answer. */
    public static final int REQUEST_CODE = 0xFB01;

    private static final LoginManager INSTANCE = new LoginManager();

    static JSONObject account;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Places the account a login signs in as (a null email is left out of the profile); a null id removes it. */
    public static void placeAccount(String id, String firstName, String lastName, String email) {
        if (id == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject().put("id", id).put("first_name", firstName)
                    .put("last_name", lastName).putOpt("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Every permission asked for is granted. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (account == null) {
                callback.onError(new FacebookException("No Facebook account to sign in with"));
            } else {
                AccessToken.setCurrentAccessToken(new AccessToken(account));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
