// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): sign-in succeeds with the account in
// the file stubs/facebook-account.json (relative to the working directory) and grants the requested
// permissions; without a readable account it fails. The callback is posted on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Read and publish requests act alike here; the Facebook SDK throws FacebookException when a
     * permission of the other kind is passed.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject account;
            try {
                account = new JSONObject(new String(Files.readAllBytes(Paths.get(GraphRequest.ACCOUNT_FILE)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (cb != null) cb.onError(new FacebookException("no Facebook account", e));
                return;
            }
            String id = account.optString("id");
            Set<String> granted = new HashSet<>(permissions);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && current.getUserId().equals(id)) {
                granted.addAll(current.getPermissions());
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, granted);
            AccessToken.setCurrentAccessToken(token);
            // Set before onSuccess here; the Facebook SDK fetches the profile afterwards, so it
            // may still be null inside onSuccess.
            Profile.setCurrentProfile(new Profile(id, account.optString("name")));
            if (cb != null) cb.onSuccess(new LoginResult(token));
        });
    }
}
