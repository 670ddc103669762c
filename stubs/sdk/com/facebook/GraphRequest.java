// Stand-in for the Facebook Graph API's request (a sign-in service not here): "me" answers from the token's profile, DELETE "me/permissions" revokes the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method) {
        this(accessToken, graphPath, parameters, method, null);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method,
                         GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main thread; the object is null for a request that fails (no or revoked token, unknown path). */
    public void executeAsync() {
        // Answers locally and returns nothing, unlike the Facebook SDK, which sends an HTTP
        // request and returns a GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject answer = null;
            try {
                answer = execute();
            } catch (JSONException e) {
                Log.w("GraphRequest", graphPath, e);
            }
            // The response passed here is always empty, whereas the SDK's carries any error; here
            // a failure shows only as a null object.
            if (callback != null) callback.onCompleted(answer, new GraphResponse());
        });
    }

    private JSONObject execute() throws JSONException {
        if (accessToken == null) return null;
        String node = graphPath.replaceAll("^/+|/+$", "");
        if (method == HttpMethod.GET && node.equals("me")) {
            return accessToken.profile(parameters.getString("fields"));
        }
        if (method == HttpMethod.DELETE && node.equals("me/permissions") && accessToken.revoke()) {
            return new JSONObject().put("success", true);
        }
        return null;
    }
}
