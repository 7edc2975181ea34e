/*
 * Holds the device user's Facebook and Google profile fields and keeps them in step with the
 * server through two API calls. load fetches device_user_info_get and fills only fields that are
 * still null locally, so values set on the device take precedence. sync sends every non-null field
 * to device_user_info_update. isLoading and isSyncing drop or defer re-entrant calls. On failure,
 * each method reposts the same Runnable on GarlaviaSdk.handler after 60000 ms. A sync requested
 * while one is in flight sets hasSyncBlocked, so the running sync reruns after success and picks
 * up the newer values.
 */
package com.garlavia;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUser {

	public enum Gender {
		MALE,
		FEMALE
	}
	
	private String facebookID;
	private String facebookName;
	private String facebookEmail;
	private Gender facebookGender;

	private String googleID;
	private String googleName;
	private String googleEmail;
	
	/**
	 * Stays true from the first load until a successful response, so calls made while a load is
	 * pending or retrying return immediately.
	 */
	private boolean isLoading = false;
	private boolean isSyncing = false;
	/**
	 * A single flag, so several syncs blocked during one request collapse into one rerun.
	 */
	private boolean hasSyncBlocked = false;
	
	public void load() {
		if (isLoading) {
			return;
		}

		isLoading = true;
		
		Runnable r = new Runnable() {
			public void run() {
				// Captured because, inside the APICallback below, this refers to the callback and
				// not to the Runnable that must be reposted.
				final Runnable thisRunnable = this;

				Log.v("Device User Load");

				APICallback callback = new APICallback() {
					@Override
					public void onFinished(Object... args) {
						try {
							JSONObject response = (JSONObject)args[0];

							// A missing result, resultCode or data key throws and takes the retry
							// path below.
							boolean result = response.getBoolean("result");
							String resultCode = response.getString("resultCode");
							JSONObject data = response.getJSONObject("data");

							if (result) {

								// API-response
								String facebookID = data.optString("facebook_id");
								String facebookUsername = data.optString("facebook_name");
								String facebookEmail = data.optString("facebook_email");
								String facebookGender = data.optString("facebook_gender");
								String googleID = data.optString("google_id");
								String googleUsername = data.optString("google_name");
								String googleEmail = data.optString("google_email");

								// Only fill in values that are not set locally yet
								if (!facebookID.equals("") && DeviceUser.this.facebookID == null)
									DeviceUser.this.setFacebookID(facebookID);
								if (!facebookUsername.equals("") && DeviceUser.this.facebookName == null)
									DeviceUser.this.setFacebookName(facebookUsername);
								if (!facebookEmail.equals("") && DeviceUser.this.facebookEmail == null)
									DeviceUser.this.setFacebookEmail(facebookEmail);
								if (!facebookGender.equals("") && DeviceUser.this.facebookGender == null)
									DeviceUser.this.setFacebookGender(facebookGender.equals("male") ? Gender.MALE : Gender.FEMALE);
								if (!googleID.equals("") && DeviceUser.this.googleID == null)
									DeviceUser.this.setGoogleID(googleID);
								if (!googleUsername.equals("") && DeviceUser.this.googleName == null)
									DeviceUser.this.setGoogleName(googleUsername);
								if (!googleEmail.equals("") && DeviceUser.this.googleEmail == null)
									DeviceUser.this.setGoogleEmail(googleEmail);

								// Cleared only on success; the failure branches keep isLoading set
								// while the retry is pending.
								isLoading = false;
							} else {
								//Retry after one minute
								GarlaviaSdk.handler.postDelayed(thisRunnable, 60000);
							}
						} catch (JSONException e) {
							//Retry after one minute
							GarlaviaSdk.handler.postDelayed(thisRunnable, 60000);
						}
					}
				};

				API api = new API();
				JSONObject parameters = new JSONObject();
				api.request("device_user_info_get", parameters, callback);

			}
		};

		// The first attempt runs on the calling thread; retries run on GarlaviaSdk.handler.
		r.run();	
	}

	/**
	 * Pushes the current non-null fields to the server; a call made while a sync is in flight only
	 * marks hasSyncBlocked.
	 */
	public void sync() {
		if (isSyncing) {
			hasSyncBlocked = true;
			return;
		}

		isSyncing = true;
		
		Runnable r = new Runnable() {

			public void run() {
				Log.v("Device User Sync");
				
				try {
					JSONObject parameters = new JSONObject();
					// Each field is sent only when set, so null fields are never cleared on the
					// server by this request.
					if (facebookID != null)
						parameters.put("facebook_id", facebookID);
					if (facebookName != null)
						parameters.put("facebook_name", facebookName);
					if (facebookEmail != null)
						parameters.put("facebook_email", facebookEmail);
					if (facebookGender != null)
						parameters.put("facebook_gender", facebookGender == Gender.MALE ? "male" : "female");
					if (googleID != null)
						parameters.put("google_id", googleID);
					if (googleName != null)
						parameters.put("google_name", googleName);
					if (googleEmail != null)
						parameters.put("google_email", googleEmail);

					// With no fields set, no request is made and the method goes straight to the
					// finish logic.
					if (parameters.length() > 0) {
						final Runnable thisRunnable = this;

						API api = new API();
						APICallback callback = new APICallback() {
							@Override
							public void onFinished(Object... args) {
								try {
									JSONObject response = (JSONObject)args[0];

									boolean result = response.getBoolean("result");
									String resultCode = response.getString("resultCode");
									JSONObject data = response.getJSONObject("data");

									if (result) {

										// Rerunning rebuilds the parameters from the fields as
										// they are now, so changes made during the request are
										// sent too.
										if (hasSyncBlocked) {
											hasSyncBlocked = false;
											thisRunnable.run();
										} else {
											isSyncing = false;
										}
									} else {
										// Retry after one minute
										GarlaviaSdk.handler.postDelayed(thisRunnable, 60000);
									}
								} catch (JSONException e) {
									// Retry after one minute
									GarlaviaSdk.handler.postDelayed(thisRunnable, 60000);
								}
							}
						};
						
						api.request("device_user_info_update", parameters, callback);
					} else {
						if (hasSyncBlocked) {
							hasSyncBlocked = false;
							// Calls this Runnable's own run, rebuilding the parameters for the
							// sync that was blocked.
							run();
						} else {
							isSyncing = false;
						}
					}
				} catch (JSONException e) {
					//Retry after one minute
					GarlaviaSdk.handler.postDelayed(this, 60000);
				}
		
			}
		};

		// As with load, the first attempt is synchronous and only retries go through the handler.
		r.run();
	}
	

	/**
	 * @return the facebookID
	 */
	public String getFacebookID() {
		return facebookID;
	}

	/**
	 * @param facebookID the facebookID to set
	 */
	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	/**
	 * @return the facebookName
	 */
	public String getFacebookName() {
		return facebookName;
	}

	/**
	 * @param facebookName the facebookName to set
	 */
	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	/**
	 * @return the facebookEmail
	 */
	public String getFacebookEmail() {
		return facebookEmail;
	}

	/**
	 * @param facebookEmail the facebookEmail to set
	 */
	public void setFacebookEmail(String facebookEmail) {
		this.facebookEmail = facebookEmail;
	}

	/**
	 * @return the facebookGender
	 */
	public Gender getFacebookGender() {
		return facebookGender;
	}

	/**
	 * @param facebookGender the facebookGender to set
	 */
	public void setFacebookGender(Gender facebookGender) {
		this.facebookGender = facebookGender;
	}

	/**
	 * @return the googleID
	 */
	public String getGoogleID() {
		return googleID;
	}

	/**
	 * @param googleID the googleID to set
	 */
	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	/**
	 * @return the googleName
	 */
	public String getGoogleName() {
		return googleName;
	}

	/**
	 * @param googleName the googleName to set
	 */
	public void setGoogleName(String googleName) {
		this.googleName = googleName;
	}

	/**
	 * @return the googleEmail
	 */
	public String getGoogleEmail() {
		return googleEmail;
	}

	/**
	 * @param googleEmail the googleEmail to set
	 */
	public void setGoogleEmail(String googleEmail) {
		this.googleEmail = googleEmail;
	}

	
}
