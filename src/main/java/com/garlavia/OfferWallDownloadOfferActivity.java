/*
 * Shows one download offer from an offer wall and takes the user through accepting it, installing
 * the target app and redeeming the reward. The offer is loaded by fetchOffer, which posts the wall
 * id to the API and hands the parsed offer to buildOffer to fill the views and wire the buttons.
 * The accept and redeem buttons make their own API calls and update the shared offer object. The
 * progressDialog and countDownTimer fields are shared by these flows, so each path dismisses or
 * cancels the old instance before replacing it. onResume runs fetchOffer, so the offer is reloaded
 * whenever the screen returns to the foreground, unless it is already complete.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one download offer; every server call reports its outcome through an AlertDialog and
 * never by changing screens silently.
 */
public class OfferWallDownloadOfferActivity extends GarlaviaSdkBaseActivity {
    /**
     * Stays null until the first successful fetch; onResume treats null the same as an unfinished
     * offer and fetches.
     */
    private DownloadOffer offer = null;
    /**
     * Sent as wall_id by fetchOffer; the accept and redeem calls send offer.getId() instead.
     */
    private int wallId;
    private ScrollView offerLayout;
    /**
     * Ticks once per second while the offer is accepted, counting offer.getTimeLeft() down; it is
     * cancelled before every rebuild, before redeem and on exit.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds whichever loading dialog is current, whether from fetch, accept or redeem, so
     * onDestroy and finishOfferWallDetail can dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set while the offer_wall download request is in flight so repeated triggers such as
     * onResume, the timer's onFinish and the redeem fallback cannot start a second request.
     */
    private boolean isFetchingOffer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without SDK initialisation the screen closes before any layout is set; the return keeps
        // the rest of onCreate from running on a finishing activity.
        if(!GarlaviaSdk.isInit) {
            finish();
            return;
        }
        
        setContentView(R.layout.offer_wall_download_offer);
        ((TextView) findViewById(R.id.OfferWallHeadTitle)).setText(DownloadOffer.getTypeName());
        findViewById(R.id.OfferWallHeadBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the wall_id key is absent, so a missing extra becomes wall
        // id 0.
        wallId = extras.getInt("wall_id");

        offerLayout = (ScrollView) findViewById(R.id.OfferWallDownloadOfferLayout);
        // Kept invisible until buildOffer has filled every view, so empty placeholders are never
        // shown; the first fetch happens in onResume, not here.
        offerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the offer for wallId and either builds the screen or shows an error whose only button
     * closes the activity.
     */
    private void fetchOffer() {
        if(isFetchingOffer) {
            return;
        }

        isFetchingOffer = true;
        // The old dialog must be dismissed before the field is overwritten, otherwise it would
        // stay on screen with no reference left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Indeterminate and not cancelable, so the user must wait for the callback.
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
        JSONObject postData = new JSONObject();

        // Any failure while loading closes the whole screen, since there is no offer to show.
        DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOfferWallDetail();
            }
        };

        try {
            postData.put("wall_id", wallId);
            API api = new API();
            api.request("offerwall_download_get", postData, new APICallback() {
                @Override
                public void onFinished(Object... data) {
                    // The flag is cleared first, so a later fetch is allowed even if parsing below
                    // throws.
                    isFetchingOffer = false;

                    JSONObject result = (JSONObject) data[0];

                    try {
                        boolean status = result.getBoolean("result");
                        // The value is ignored, but getString throws when resultCode is missing,
                        // which routes such a response to the connection error alert.
                        result.getString("resultCode");
                        JSONObject body = result.getJSONObject("data");
                        JSONObject wallInfo = body.getJSONObject("wall_info");

                        // The offer is only used when the call succeeded and the wall is of type
                        // download; otherwise the response is treated as a connection error.
                        if(status && (wallInfo.getString("type").compareTo("download") == 0)) {
                            // Only accept and available are showable; any other status, such as
                            // complete, produces the offer-not-exists alert.
                            if(wallInfo.getString("status").compareTo("accept") == 0 || wallInfo.getString("status").compareTo("available") == 0) {
                                offer = new DownloadOffer(wallInfo);
                                // The response may arrive after the activity is destroyed, when
                                // touching its views would be pointless.
                                if(!isDestroyed()) {
                                    buildOffer();
                                }
                            } else {
                                if(!isFinishing()) {
                                    new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                            .setTitle(Language.show(R.string.alert_title_error))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                            .setCancelable(false)
                                            .show();
                                }
                            }

                            // Reached on both inner branches, so the loading dialog closes whether
                            // the offer was built or the not-exists alert was shown.
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();

                            if(!isFinishing()) {
                                new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_error))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response gets the same connection error alert and
                        // close-on-confirm as a failed call.
                        e.printStackTrace();

                        if(!isFinishing()) {
                            progressDialog.dismiss();

                            new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                    .setMessage(Language.show(R.string.alert_message_connection_error))
                                    .setTitle(Language.show(R.string.alert_title_error))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Only put can throw here, before any request is sent, so the guard flag is reset in
            // this branch.
            isFetchingOffer = false;
            progressDialog.dismiss();

            new AlertDialog.Builder(this)
                    .setMessage(Language.show(R.string.alert_message_connection_error))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Fills the views from offer and shows the single action that fits its state: accept when not
     * yet accepted, download when accepted but not installed, redeem when accepted and installed.
     */
    private void buildOffer() {
        // buildOffer runs again on every successful fetch; cancelling first stops two timers from
        // both decrementing timeLeft.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        ImageView image = (ImageView) findViewById(R.id.OfferWallDownloadOfferImage);
        TextView title = (TextView) findViewById(R.id.OfferWallDownloadOfferTitle);
        TextView subTitle1 = (TextView) findViewById(R.id.OfferWallDownloadOfferSubTitle1);
        TextView subTitle2 = (TextView) findViewById(R.id.OfferWallDownloadOfferSubTitle2);
        TextView prize = (TextView) findViewById(R.id.OfferWallDownloadOfferPrize);
        Button acceptButton = (Button) findViewById(R.id.OfferWallDownloadOfferAcceptButton);
        Button downloadButton = (Button) findViewById(R.id.OfferWallDownloadOfferDownloadButton);
        Button redeemButton = (Button) findViewById(R.id.OfferWallDownloadOfferRedeemButton);
        TextView actionTimeLeft = (TextView) findViewById(R.id.OfferWallDownloadOfferActionTimeLeft);
        TextView actionDescription = (TextView) findViewById(R.id.OfferWallDownloadOfferActionDescription);
        TextView actionStep = (TextView) findViewById(R.id.OfferWallDownloadOfferActionStep);
        TextView description = (TextView) findViewById(R.id.OfferWallDownloadOfferDescription);

        // All action views start hidden, and the status check near the end reveals exactly the
        // ones needed.
        acceptButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);
        actionTimeLeft.setVisibility(View.GONE);

        // Picasso loads the image asynchronously into the view.
        Picasso.get().load(offer.getImageUrl()).into(image);
        title.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());
        prize.setText(offer.getPrizeTag());

        // Both colours are set explicitly because the views are reused on a rebuild, so a previous
        // red would otherwise persist.
        if(offer.highlight) {
            prize.setTextColor(Color.RED);
        } else {
            prize.setTextColor(Color.BLACK);
        }

        // Accept: registers acceptance on the server, records the returned time limit and offers
        // to open the store.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(OfferWallDownloadOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);
                JSONObject postData = new JSONObject();

                try {
                    // The offer's own id is sent here, unlike fetchOffer, which sends wallId.
                    postData.put("wall_id", offer.getId());
                    API api = new API();
                    api.request("offerwall_download_accept", postData, new APICallback() {
                        @Override
                        public void onFinished(Object... data) {
                            JSONObject result = (JSONObject) data[0];

                            try {
                                boolean status = result.getBoolean("result");
                                result.getString("resultCode");
                                JSONObject body = result.getJSONObject("data");

                                if(status) {
                                    progressDialog.dismiss();

                                    // Only the in-memory offer is updated; the buttons and timer
                                    // are not rebuilt here, but by the next fetchOffer, such as
                                    // the one onResume runs when the user comes back.
                                    offer.setStatus("accept");
                                    offer.setTimeLeft(body.getInt("time_left"));

                                    if(!isFinishing()) {
                                        new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                                .setMessage(offer.getDownloadAlert())
                                                .setTitle(Language.show(R.string.alert_title_tips))
                                                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The store is opened with the package name plus a
                                                        // utm query string whose campaign is the SDK app
                                                        // key.
                                                        Util.openAppStore(OfferWallDownloadOfferActivity.this, offer.getPackageName(), "utm_source=garlavia&utm_medium=offerwall&utm_campaign=" + GarlaviaSdk.appKey);
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();
                                    }
                                } else {
                                    progressDialog.dismiss();

                                    if(!isFinishing()) {
                                        new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                                .setTitle(Language.show(R.string.alert_title_error))
                                                .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                                .setCancelable(false)
                                                .show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if(!isFinishing()) {
                                    progressDialog.dismiss();

                                    new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_connection_error))
                                            .setTitle(Language.show(R.string.alert_title_error))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();

                    new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                            .setMessage(Language.show(R.string.alert_message_connection_error))
                            .setTitle(Language.show(R.string.alert_title_error))
                            .setPositiveButton(Language.show(R.string.btn_confirm), null)
                            .setCancelable(false)
                            .show();
                }
            }
        });

        // For an accepted offer whose app is not installed yet, this opens the same store link as
        // the accept alert.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openAppStore(OfferWallDownloadOfferActivity.this, offer.getPackageName(), "utm_source=garlavia&utm_medium=offerwall&utm_campaign=" + GarlaviaSdk.appKey);
            }
        });

        // Redeem: if the app is installed, it claims the reward; otherwise it refetches so the
        // screen can switch back to the download button.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean installed = Util.isAppInstalled(OfferWallDownloadOfferActivity.this, offer.getPackageName());

                if(installed) {
                    // Stops the timer so its onFinish cannot start a fetch while the redeem
                    // request is running.
                    countDownTimer.cancel();

                    progressDialog = ProgressDialog.show(OfferWallDownloadOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);
                    JSONObject postData = new JSONObject();

                    // Redeem errors refetch the offer rather than closing the screen, which
                    // restarts the timer through buildOffer.
                    DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchOffer();
                        }
                    };

                    try {
                        postData.put("wall_id", offer.getId());
                        API api = new API();
                        api.request("offerwall_download_redeem", postData, new APICallback() {
                            @Override
                            public void onFinished(Object... data) {
                                JSONObject result = (JSONObject) data[0];

                                try {
                                    boolean status = result.getBoolean("result");
                                    result.getString("resultCode");
                                    JSONObject body = result.getJSONObject("data");

                                    if(status) {
                                        // prize is read before anything changes, so a response
                                        // without it goes to the error branch and no coins are
                                        // reported.
                                        int prize = body.getInt("prize");
                                        progressDialog.dismiss();

                                        offer.setStatus("complete");

                                        // The host app is told the amount to credit; this happens
                                        // even if the activity is finishing, because only the UI
                                        // steps are guarded.
                                        GarlaviaSdk.listener.onAddCoin(prize);

                                        if(!isFinishing()) {
                                            // The installed app is launched and the
                                            // congratulations alert is queued on this activity
                                            // behind it.
                                            Util.openApp(OfferWallDownloadOfferActivity.this, offer.getPackageName());

                                            // The message template receives the prize amount and
                                            // the SDK's currency unit as its two arguments.
                                            new AlertDialog.Builder(OfferWallDownloadOfferActivity.this).setMessage(Language.show(R.string.alert_message_offer_complete_download, new String[] {Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                                    .setTitle(Language.show(R.string.alert_title_congratulations))
                                                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // On confirm, the time label is refreshed and the
                                                            // screen closes; onResume will not refetch a
                                                            // completed offer.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    updateTimeLeftTime();
                                                                    finishOfferWallDetail();
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    } else {
                                        progressDialog.dismiss();

                                        if(!isFinishing()) {
                                            new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                                    .setMessage(Language.show(R.string.alert_message_connection_error))
                                                    .setTitle(Language.show(R.string.alert_title_error))
                                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    if(!isFinishing()) {
                                        progressDialog.dismiss();

                                        new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                                .setTitle(Language.show(R.string.alert_title_error))
                                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                                .setCancelable(false)
                                                .show();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();

                        new AlertDialog.Builder(OfferWallDownloadOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_error))
                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                .setCancelable(false)
                                .show();
                    }
                } else {
                    fetchOffer();
                }
            }
        });

        // Any status other than accept, which here means available, shows only the accept button.
        if(offer.getStatus().compareTo("accept") == 0) {
            if(!Util.isAppInstalled(OfferWallDownloadOfferActivity.this, offer.getPackageName())) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                redeemButton.setVisibility(View.VISIBLE);
            }

            // The seconds are widened to long before multiplying, so large limits cannot overflow
            // int; for example 90 seconds gives a 90000 ms timer ticking every 1000 ms.
            countDownTimer = new CountDownTimer(offer.getTimeLeft() * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick takes one second off the offer itself, so a rebuild or a later
                    // label update sees the same remaining time.
                    offer.setTimeLeft(offer.getTimeLeft() - 1);
                    updateTimeLeftTime();
                }

                @Override
                public void onFinish() {
                    // When the time runs out the server is asked again, since it decides whether
                    // the offer is still accepted.
                    fetchOffer();
                }
            }.start();

            // Fills the label at once so it does not stay blank or stale until the first tick.
            updateTimeLeftTime();

            actionTimeLeft.setVisibility(View.VISIBLE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }

        actionDescription.setText(Language.show(R.string.offer_download_action_description));
        actionStep.setText(offer.getActionStep());
        description.setText(offer.getDescription());

        offerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats offer.getTimeLeft() as hours, minutes and seconds; for example 3725 gives 1 hour
     * (3725 / 3600), then 125 leaves 2 minutes (125 / 60), then 5 seconds.
     */
    private void updateTimeLeftTime() {
        TextView actionTimeLeft = (TextView) findViewById(R.id.OfferWallDownloadOfferActionTimeLeft);
        int timeLeft = offer.getTimeLeft();
        String timeLeftString = "";

        if(timeLeft >= 3600) {
            // Integer division already yields whole hours for a non-negative value, and the
            // remainder carries forward to the minutes step.
            timeLeftString += (int) Math.floor(timeLeft / 3600) + Language.show(R.string.unit_hour);
            timeLeft = timeLeft % 3600;
        }

        // Zero units are skipped, so 65 becomes 1 minute 5 seconds with no hour part.
        if(timeLeft >= 60) {
            timeLeftString += (int) Math.floor(timeLeft / 60) + Language.show(R.string.unit_mintue);
            timeLeft = timeLeft % 60;
        }

        // Seconds are always appended, so 0 renders as 0 seconds and 120 as 2 minutes 0 seconds.
        timeLeftString += timeLeft + Language.show(R.string.unit_second);

        // The combined string is inserted into the localised time-left template.
        actionTimeLeft.setText(Language.show(R.string.offer_download_time_left, new String[] {timeLeftString}));
    }

    /**
     * Runs after onCreate as well as on every return, so this is where the first fetch happens and
     * where the state is refreshed after the user comes back from the store or the installed app.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A completed offer is not reloaded, which keeps the congratulations alert from being
        // replaced by the not-exists alert.
        if(offer == null || offer.getStatus().compareTo("complete") != 0) {
            fetchOffer();
        }
    }

    @Override
    public void onDestroy() {
        // An open dialog or a live timer would otherwise outlive the activity; the timer's
        // onFinish would also call fetchOffer on a destroyed screen.
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Closes the screen from any alert, clearing the dialog and timer first because finish alone
     * does not stop them before onDestroy runs.
     */
    private void finishOfferWallDetail() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        finish();
    }
}
