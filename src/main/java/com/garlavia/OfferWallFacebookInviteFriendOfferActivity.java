/*
 * Shows an invite-friends offer loaded from the server and lets the user either send a Facebook
 * invite or redeem the offer's prize. onCreate sets up the views and calls fetchOffer, whose reply
 * is parsed into the offer field; buildOffer then fills the layout from that offer. The share
 * button runs FacebookController.invite, posts to the share endpoint and reloads the offer. The
 * redeem button posts to the redeem endpoint, reports the prize through
 * GarlaviaSdk.listener.onAddCoin and then closes the screen. Each request reuses the single
 * progressDialog field, and the isFetchingOffer and isSharing flags keep reloads from overlapping
 * or running in the middle of an invite.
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

public class OfferWallFacebookInviteFriendOfferActivity extends GarlaviaSdkBaseActivity {
    private FacebookInviteFriendOffer offer;
    /**
     * Set for the whole time a fetch request is in flight. Both onCreate and onResume call
     * fetchOffer on first launch, so the second call returns at once while the first is still
     * pending.
     */
    private boolean isFetchingOffer = false;
    private ScrollView scrollLayout;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Copied from the offer on each successful fetch. buildOffer reads it to choose between the
     * "complete" text and the alert branch.
     */
    private int rewardedShareCD = 0;
    private String shareTitle = "";
    private String shareMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen depends on the SDK's shared state, so it closes itself at once if the SDK has
        // not been initialised.
        if(!GarlaviaSdk.isInit) {
            finish();
            return;
        }

        setContentView(R.layout.offer_wall_facebook_invite_friend_offer);

        ((TextView)findViewById(R.id.OfferWallHeadTitle)).setText(FacebookInviteFriendOffer.getTypeName());
        ((ImageView)findViewById(R.id.OfferWallHeadBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferWallFacebookInviteFriendOfferActivity.this.onBackPressed();
            }
        });

        scrollLayout = (ScrollView) findViewById(R.id.OfferWallFacebookInviteFriendOfferScrollLayout);
        // Kept hidden until buildOffer has filled every view, so the layout's placeholder content
        // is never shown.
        scrollLayout.setVisibility(View.INVISIBLE);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.OfferWallFacebookInviteFriendOfferSwipeLayout);

        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only while the scroll view is at its top. Otherwise a
                // downward drag in the middle of the content would start a refresh instead of
                // scrolling.
                if(scrollLayout.getScrollY() == 0) swipeLayout.setEnabled(true);
                else swipeLayout.setEnabled(false);
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fetchOffer clears this spinner in its response callback. A second pull made
                // while a request is pending is ignored by the isFetchingOffer guard.
                swipeLayout.setRefreshing(true);
                fetchOffer();
            }
        });

        fetchOffer();
    }

    private void fetchOffer() {
        if(isFetchingOffer) return;
        isFetchingOffer = true;

        // Closes any dialog that is still showing before a new one is assigned to the same field.
        // Otherwise the old dialog would stay on screen with nothing left to close it.
        if(progressDialog != null) progressDialog.dismiss();
        // The dialog is indeterminate and cannot be cancelled, so the user has to wait for the
        // response callback.
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);

        // The request body is empty.
        JSONObject post = new JSONObject();

        // Errors from this fetch close the whole screen rather than offering a retry.
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOfferWallDetail();
            }
        };

        API api = new API();
        api.request("offerwall_facebook_invite_friend_get", post, new APICallback() {
            @Override
            public void onFinished(Object... arg) {
                // The spinner, the swipe indicator and the busy flag are all reset before parsing.
                // A parse failure therefore still leaves later refreshes able to run.
                progressDialog.dismiss();
                swipeLayout.setRefreshing(false);
                isFetchingOffer = false;

                JSONObject resBody = (JSONObject)arg[0];

                try {
                    boolean result = resBody.getBoolean("result");
                    // The value is discarded; the call only makes a missing "resultCode" key throw
                    // JSONException, which leads to the connection-error alert.
                    resBody.getString("resultCode");
                    JSONObject offerJSON = resBody.getJSONObject("data").getJSONObject("facebook_invite_friend_info");

                    // The offer is built only when the server reports success and the type is
                    // exactly "facebook_invite_friend". Any other type or a false result shows the
                    // "offer not exists" alert, whose button closes the screen.
                    if(result && offerJSON.getString("type").compareTo("facebook_invite_friend") == 0) {
                        offer = new FacebookInviteFriendOffer(offerJSON);
                        shareTitle = offer.getShareTitle();
                        shareMessage = offer.getShareMessage();
                        rewardedShareCD = offer.getRewardedShareCD();

                        buildOffer();
                    }else {
                        // The response can arrive after the activity has started finishing.
                        // Showing a dialog on a finishing activity is skipped.
                        if(!isFinishing()) {
                            new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                                    .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                    .setTitle(Language.show(R.string.alert_title_tips))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    // JSONException covers a missing key or a wrong value type anywhere in the
                    // response, including the nested "data" and "facebook_invite_friend_info"
                    // objects.
                    e.printStackTrace();
                    if(!isFinishing()) {
                        new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        });
    }

    private void buildOffer() {
        ImageView imageViw = (ImageView)findViewById(R.id.OfferWallFacebookInviteFriendOfferImage);
        TextView titleTextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferTitle);
        TextView subTitle1TextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferSubTitle1);
        TextView subTitle2TextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferSubTitle2);
        TextView prizeTextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferPrize);
        Button shareButton = (Button)findViewById(R.id.OfferWallFacebookInviteFriendOfferShareButton);
        Button redeemButton = (Button)findViewById(R.id.OfferWallFacebookInviteFriendOfferRedeemButton);
        TextView actionDescriptionTextview = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferActionDescription);
        TextView actionStepTextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferActionStep);
        TextView offerWallFacebookInviteFriendOfferDescription = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferDescription);

        TextView rewardedShareCDTextView = (TextView)findViewById(R.id.OfferWallFacebookInviteFriendOfferRewardedShareCD);

        // Both buttons are hidden first, and the prize check further down shows exactly one of
        // them again. A rebuild after a refetch therefore never leaves both visible.
        shareButton.setVisibility(View.GONE);
        redeemButton.setVisibility(View.GONE);

        if(rewardedShareCD <= 0 || offer.status.equals("redeem")) {
            rewardedShareCDTextView.setText(Language.show(R.string.offer_facebook_invite_friend_rewarded_share_cd_complete, new String[]{GarlaviaSdk.getUnit()}));
        }else {
            new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                    .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                    .setTitle(Language.show(R.string.alert_title_tips))
                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishOfferWallDetail();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        Picasso.get().load(offer.getImageUrl()).into(imageViw);

        titleTextView.setText(offer.getTitle());
        subTitle1TextView.setText(offer.getSubTitle1());
        subTitle2TextView.setText(offer.getSubTitle2());

        // A positive prize is shown in abbreviated form followed by the SDK's unit name. A prize
        // of zero or less shows the server's prize tag text instead.
        if(offer.getPrize() > 0) {
            prizeTextView.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
            prizeTextView.setVisibility(View.VISIBLE);
        }else {
            prizeTextView.setText(offer.getPrizeTag());
            prizeTextView.setVisibility(View.VISIBLE);
        }

        // Both colours are set explicitly because this method runs again on every refetch and must
        // overwrite the colour from the previous build.
        if(offer.highlight) prizeTextView.setTextColor(Color.RED);
        else prizeTextView.setTextColor(Color.BLACK);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAction();
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemAction();
            }
        });

        // A positive prize means the user can redeem, so only the redeem button shows. Otherwise
        // only the share button shows.
        if(offer.getPrize() > 0) {
            redeemButton.setVisibility(View.VISIBLE);
        }else {
            shareButton.setVisibility(View.VISIBLE);
        }

        actionDescriptionTextview.setText(Language.show(R.string.offer_facebook_invite_friend_action_description));
        actionStepTextView.setText(offer.getActionStep());
        offerWallFacebookInviteFriendOfferDescription.setText(offer.getDescription());

        // This is the only place the content becomes visible, so it stays hidden until the first
        // fetch succeeds.
        scrollLayout.setVisibility(View.VISIBLE);
    }

    private void finishOfferWallDetail() {
        // Closes any dialog that is still open before the activity finishes.
        if(progressDialog != null) progressDialog.dismiss();
        finish();
    }

    private void redeemAction() {
        // The progress dialog is assigned without closing a previous one; it is closed in each
        // branch of the response callback below.
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);

        // Unlike the fetch errors, a failed redeem reloads the offer so the user stays on the
        // screen and can try again.
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };

        JSONObject post = new JSONObject();
        API api = new API();
        api.request("offerwall_facebook_invite_friend_redeem", post, new APICallback() {
            @Override
            public void onFinished(Object... arg) {
                JSONObject resBody = (JSONObject) arg[0];

                try {
                    boolean result = resBody.getBoolean("result");
                    resBody.getString("resultCode");
                    JSONObject data = resBody.getJSONObject("data");

                    if(result) {
                        int prize = data.getInt("prize");
                        // Coins are reported to the SDK listener before the finishing check. The
                        // credit is therefore delivered even if the screen is already closing.
                        GarlaviaSdk.listener.onAddCoin(prize);
                        if(isFinishing()) return;

                        // Example: a prize of 500 with the unit "coins" fills the congratulations
                        // message with "500" and "coins". Confirming it closes the screen.
                        progressDialog.dismiss();
                        new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_facebook_invite_friend_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                .setTitle(Language.show(R.string.alert_title_congratulations))
                                .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishOfferWallDetail();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }else {
                        // A false result is shown as the same connection error as a parse failure,
                        // and confirming it reloads the offer.
                        if(isFinishing()) return;

                        progressDialog.dismiss();
                        new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                .setCancelable(false)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(isFinishing()) return;

                    progressDialog.dismiss();
                    new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                            .setMessage(Language.show(R.string.alert_message_connection_error))
                            .setTitle(Language.show(R.string.alert_title_tips))
                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                            .setCancelable(false)
                            .show();
                }
            }
        });

    }

    /**
     * Stays true from the start of an invite until its outcome is handled. onResume checks it so
     * that returning from the Facebook dialog does not trigger a reload while the share request is
     * pending.
     */
    private boolean isSharing = false;

    private void shareAction() {
        isSharing = true;

        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOfferWallDetail();
            }
        };

        // The callback's first argument is a Boolean saying whether the invite was sent. It is
        // cast directly, so it must be present.
        FacebookController.invite(this, offer.getAppLinkUrl(), offer.getPreviewImageUrl(), new Callback() {
            @Override
            public void onFinished(Object... arg) {
                boolean shareState = (Boolean) arg[0];

                if(shareState) {
                    // The progress dialog is shown only after the invite dialog returns
                    // successfully, so it does not cover the Facebook UI.
                    progressDialog = ProgressDialog.show(OfferWallFacebookInviteFriendOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);

                    JSONObject post = new JSONObject();
                    API api = new API();

                    api.request("offerwall_facebook_invite_friend_share", post, new APICallback() {
                        @Override
                        public void onFinished(Object... arg) {
                            // The flag is cleared before parsing so that a parse failure does not
                            // leave onResume permanently blocked from reloading.
                            isSharing = false;
                            if(!isFinishing()) progressDialog.dismiss();

                            JSONObject resBody = (JSONObject) arg[0];

                            try {
                                // The result value is not checked. Once all three keys are
                                // present, the offer is reloaded so that its new state from the
                                // server is shown.
                                resBody.getBoolean("result");
                                resBody.getString("resultCode");
                                resBody.getJSONObject("data");

                                fetchOffer();
                            } catch (JSONException e) {
                                // A malformed share response shows an alert whose button closes
                                // the screen.
                                if(!isFinishing()) {
                                    new AlertDialog.Builder(OfferWallFacebookInviteFriendOfferActivity.this)
                                            .setMessage(Language.show(R.string.alert_message_connection_error))
                                            .setTitle(Language.show(R.string.alert_title_tips))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }
                    });
                }else {
                    // When the invite was not sent, the flag is cleared and the offer is reloaded
                    // to refresh the view, unless the activity is finishing.
                    isSharing = false;
                    if(!isFinishing()) fetchOffer();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the activity result to FacebookController, which is needed for the invite
        // dialog's outcome to reach the callback given in shareAction.
        FacebookController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the offer each time the screen returns to the foreground, except while an invite
        // is in progress.
        if(!isSharing) fetchOffer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner and the dialog are both cleared here because response callbacks can arrive
        // after the activity is gone and would not close them.
        if(swipeLayout != null) swipeLayout.setRefreshing(false);
        if(progressDialog != null) progressDialog.dismiss();
    }
}
