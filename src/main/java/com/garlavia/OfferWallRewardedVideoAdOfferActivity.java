/*
 * Shows one rewarded-video offer fetched from the server and takes it through watching and
 * redeeming. fetchOffer requests the offer, and its reply builds the screen through buildOffer,
 * which picks one of three buttons. Watching hands a callback to GarlaviaSdk.showRewardedVideoAd;
 * a rewarded finish reports completion to the server and then refetches if the activity is still
 * active. Redeem posts a claim, credits coins through the SDK listener, then refetches. The shared
 * progressDialog field and the isFetchingOffer flag tie these steps together.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallRewardedVideoAdOfferActivity extends GarlaviaSdkBaseActivity {
    private RewardedVideoAdOffer offer;
    private ProgressDialog progressDialog;
    /**
     * Guards fetchOffer so only one offer request is in flight at a time; it is cleared in the
     * reply callback before the reply is parsed.
     */
    private boolean isFetchingOffer = false;
    /**
     * Starts true and is never changed in this class, so an offer without a positive prize shows
     * the watch button rather than accept.
     */
    private boolean isAccepted = true;
    /**
     * True between onResume and onPause; the completion reply only triggers a refetch while this
     * holds.
     */
    private boolean activityIsActive = false;
    /**
     * Read from the launching intent; when true, buildOffer starts accept or watch without a tap,
     * and acceptAction and watchAction clear it so later rebuilds do not start another video.
     */
    private boolean isDirectAccess = false;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() inside onCreate skips onResume and goes to onDestroy, so the fields
        // below stay null; this is why onDestroy null-checks swipeLayout and progressDialog.
        if(!GarlaviaSdk.isInit) {
            finish();
            return;
        }
        setContentView(R.layout.offer_wall_rewarded_video_ad_offer);

        Intent intent = getIntent();
        isDirectAccess = intent.getBooleanExtra("isDirectAccess", false);
        TextView headTitle = (TextView) findViewById(R.id.OfferWallHeadTitle);
        headTitle.setText(RewardedVideoAdOffer.getTypeName());

        ImageView headBack = (ImageView) findViewById(R.id.OfferWallHeadBack);
        headBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollLayout = (ScrollView) findViewById(R.id.OfferWallRewardedVideoAdOfferScrollLayout);
        // Kept hidden until buildOffer fills in the views, so an empty layout is never shown.
        scrollLayout.setVisibility(View.INVISIBLE);

        swipeLayout=(SwipeRefreshLayout)findViewById(R.id.OfferWallRewardedVideoAdOfferSwipeLayout);
        // Pull-to-refresh only when scrolled to the top
        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                swipeLayout.setEnabled((scrollLayout.getScrollY() == 0));
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a fetch is already running, fetchOffer returns early, but the running fetch's
                // reply still turns this spinner off.
                swipeLayout.setRefreshing(true);
                fetchOffer();
            }
        });

        // onResume runs right after this and calls fetchOffer again; the isFetchingOffer guard
        // drops that second call while this one is pending.
        fetchOffer();
    }

    private void fetchOffer() {
        if(isFetchingOffer) {
            return;
        }
        isFetchingOffer = true;
        // Dismisses a dialog that may still be showing before the shared field is overwritten, so
        // it is not left on screen with no reference.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs.
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
        String routeName = "offerwall_rewarded_video_ad_get";
        JSONObject postData = new JSONObject();
        // Errors while loading close the screen, unlike the redeem flow below, whose alerts
        // refetch instead.
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                finishOfferWallDetail();
            }
        };

        API api = new API();
        api.request(routeName, postData, new APICallback(){
            public void onFinished(Object...args) {
                // The spinner, refresh indicator and guard are reset before parsing, so they are
                // cleared even when parsing throws.
                progressDialog.dismiss();
                swipeLayout.setRefreshing(false);
                isFetchingOffer = false;
                JSONObject response = (JSONObject)args[0];

                try {
                    boolean apiResult = response.getBoolean("result");
                    // The value is discarded, but a missing resultCode key throws and sends the
                    // flow to the connection-error alert.
                    response.getString("resultCode");
                    JSONObject data = response.getJSONObject("data");
                    JSONObject offerJSON = data.getJSONObject("rewarded_video_ad_info");

                    // The offer is shown only when result is true and the type is exactly
                    // rewarded_video_ad; anything else gets the not-exists alert, whose button
                    // closes the screen.
                    if(apiResult && offerJSON.getString("type").compareTo("rewarded_video_ad") == 0) {
                        offer = new RewardedVideoAdOffer(offerJSON);
                        buildOffer();
                    } else if (!isFinishing()) {
                        new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_offer_not_exists)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();
                    }
                }
            }
        });
    }

    private void buildOffer() {
        ImageView offerImg = (ImageView) findViewById(R.id.OfferWallRewardedVideoAdOfferImage);
        TextView titleText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferTitle);
        TextView subTitleText1 = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferSubTitle1);
        TextView subTitleText2 = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferSubTitle2);
        TextView prizeText = (TextView)findViewById(R.id.OfferWallRewardedVideoAdOfferPrize);
        Button acceptButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferAcceptButton);
        Button watchButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferWatchButton);
        Button redeemButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferRedeemButton);

        TextView actionDescriptionText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferActionDescription);
        TextView actionStepText = (TextView) findViewById(R.id.OfferWallRewardedVideoAdOfferActionStep);
        TextView descriptionText = (TextView) findViewById((R.id.OfferWallRewardedVideoAdOfferDescription));

        // All three buttons are hidden first, so a rebuild after a refetch shows exactly one of
        // them.
        acceptButton.setVisibility(View.GONE);
        watchButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        Picasso.get().load(offer.getImageUrl()).into(offerImg);
        titleText.setText(offer.getTitle());
        subTitleText1.setText(offer.getSubTitle1());
        subTitleText2.setText(offer.getSubTitle2());
        // A positive prize is shown as an abbreviated amount followed by the SDK unit; zero or a
        // negative value shows the server's prize tag instead.
        if(offer.getPrize() > 0) {
            prizeText.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
            prizeText.setVisibility(View.VISIBLE);
        } else {
            prizeText.setText(offer.getPrizeTag());
            prizeText.setVisibility(View.VISIBLE);
        }
        if(offer.highlight) {
            prizeText.setTextColor(Color.RED);
        } else {
            prizeText.setTextColor(Color.BLACK);
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptAction();
            }
        });
        watchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                watchAction();
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Reuses the shared progressDialog field; the reply branches below dismiss it
                // before showing their alerts.
                progressDialog = ProgressDialog.show(OfferWallRewardedVideoAdOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);
                String routeName = "offerwall_rewarded_video_ad_redeem";
                JSONObject postData = new JSONObject();
                // Redeem errors refetch the offer instead of closing the screen.
                final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        fetchOffer();
                    }
                };


                API api = new API();
                api.request(routeName, postData, new APICallback(){
                    public void onFinished(Object...args) {
                        JSONObject response = (JSONObject)args[0];

                        try {
                            boolean apiResult = response.getBoolean("result");
                            response.getString("resultCode");
                            JSONObject data = response.getJSONObject("data");

                            if(apiResult) {
                                // prize is read only when result is true; a positive value is
                                // credited through GarlaviaSdk.listener before the alert, so the
                                // coins are added even when the activity is finishing and no alert
                                // appears.
                                int prize = data.getInt("prize");
                                progressDialog.dismiss();
                                if(prize > 0) {
                                    GarlaviaSdk.listener.onAddCoin(prize);
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_rewarded_video_ad_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()})).setTitle(Language.show(R.string.alert_title_congratulations)).setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Both result alerts refetch on confirm, so the
                                                // buttons are rebuilt from the server's updated
                                                // offer.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        fetchOffer();
                                                    }
                                                });
                                            }
                                        }).setCancelable(false).show();
                                    }
                                } else if (!isFinishing()) {
                                    new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_rewarded_video_ad_no_prize)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int id) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fetchOffer();
                                                }
                                            });
                                        }
                                    }).setCancelable(false).show();
                                }
                            } else if (!isFinishing()) {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            if (isFinishing()) return;
                            new AlertDialog.Builder(OfferWallRewardedVideoAdOfferActivity.this).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();
                        }
                    }
                });
            }
        });

        // Button choice: a positive prize shows redeem; otherwise watch while isAccepted holds,
        // else accept. Example: prize 0 with isAccepted true shows only the watch button.
        if(offer.getPrize() > 0) {
            redeemButton.setVisibility(View.VISIBLE);
        } else if(isAccepted) {
            watchButton.setVisibility(View.VISIBLE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }

        actionDescriptionText.setText(Language.show(R.string.offer_rewarded_video_ad_action_description));
        actionStepText.setText(offer.getActionStep());
        descriptionText.setText(offer.getDescription());

        scrollLayout.setVisibility(View.VISIBLE);

        // Direct access taps whichever of accept or watch is visible; when redeem is the visible
        // button, nothing starts automatically.
        if(isDirectAccess == true) {
            if(acceptButton.getVisibility() == View.VISIBLE) {
                acceptAction();
            } else if(watchButton.getVisibility() == View.VISIBLE) {
                watchAction();
            }
        }
    }

    /**
     * Dismisses the loading dialog first so it does not outlive the finished activity's window.
     */
    private void finishOfferWallDetail() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Swaps accept for watch locally with no server call; in direct access it clears the flag and
     * goes straight on to watching.
     */
    private void acceptAction() {
        Button acceptButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferAcceptButton);
        Button watchButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferWatchButton);
        Button redeemButton = (Button)findViewById(R.id.OfferWallRewardedVideoAdOfferRedeemButton);

        watchButton.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.GONE);

        if(isDirectAccess == true) {
            isDirectAccess = false;
            watchAction();
        }
    }

    private void watchAction() {
        // Clearing the flag here means the refetch after the video does not start another video.
        if(isDirectAccess == true) {
            isDirectAccess = false;
        }
        Callback callback = new Callback() {
            @Override
            public void onFinished(Object...args) {
                // Counts as rewarded only when the first argument is Boolean true; an empty
                // argument list counts as not rewarded.
                Boolean rewarded = args.length > 0 && (Boolean)args[0];
                Log.v("showRewardedVideoAd callback finished: " + (rewarded ? "true" : "false"));
                if(rewarded) {
                    String routeName = "offerwall_rewarded_video_ad_complete";
                    JSONObject postData = new JSONObject();
                    API api = new API();

                    // The completion reply is not parsed; it only triggers a refetch, which is
                    // skipped while paused because onResume fetches anyway.
                    api.request(routeName, postData, new APICallback() {
                        @Override
                        public void onFinished(Object...args) {
                            if(activityIsActive) {
                                fetchOffer();
                            }
                        }
                    });

                }
            }
        };
        boolean result = GarlaviaSdk.showRewardedVideoAd(this, callback);
        // A false return from showRewardedVideoAd shows a no-ad alert whose button only closes the
        // alert.
        if(result == false) {
            new AlertDialog.Builder(this).setMessage(Language.show(R.string.alert_message_rewarded_video_ad_no_ad)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), null).setCancelable(false).show();
        }
    }

    public void onPause() {
        super.onPause();
        activityIsActive = false;
    }

    public void onResume() {
        super.onResume();
        activityIsActive = true;
        // Each resume refetches, so returning to this screen shows the server's current offer
        // state.
        fetchOffer();
    }

    /**
     * Stops the refresh spinner and dismisses the dialog so neither outlives the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if(swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
