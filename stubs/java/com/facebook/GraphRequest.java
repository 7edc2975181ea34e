// Stand-in for the Facebook SDK (com.facebook.GraphRequest): "me" is the account in the file
// stubs/facebook-account.json (relative to the working directory), an empty object when it cannot be read;
// the callback is posted on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GraphRequest {
    public static final String ACCOUNT_FILE = "stubs/facebook-account.json";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me;
            try {
                // Read whatever the token; the Graph API rejects invalid tokens.
                me = new JSONObject(new String(Files.readAllBytes(Paths.get(ACCOUNT_FILE)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                me = new JSONObject();
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
