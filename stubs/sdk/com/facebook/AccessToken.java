// Stand-in for Facebook Login's access token (a sign-in service not here): the signed-in account's profile, until the app's permissions are revoked.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    private static AccessToken current;

    private final JSONObject profile;
    private boolean revoked;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The profile fields named (comma separated), or all of them when fields is null; null once revoked. */
    JSONObject profile(String fields) throws JSONException {
        if (revoked) return null;
        return fields == null ? new JSONObject(profile.toString()) : new JSONObject(profile, fields.split("\\s*,\\s*"));
    }

    /** False when already revoked. */
    boolean revoke() {
        boolean was = !revoked;
        revoked = true;
        return was;
    }
}
