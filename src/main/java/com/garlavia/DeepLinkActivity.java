/*
 * Handles an incoming deep link by pulling the UTM query string out of the intent URI and saving
 * it under "referrer" in default shared preferences. If the SDK is already initialised, it reports
 * the referrer at once. It then finishes itself and starts the host app's launch activity.
 */
package com.garlavia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class DeepLinkActivity extends GarlaviaSdkBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.v("LSDevSDK", "In DeepLinkActivity");
		Uri data = getIntent().getData();
		if (data != null) {
			android.util.Log.v("LSDevSDK", data.toString());
			String referrer = Util.getUTMQueryString(data);
			// An empty UTM string means nothing is stored or reported.
			if (!referrer.equals("")) {
				android.util.Log.v("LSDevSDK", "Referrer: " + referrer);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("referrer", referrer);
				editor.commit();
				// When the SDK is not initialised yet, only the stored preference value remains.
				if (GarlaviaSdk.isInit) {
					GarlaviaSdk.logReferrer();
				}
			}
		}

		finish();
		// This relaunches the app's own launcher entry, so the user lands in the app rather than
		// on this blank activity.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
	}
	
}
