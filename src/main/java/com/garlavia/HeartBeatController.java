/*
 * Sends a heartbeat request with the listener's coin and win rate once a minute from the main
 * looper, starting at once from init and skipping the request until a uid is set and a listener
 * exists. init must be called first, as it creates the handler that onPause and onResume use;
 * pausing removes the pending beat and resuming restarts it immediately.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

class HeartBeatController {
    static final int INTERVAL = 60000;
    private static Handler handler = null;

    // Reports the player's coin and win rate while the game is in front.
    private static final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first, so the one-minute loop continues even when this run
            // returns early or the request fails.
            handler.postDelayed(this, INTERVAL);
            if (!GarlaviaSdk.isUidSet || GarlaviaSdk.listener == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("coin", GarlaviaSdk.listener.getCoin());
                json.put("win_rate", GarlaviaSdk.listener.getWinRate());
                new API().request("heartbeat", json, new APICallback() {
                    @Override
                    public void onFinished(Object... args) {
                        Log.v("HeartBeatController heartbeat: " + args[0]);
                    }
                });
            } catch (JSONException e) {
                Log.v("HeartBeatController heartbeat: " + e.getMessage());
            }
        }
    };

    static void init() {
        handler = new Handler(Looper.getMainLooper());
        handler.post(beat);
    }

    static void onPause(Activity activity) {
        handler.removeCallbacks(beat);
    }

    static void onResume(Activity activity) {
        // Removing before posting keeps a single pending beat, so resuming twice doesn't double
        // the requests.
        handler.removeCallbacks(beat);
        handler.post(beat);
    }
}
