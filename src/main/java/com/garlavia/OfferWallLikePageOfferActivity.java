/*
 * Shows one like-page offer fetched by the id passed in the intent, lets the user open that page
 * and then redeem the prize for it. fetchOffer posts the id to offerwall_like_page_get and, when
 * the answer is a valid like_page, stores a LikePageOffer and calls buildOffer to fill the views;
 * pull-to-refresh and each onResume call fetchOffer again. The shared isDone flag decides which
 * action button buildOffer shows: pressing Like opens the page and sets it, so the fetch on
 * returning rebuilds the screen with the Redeem button. redeemAction posts the same id to
 * offerwall_like_page_redeem, reports the prize through GarlaviaSdk.listener.onAddCoin and closes
 * the activity once the user confirms.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class OfferWallLikePageOfferActivity extends GarlaviaSdkBaseActivity{

    private ScrollView scrollLayout = null;
    private SwipeRefreshLayout swipeLayout = null;

    private ProgressDialog progressDialog = null;
    /**
     * True from the moment a get request starts until its callback runs; fetchOffer returns early
     * while it is set, so onCreate, onResume and refresh never send overlapping requests.
     */
    private boolean isFetchingOffer = false;
    
    /**
     * Stays null until the first successful fetch; buildOffer and the button listeners read it, so
     * they must only run after that.
     */
    private LikePageOffer offer = null;
    
    private int likePageId = 0;

    /**
     * Set when Like opens the page and cleared only when a successful redemption is confirmed; it
     * outlives refetches, so a rebuilt screen keeps the Redeem button.
     */
    private boolean isDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips the layout and listeners; Android then goes straight to onDestroy
        // with swipeLayout and progressDialog still null, which its null checks allow for.
        if(!GarlaviaSdk.isInit) {
            finish();
            return;
        }
            
        setContentView(R.layout.offer_wall_like_page_offer);
        
        // Get Like Page Id from Intent
        likePageId = getIntent().getExtras().getInt("like_page_id");

        // Set text and add Listener
        TextView titleHead = (TextView) findViewById(R.id.OfferWallHeadTitle);
        titleHead.setText(LikePageOffer.getTypeName());
		
        ImageView imageBack = (ImageView) findViewById(R.id.OfferWallHeadBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void  onClick(View view) {
                onBackPressed();
            }
        });

        scrollLayout = (ScrollView) findViewById(R.id.OfferWallLikePageOfferScrollLayout);
        // Kept hidden until buildOffer has filled every view and makes it visible.
        scrollLayout.setVisibility(View.INVISIBLE);

        swipeLayout = (SwipeRefreshLayout) findViewById (R.id.OfferWallLikePageOfferSwipeLayout);
        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
            @Override
            public void  onScrollChanged() {
                // Refresh is allowed only when the content is scrolled to the very top (scrollY
                // 0), so a downward drag in scrolled content scrolls back up instead of reloading.
                swipeLayout.setEnabled(scrollLayout.getScrollY() == 0 );
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);

                // Fetch and Build Offer to this Activity
                fetchOffer();
            }
        });

        // Fetch and Build Offer to this Activity
        fetchOffer();
    }

    /**
     * Sends the like_page_id to offerwall_like_page_get and, in the callback, either builds the
     * screen from the returned like_page_info or shows an alert whose confirm button closes the
     * activity.
     */
    private void fetchOffer() {
        // Prevent fetchOffer is called twice.
        if(isFetchingOffer == true) return;
        isFetchingOffer = true;

        // Any fetch error ends in this listener, so the user leaves the screen rather than
        // retrying.
        DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOfferWallDetail();
            }
        };

        try {
            // Prepare Arguments for API request
            JSONObject requestBody = new JSONObject()
                .put("like_page_id", likePageId);

            // Start API request
            if(progressDialog != null) progressDialog.dismiss();
            // The previous dialog is dismissed first so dialogs never stack; this one is
            // indeterminate and not cancelable, and stays up until the callback dismisses it.
            progressDialog = ProgressDialog.show(OfferWallLikePageOfferActivity.this, "", Language.show(R.string.dialog_message_loading), true, false);
            (new API()).request("offerwall_like_page_get", requestBody, new APICallback() {
                @Override
                public void onFinished(Object... args) {
                    // Close ProgressDialog
                    progressDialog.dismiss();
                    swipeLayout.setRefreshing(false);
                    // Cleared before parsing, so even a response that fails to parse lets a later
                    // refresh or onResume fetch again.
                    isFetchingOffer = false;
                    
                    // Parse the response
                    JSONObject response = (JSONObject) args[0];
                    try {
                        boolean result = response.getBoolean("result");
                        // The value is unused, but getString throws JSONException when the key is
                        // missing, so such a response ends in the connection-error alert.
                        response.getString("resultCode");
                        JSONObject data = response.getJSONObject("data");
                        // data and like_page_info are read before result is checked, so a failed
                        // answer without them gets the connection-error alert rather than the
                        // offer-not-exists one.
                        JSONObject like_page_info = data.getJSONObject("like_page_info");
                        // For example, result true with type "like_page" builds the offer; result
                        // true with any other type, or result false, shows the offer-not-exists
                        // alert.
                        if(result && like_page_info.getString("type").compareTo("like_page") == 0) {
                            offer = new LikePageOffer(like_page_info);
                            
            	            buildOffer();
                        }else {
                            // The alert is only shown while the activity is not finishing, so no
                            // dialog is opened on an activity that is already closing.
                            if(!isFinishing()) {
                                // Shows an AlertDialog to user.
                                (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this))
                                .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                .setCancelable(false).show();

                            }
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        if(!isFinishing()) {
                            // Shows an AlertDialog to user.
                            (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this))
                            .setMessage(Language.show(R.string.alert_message_connection_error))
                            .setTitle(Language.show(R.string.alert_title_tips))
                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                            .setCancelable(false).show();
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if(!isFinishing()) {
                // Shows an AlertDialog to user.
                (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();
            }
        }
    }
    
    /**
     * Fills the layout from offer, which must already be set by a successful fetch; it is rerun on
     * every successful refetch, so each view is set again each time.
     */
    private void buildOffer() {
        ImageView imageItem = (ImageView) findViewById(R.id.OfferWallLikePageOfferImage);
        TextView titleItem = (TextView) findViewById(R.id.OfferWallLikePageOfferTitle);
		TextView subTitle1Item = (TextView) findViewById(R.id.OfferWallLikePageOfferSubTitle1);
		TextView subTitle2Item = (TextView) findViewById(R.id.OfferWallLikePageOfferSubTitle2);
        TextView prizeItem = (TextView) findViewById(R.id.OfferWallLikePageOfferPrize);

        Button actionLikeButton = (Button) findViewById(R.id.OfferWallLikePageOfferLikeButton);
        Button actionRedeemButtton = (Button) findViewById(R.id.OfferWallLikePageOfferRedeemButton);

        TextView actionDescription = (TextView) findViewById(R.id.OfferWallLikePageOfferActionDescription);
        TextView actionStep = (TextView) findViewById(R.id.OfferWallLikePageOfferActionStep);

        TextView descriptionItem = (TextView) findViewById(R.id.OfferWallLikePageOfferDescription);
        
        // Both buttons are hidden first so exactly one of them ends up visible, whatever a
        // previous build showed.
        actionLikeButton.setVisibility(View.GONE);
        actionRedeemButtton.setVisibility(View.GONE);

        if(isDone) {
            actionRedeemButtton.setVisibility(View.VISIBLE);
        }else {
            actionLikeButton.setVisibility(View.VISIBLE);
        }
        
        // Image is fetched from server and loaded by picasso libaray
        Picasso.get().load(offer.getImageUrl()).into(imageItem);
        
        titleItem.setText(offer.getTitle());
        
        subTitle1Item.setText(offer.getSubTitle1());
		
		subTitle2Item.setText(offer.getSubTitle2());

        if(isDone) {
            // After Like, the plain prize is shown as Util.coinAbbreviation of getPrize followed
            // by the SDK unit, in place of the offer's own prize tag.
            String prizeTag = Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit();
            prizeItem.setText(prizeTag);
            prizeItem.setVisibility(View.VISIBLE);
        }else {
            prizeItem.setText(offer.getPrizeTag());
        	prizeItem.setVisibility(View.VISIBLE);
        }
        
		if(offer.highlight == true) {
            prizeItem.setTextColor(Color.RED);
        }else {
            prizeItem.setTextColor(Color.BLACK);
        }

        actionLikeButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.openFacebookPage(OfferWallLikePageOfferActivity.this, offer.getPageId());
                // The screen is not rebuilt here; the Redeem button appears when the onResume
                // fetch on returning runs buildOffer with isDone now true.
                isDone = true;
            }
        });

        actionRedeemButtton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemAction();
            }
        });

        actionDescription.setText(Language.show(R.string.offer_like_page_action_description));

        actionStep.setText(offer.getActionStep());

        descriptionItem.setText(offer.getDescription());
        
        scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The progress dialog is dismissed before finish so it does not outlive the activity's window.
     */
    private void finishOfferWallDetail() {
        // Close the ProgressDialog
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Sends the like_page_id to offerwall_like_page_redeem; on success it credits the prize and
     * shows a congratulation dialog that closes the activity, otherwise an alert that refetches
     * the offer.
     */
    private void redeemAction() {
        // Unlike in fetchOffer, confirming a redeem error refetches; isDone is still true, so the
        // rebuilt screen offers Redeem again.
        DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchOffer();
            }
        };

        try {
            // Prepare Arguments for API request
            JSONObject requestBody = new JSONObject()
                .put("like_page_id", likePageId);
            
            // Start API request
            progressDialog = ProgressDialog.show(OfferWallLikePageOfferActivity.this, "", Language.show(R.string.dialog_message_processing), true, false);
            (new API()).request("offerwall_like_page_redeem", requestBody, new APICallback() {
                @Override
                public void onFinished(Object... args) {
                    // Parse the response
                    JSONObject response = (JSONObject) args[0];
                    try {
                        boolean result = response.getBoolean("result");
                        response.getString("resultCode");
                        JSONObject data = response.getJSONObject("data");

                        if(result) {
                            final int prize = data.getInt("prize");

                            // Coins are reported before the isFinishing check, so the listener
                            // gets the prize even when no dialog can be shown.
                            GarlaviaSdk.listener.onAddCoin(prize);

                            if(!isFinishing()) {
                                progressDialog.dismiss();
                                // Shows an AlertDialog to user.
                                (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this))
                                    .setMessage(Language.show(R.string.alert_message_like_page_complete, 
                                                              new String[] {Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                    .setTitle(Language.show(R.string.alert_title_congratulations))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // isDone is reset before closing, so the Redeem state
                                            // ends with a confirmed redemption.
                                            isDone = false;
                                            finishOfferWallDetail();
                                        }
                                    })
                                .setCancelable(false).show();
                            }
                        }else {
                            if(!isFinishing()) {
                                progressDialog.dismiss();
                                // Shows an AlertDialog to user.
                                (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this))
                                .setMessage(Language.show(R.string.alert_message_connection_error))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                .setCancelable(false).show();
                            }
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        if(!isFinishing()) {
                            progressDialog.dismiss();
                            // Shows an AlertDialog to user.
                            (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false)
                            .show();
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if(!isFinishing()) {
                progressDialog.dismiss();
                // Shows an AlertDialog to user.
                (new AlertDialog.Builder(OfferWallLikePageOfferActivity.this)).setMessage(Language.show(R.string.alert_message_connection_error)).setTitle(Language.show(R.string.alert_title_tips)).setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener).setCancelable(false).show();

            }
        }
    }

    /**
     * Also runs right after onCreate, where the guard drops this call while the first fetch is in
     * flight; on returning from the liked page it refetches and rebuilds the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchOffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh spinner and closes any progress dialog left open by a request still in
        // flight.
        if(swipeLayout != null) swipeLayout.setRefreshing(false);
        if(progressDialog != null) progressDialog.dismiss();
    }
}
