/*
 * Opens when a scheduled notification is tapped. It reads the task's id and data extras and
 * reports an open event to the server without waiting for the reply. It then acts on the action
 * named in the data JSON, opening a web link, a store page or the app's own launch screen. Each
 * branch finishes the activity so it does not stay on screen.
 */
package com.garlavia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandlerActivity extends GarlaviaSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.v("LSDevSDK", "In NotificationHandlerActivity");

        String data = getIntent().getExtras().getString("data");
        String notificationID = getIntent().getExtras().getString("id");

        if (notificationID == null || data == null || notificationID.equals("") || data.equals("")) {
            //something wrong, launch our app
            launchApp();
            return;
        }

        // notification log
        API api = new API();
        try {
            // The reply is ignored, and a JSON build error only skips the log, so the
            // notification's action still runs.
            api.request("notification_log", new JSONObject()
                    .put("notificationID", notificationID)
                    .put("action", "open"), new APICallback() {
                @Override
                public void onFinished(Object... arg) {

                }
            });
        } catch (JSONException e) {

        }

        try {
            JSONObject dataJson = new JSONObject(data);
            String action = dataJson.getString("action");
            // Expected shape is {"action": "...", "data": "<JSON text>"}; the inner data is a
            // string holding JSON, so it is parsed a second time.
            JSONObject actionData = new JSONObject(dataJson.getString("data"));

            if (action.equals("go_url")) {
                String url = actionData.getString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Falls back to the app when no installed activity can open the URL.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    finish();
                    startActivity(intent);
                }
                else {
                    launchApp();
                }
            }
            else if (action.equals("go_market")) {
                String package_name = actionData.getString("package_name");
                String referrer;
                try {
                    // The referrer is optional and becomes "" when absent.
                    referrer = actionData.getString("referrer");
                } catch (JSONException e) {
                    referrer = "";
                }

                finish();
                Util.openAppStore(this, package_name, referrer);
            }
            else if (action.equals("to_game")) {
                try {
                    String to_game_action = actionData.getString("action");
                    JSONObject to_game_data = new JSONObject(actionData.getString("data"));
                    // Only open_download_offer with a non-zero offer_id is acted on, by storing
                    // the id in GarlaviaSdk.autoDownloadOfferId before the app is launched; any
                    // parse error is ignored and the app still opens.
                    if (to_game_action.equals("open_download_offer")) {
                        if (to_game_data.getInt("offer_id") != 0) {
                            GarlaviaSdk.autoDownloadOfferId = to_game_data.getInt("offer_id");
                        }
                    }
                } catch (Exception e) {

                }
                launchApp();
            }
            else {
                launchApp();
            }
        } catch (JSONException e) {
            launchApp();
        }


    }

    private void launchApp() {
        //just launch the app
        finish();
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
}
