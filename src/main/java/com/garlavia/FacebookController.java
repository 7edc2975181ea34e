/*
 * Static wrapper around the Facebook SDK for login, profile capture and app-event logging. init
 * must run first because it creates the shared CallbackManager and AppEventsLogger; until then the
 * login, invite and logging methods report false or do nothing. Logins register their callbacks
 * with LoginManager through the shared CallbackManager, so the hosting activity must forward its
 * results through onActivityResult for those callbacks to fire. A successful read login also
 * requests the user's Graph profile and copies email, name, id and gender into
 * GarlaviaSdk.deviceUser before syncing it. invite and share only report false to their callback.
 */
package com.garlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Target;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookController {
	
	private static CallbackManager callbackManager;

	private static ProgressDialog progressDialog;
	private static Target picassoTarget;
	/**
	 * Used both to request permissions at login and to check the granted set afterward.
	 */
	private static List<String> readPermissions = Arrays.asList("public_profile", "email");
	private static List<String> publishPermissions = Arrays.asList("publish_actions");

	/**
	 * Guarded only by this flag, so a second init call keeps the first logger and CallbackManager.
	 */
	private static boolean isInit = false;
	private static AppEventsLogger logger = null;

	public static void init(Activity activity) {
		if (!isInit) {
			FacebookSdk.setAdvertiserIDCollectionEnabled(true);
			
			logger = AppEventsLogger.newLogger(activity);
			callbackManager = CallbackManager.Factory.create();
			isInit = true;
		}
	}

	public static boolean isAvailable() {
		return isInit;
	}
	
	
	
	/**
	 * A token without a loaded Profile still counts as logged out, which triggers a fresh login.
	 */
	private static boolean isLoggedIn() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return false; // no access token
		} else if (Profile.getCurrentProfile() == null) {
			return false; // no profile
		} else {
			return true;
		}
	}
	
	/**
	 * Dereferences the current token directly, so callers must check isLoggedIn first; both
	 * callers do so through the short-circuiting &&.
	 */
	private static boolean hasReadPermissions() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Set<String> grantedPermissions = accessToken.getPermissions();
		if(grantedPermissions.containsAll(readPermissions)){
			return true;
		} else{
			return false;
		}
	}
	
	private static boolean hasPublishPermissions() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Set<String> grantedPermissions = accessToken.getPermissions();
		if(grantedPermissions.containsAll(publishPermissions)){
			return true;
		} else{
			return false;
		}
	}
	
	public static void loginWithReadPermissions(final Activity activity, final Callback callback) {
		if (!isInit) {
			if (callback != null) callback.onFinished(false);
			return;
		}

		if(isLoggedIn() && hasReadPermissions()){
			// already logged in with permissions
			if (callback != null) callback.onFinished(true);
		} else{
			// login here first
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.v("FacebookController loginWithReadPermissions onSuccess");
                    
                    // The profile request is asynchronous, so the success callback below fires
                    // before deviceUser has the Facebook fields.
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    Log.v("Me JSONObject: " + object.toString());
                                    // optString yields "" for a missing key, so an absent email is
                                    // stored as "" rather than null and sync then sends it.
                                    GarlaviaSdk.deviceUser.setFacebookEmail(object.optString("email"));
                                    GarlaviaSdk.deviceUser.setFacebookName(object.optString("name"));
                                    GarlaviaSdk.deviceUser.setFacebookID(object.optString("id"));
                                    
                                    // A gender value other than "male" or "female" leaves the
                                    // previously stored gender unchanged.
                                    if(object.optString("gender").equals("male")) {
                                    	GarlaviaSdk.deviceUser.setFacebookGender(DeviceUser.Gender.MALE);
                                    }
                                    if(object.optString("gender").equals("female")) {
                                    	GarlaviaSdk.deviceUser.setFacebookGender(DeviceUser.Gender.FEMALE);
                                    }
                                    
                                    // Pushes the new Facebook fields to the server through
                                    // DeviceUser's queued sync.
                                    GarlaviaSdk.deviceUser.sync();
                                }
                            });
                    request.executeAsync();
                    
					if (callback != null) callback.onFinished(true);
				}

				@Override
				public void onCancel() {
					Log.v("FacebookController loginWithReadPermissions onCancel");
					if (callback != null) {
						callback.onFinished(false);
					}
				}

				@Override
				public void onError(FacebookException exception) {
					Log.v("FacebookController loginWithReadPermissions onError");
					if (callback != null) callback.onFinished(false);
				}
			});

			// The callback registered just above must be in place before this starts the login, or
			// the result would be delivered without reaching it.
			LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
		}
	}
	
	public static void loginWithPublishPermissions(final Activity activity, final Callback callback) {
		if (!isInit) {
			if (callback != null) callback.onFinished(false);
			return;
		}

		// A publish login is attempted only after a read login succeeds; a read failure ends the
		// chain with false.
		loginWithReadPermissions(activity, new Callback() {
			@Override
			public void onFinished(Object... args) {
				// Unboxes the Boolean passed by loginWithReadPermissions, which always sends a
				// boolean as the first argument.
				if ((boolean)args[0] == false) {
					if (callback != null) callback.onFinished(false);
				} else if(isLoggedIn() && hasPublishPermissions()){
					// already logged in with permissions
					if (callback != null) callback.onFinished(true);
				} else{
					// login here first
					LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.v("FacebookController loginWithPublishPermissions onSuccess");
							if (callback != null) callback.onFinished(true);
						}

						@Override
						public void onCancel() {
							Log.v("FacebookController loginWithPublishPermissions onCancel");
							if (callback != null) callback.onFinished(false);
						}

						@Override
						public void onError(FacebookException exception) {
							Log.v("FacebookController loginWithPublishPermissions onError");
							exception.printStackTrace();
							if (callback != null) callback.onFinished(false);
						}
					});

					// Like the read login, its result arrives only through onActivityResult
					// forwarding to callbackManager.
					LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
				}
			}
		});
	}

	public static void invite(Activity activity, String link, String targetedName, final Callback callback) {
		if (!isInit) {
			if (callback != null) callback.onFinished(false);
			return;
		}
		
		// Reports false even when initialised; no invitation is sent.
		if (callback != null) callback.onFinished(false);
	}

	public static void logPurchase(double amount, Currency currency) {
		if (!isInit) return;
		// BigDecimal.valueOf uses the double's shortest string form, so 0.1 is logged as 0.1
		// rather than its binary expansion.
		logger.logPurchase(BigDecimal.valueOf(amount), currency);
	}
	
	public static void logEvent(String actionText, Bundle parameters) {
		if (!isInit) return;
		logger.logEvent(actionText, parameters);
	}
	
	public static void share(Activity activity, final String title, final String description, final String link, final String imageUrl, final Callback callback) {
		Log.v("Facebook Share");
		// Does not check isInit and always reports false.
		if (callback != null) callback.onFinished(false);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isInit) return;
		// The hosting activity must call this from its own onActivityResult, or no login callback
		// registered above will ever fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
