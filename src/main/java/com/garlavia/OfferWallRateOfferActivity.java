/*
 * Shows one "rate" offer from the offer wall and takes it through three steps: accept, rate in the
 * app store, and redeem for coins. Each time the activity resumes, it requests the offer list,
 * picks the first entry of type "rate" and rebuilds the screen from it. Which action button
 * appears depends on the offer status and on the static RateOffer.isDone flag. Accept and redeem
 * each send their own request and update the offer status on success; redeem also credits the
 * prize through GarlaviaSdk.listener. All requests share one progress dialog field, which is
 * dismissed on destroy or when the screen is closed.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallRateOfferActivity extends GarlaviaSdkBaseActivity {
    /**
     * Holds whichever progress dialog is current; fetch, accept and redeem each replace it, and
     * onDestroy and finishOfferWallRate dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept invisible from onCreate until buildOffer fills it, so empty views are not shown while
     * the first fetch runs.
     */
    private ScrollView layout;
    /**
     * Null until a fetch finds an entry of type "rate"; a later fetch replaces it only when it
     * finds such an entry, otherwise the earlier offer stays.
     */
    private RateOffer offer;

    /**
     * Stops overlapping fetches, for example onResume and the accept dialog's confirm both calling
     * fetchOffer; cleared at the start of the response callback.
     */
    private boolean isFetchingOffer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Calling finish() here makes Android skip onResume, so no fetch is started for an SDK
        // that was not initialised.
        if (!GarlaviaSdk.isInit) {
            finish();
            return;
        }

        setContentView(R.layout.offer_wall_rate_offer);

        TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
        headTitle.setText(RateOffer.getTypeName());

        ImageView headBack = (ImageView) findViewById(R.id.OfferWallHeadBack);
        headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout = (ScrollView) findViewById(R.id.OfferWallRateOfferLayout);
        // Made visible again at the end of buildOffer.
        layout.setVisibility(View.INVISIBLE);
    }

    /**
     * The dialog cannot be cancelled, so its confirm button, which closes the activity, is the
     * only way out; nothing is shown if the activity is already finishing.
     */
    private void refreshErrorHandle() {
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(Language.show(R.string.alert_message_connection_error))
                .setTitle(Language.show(R.string.alert_title_error))
                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOfferWallRate();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Loads the offer list and, on success, stores the first "rate" entry and calls buildOffer;
     * any failure ends in refreshErrorHandle.
     */
    private void fetchOffer() {
        if (isFetchingOffer) {
            return;
        }
        isFetchingOffer = true;
        // Dismisses the previous dialog before the field is overwritten, so the old dialog does
        // not stay on screen with nothing left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Indeterminate and not cancelable, so the user cannot back out while the request is
        // pending.
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);

        API api = new API();
        JSONObject params = new JSONObject();
        api.request("offerwall_list", params, new APICallback() {
            @Override
            public void onFinished(Object... objects) {
                // Cleared before parsing, so a failed response still allows the next onResume to
                // fetch again.
                isFetchingOffer = false;

                JSONObject response = (JSONObject) objects[0];
                try {
                    boolean result = response.getBoolean("result");
                    String resultCode = response.getString("resultCode");
                    // getJSONObject throws when "data" is missing, even if result is false; the
                    // catch then shows the same error as a false result.
                    JSONObject data = response.getJSONObject("data");

                    if (result) {
                        progressDialog.dismiss();

                        JSONArray wallList = data.getJSONArray("wall");
                        for (int i = 0; i < wallList.length(); i++) {
                            JSONObject item = wallList.getJSONObject(i);
                            // The first match wins; for a wall of types video, rate, rate, the
                            // offer is built from index 1 and the loop stops there.
                            if (item.getString("type").compareTo("rate") == 0) {
                                offer = new RateOffer(item);
                                buildOffer();
                                break;
                            }
                        }
                        // Reaches the error dialog only if no fetch so far has found a "rate"
                        // entry.
                        if (offer == null) {
                            refreshErrorHandle();
                        }
                    } else {
                        progressDialog.dismiss();
                        refreshErrorHandle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    refreshErrorHandle();
                }
            }
        });
    }

    /**
     * Sends the accept request for the offer. On success it marks the offer accepted and tells the
     * user to go on; on failure it shows a dismissible error and the user stays on the screen.
     */
    private void acceptAction() {
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing),true, false);

        API api = new API();
        JSONObject params = new JSONObject();
        api.request("offerwall_rate_accept", params, new APICallback() {
            @Override
            public void onFinished(Object... objects) {
                JSONObject response = (JSONObject) objects[0];

                try {
                    boolean result = response.getBoolean("result");
                    String resultCode = response.getString("resultCode");
                    JSONObject data = response.getJSONObject("data");

                    if (result) {
                        progressDialog.dismiss();

                        // The status is set locally at once; the confirm button then re-fetches,
                        // and buildOffer rebuilds the screen from the server's data.
                        offer.setStatus("accept");
                        if (isFinishing()) {
                            return;
                        }

                        new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_rate_please_go_to_complete))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchOffer();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        progressDialog.dismiss();
                        if (isFinishing()) {
                            return;
                        }

                        // The null listener only closes the dialog, so the user can press accept
                        // again.
                        new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_error))
                                .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    if (isFinishing()) {
                        return;
                    }

                    new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                            .setMessage(Language.show(R.string.alert_message_connection_error))
                            .setTitle(Language.show(R.string.alert_title_error))
                            .setPositiveButton(Language.show(R.string.btn_confirm), null)
                            .show();
                }
            }
        });
    }

    /**
     * Prompts the user and, on confirm, opens the store page for the offer's package.
     */
    private void rateAction() {
        new AlertDialog.Builder(this)
                .setMessage(Language.show(R.string.alert_message_rate_go_to_rate))
                .setTitle(Language.show(R.string.alert_title_tips))
                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the store opens, so when the user comes back, onResume
                        // re-fetches and buildOffer shows redeem instead of rate while the status
                        // is "accept". Being static, the flag lasts for the life of the process,
                        // not only this activity.
                        RateOffer.isDone = true;
                        Util.openAppStore(OfferWallRateOfferActivity.this, offer.getPackageName());
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void buildOffer() {
        ImageView offerImage = (ImageView) findViewById(R.id.OfferWallRateOfferImage);
        TextView offerTitle = (TextView) findViewById(R.id.OfferWallRateOfferTitle);
        TextView offerSubTitle1 = (TextView) findViewById(R.id.OfferWallRateOfferSubTitle1);
        TextView offerSubTitle2 = (TextView) findViewById(R.id.OfferWallRateOfferSubTitle2);
        TextView offerPrize = (TextView) findViewById(R.id.OfferWallRateOfferPrize);
        Button acceptButton = (Button) findViewById(R.id.OfferWallRateOfferAcceptButton);
        Button rateButton = (Button) findViewById(R.id.OfferWallRateOfferRateButton);
        Button redeemButton = (Button) findViewById(R.id.OfferWallRateOfferRedeemButton);
        TextView actionDescription = (TextView) findViewById(R.id.OfferWallRateOfferActionDescription);
        TextView actionStep = (TextView) findViewById(R.id.OfferWallRateOfferActionStep);
        TextView description = (TextView) findViewById(R.id.OfferWallRateOfferDescription);

        // All three buttons start hidden; the status block below reveals exactly one.
        acceptButton.setVisibility(View.GONE);
        rateButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        // Picasso loads the image in the background and sets it when it arrives.
        Picasso.get().load(offer.getImageUrl()).into(offerImage);
        offerTitle.setText(offer.getTitle());
        offerSubTitle1.setText(offer.getSubTitle1());
        offerSubTitle2.setText(offer.getSubTitle2());
        offerPrize.setText(offer.getPrizeTag());

        // A highlighted offer shows its prize tag in red, otherwise in black.
        if (offer.highlight) {
            offerPrize.setTextColor(Color.RED);
        } else {
            offerPrize.setTextColor(Color.BLACK);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAction();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAction();
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if not done, return to update offer status
                if (!RateOffer.isDone) {
                    // Re-fetching rebuilds the screen, and because isDone is still false it shows
                    // the rate button again.
                    fetchOffer();
                } else {
                    // Redeem path: only reached after the user confirmed the rate dialog at least
                    // once.
                    progressDialog = ProgressDialog.show(OfferWallRateOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);

                    API api = new API();
                    JSONObject params = new JSONObject();
                    api.request("offerwall_rate_redeem", params, new APICallback() {
                        @Override
                        public void onFinished(Object... objects) {
                            JSONObject response = (JSONObject) objects[0];

                            try {
                                boolean result = response.getBoolean("result");
                                String resultCode = response.getString("resultCode");
                                JSONObject data = response.getJSONObject("data");

                                if (result) {
                                    // If "prize" is missing, getInt throws and the catch path
                                    // shows the error dialog without crediting anything.
                                    int prize = data.getInt("prize");

                                    progressDialog.dismiss();

                                    offer.setStatus("complete");

                                    // Coins are credited before the isFinishing check, so the
                                    // prize is reported even if the activity is closing.
                                    GarlaviaSdk.listener.onAddCoin(prize);

                                    if (isFinishing()) {
                                        return;
                                    }

                                    new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_rate_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                            .setTitle(Language.show(R.string.alert_title_congratulations))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Closes the whole screen after a successful redeem
                                                    // instead of re-fetching.
                                                    finishOfferWallRate();
                                                }
                                            })
                                            .show();
                                } else {
                                    progressDialog.dismiss();
                                    if (isFinishing()) {
                                        return;
                                    }

                                    new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_connection_error))
                                            .setTitle(Language.show(R.string.alert_title_error))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                if (isFinishing()) {
                                    return;
                                }

                                new AlertDialog.Builder(OfferWallRateOfferActivity.this)
                                        .setMessage(Language.show(R.string.alert_message_connection_error))
                                        .setTitle(Language.show(R.string.alert_title_error))
                                        .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                        .show();
                            }
                        }
                    });
                }
            }
        });

        // Control Status
        if (offer.getStatus().compareTo("accept") == 0) {
            // For example, status "accept" with isDone false shows rate, and with isDone true
            // shows redeem; any other status, including "complete", shows accept.
            if (RateOffer.isDone) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }

        actionDescription.setText(Language.show(R.string.offer_rate_action_description));
        // The action step and description come from the offer; only the heading text is a fixed
        // string.
        actionStep.setText(offer.getActionStep());
        description.setText(offer.getDescription());

        layout.setVisibility(View.VISIBLE);


        // Opens the rate prompt automatically whenever the screen is built in the rate state, such
        // as right after the re-fetch that follows an accept.
        if (rateButton.getVisibility() == View.VISIBLE) {
            rateAction();
        }
    }

    // Lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume also refreshes the offer when the user returns from the app
        // store.
        fetchOffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaving a dialog attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void finishOfferWallRate() {
        // The dialog is dismissed before finish(), so no progress dialog outlives the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }
}
