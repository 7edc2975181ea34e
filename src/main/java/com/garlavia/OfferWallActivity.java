/*
 * Shows the offer wall, a list of offers fetched from the offerwall_list API each time the
 * activity resumes and whenever the user pulls to refresh. Each item of the response's wall array
 * becomes an Offer subclass chosen by its type, and is kept only if it says it can be shown.
 * Tapping a row hands control to that offer. A failed or malformed response shows an error dialog
 * whose only button closes the activity.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallActivity extends GarlaviaSdkBaseActivity {

    /**
     * Shared with the adapter and cleared and refilled in place, so the adapter keeps the same
     * instance and only needs notifyDataSetChanged.
     */
    private ArrayList<Offer> offerList;
    private OfferWallListAdapter offerWallListAdapter;
    private ListView list;
    private ProgressDialog progressDialog = null;

    private SwipeRefreshLayout swipeView;
    /**
     * Set while a request is out so that a resume and a pull-to-refresh cannot start two fetches
     * at once.
     */
    private boolean isFetchingOffer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without SDK init the activity closes at once, before any view is set up.
        if (!GarlaviaSdk.isInit) {
            finish();
            return;
        }
        setContentView(R.layout.offer_wall);

        ((TextView)findViewById(R.id.OfferWallHeadTitle)).setText(Language.show(R.string.offer_wall_title_default));

        ((ImageView) findViewById(R.id.OfferWallHeadBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.OfferWallSignButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfferWallActivity.this, OfferWallContributionActivity.class);
                startActivity(intent);
            }
        });

        list = (ListView)findViewById(R.id.OfferWallList);
        offerList = new ArrayList<Offer>();
        swipeView = (SwipeRefreshLayout) findViewById(R.id.OfferWallSwipeLayout);

        // condition to decide swipeview onRefresh is triggered
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is visible, so pulling down
                // inside a scrolled list scrolls it instead of refreshing.
                if (firstVisibleItem == 0) {
                    swipeView.setEnabled(true);
                }
                else {
                    swipeView.setEnabled(false);
                }
            }
        });

        offerWallListAdapter = new OfferWallListAdapter(this, offerList);
        list.setAdapter(offerWallListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched to offerList by position, the same list the adapter was given.
                Offer item = offerList.get(position);
                item.onClickInList(OfferWallActivity.this);
            }
        });


        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                refreshOfferWall();
            }
        });
    }

    private void refreshErrorHandle() {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(Language.show(R.string.alert_message_connection_error))
                    .setTitle(Language.show(R.string.alert_title_error))
                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishOfferWall();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Clears the list and shows a non-cancelable progress dialog before the request, so old offers
     * vanish while new ones load.
     */
    private void refreshOfferWall() {

        if (isFetchingOffer) return;

        isFetchingOffer = true;
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing),true,false);
        JSONObject jsonObject = new JSONObject();

        offerList.clear();
        offerWallListAdapter.notifyDataSetChanged();

        API api = new API();
        api.request("offerwall_list", jsonObject, new APICallback() {
            @Override
            public void onFinished(Object... arg) {
                // Cleared first so a later refresh can run whatever the outcome of this one.
                isFetchingOffer = false;

                // The first callback argument is the response object; result, resultCode and data
                // must all be present, or the JSONException branch shows the error dialog.
                JSONObject jo = (JSONObject) arg[0];

                try {
                    Boolean result = jo.getBoolean("result");
                    String resultCode = jo.getString("resultCode");
                    JSONObject data = jo.getJSONObject("data");
                    swipeView.setRefreshing(false);

                    if (result == true){
                        progressDialog.dismiss();
                        ((TextView)findViewById(R.id.OfferWallHeadTitle)).setText(Language.show(R.string.offer_wall_title_default, new String[]{GarlaviaSdk.getUnit()}));

                        String reminder = data.getString("reminder");
                        TextView reminderTextView = findViewById(R.id.OfferWallReminder);
                        // The reminder banner appears only for a non-empty reminder.
                        if (reminder.compareTo("") != 0){
                            reminderTextView.setVisibility(View.VISIBLE);
                            reminderTextView.setText(reminder);
                        }
                        else {
                            reminderTextView.setVisibility(View.GONE);
                        }

                        JSONArray wallArray = data.getJSONArray("wall");
                        for (int i = 0; i < wallArray.length(); i++){
                            JSONObject item = wallArray.getJSONObject(i);
                            Offer newOffer = null;

                            // Types not listed here leave newOffer null and are skipped, as are
                            // offers whose canShowInList returns false.
                            if (item.getString("type").compareTo("download") == 0) {
                                newOffer = new DownloadOffer(item);
                            }
                            else if (item.getString("type").compareTo("rate") == 0){
                                newOffer = new RateOffer(item);
                            }
                            else if (item.getString("type").compareTo("rewarded_video_ad") == 0){
                                newOffer = new RewardedVideoAdOffer(item);
                            } else if (item.getString("type").compareTo("code_redeem") == 0){
                                newOffer = new CodeRedeemOffer(item);
                            } else if (item.getString("type").compareTo("facebook_invite_friend") == 0){
                                newOffer = new FacebookInviteFriendOffer(item);
                            } else if (item.getString("type").compareTo("retention") == 0){
                                newOffer = new RetentionOffer(item);
                            } else if (item.getString("type").compareTo("like_page") == 0){
                                newOffer = new LikePageOffer(item);
                            }

                            if (newOffer != null && newOffer.canShowInList(OfferWallActivity.this)) {
                                offerList.add(newOffer);
                            }
                        }
                        offerWallListAdapter.notifyDataSetChanged();

                        TextView noListText = (TextView)findViewById(R.id.OfferWallNoListText);
                        // An empty result hides the list and shows the no-offers text instead.
                        if (offerList.size() > 0) {
                            list.setVisibility(View.VISIBLE);
                            noListText.setVisibility(View.GONE);
                        }
                        else {
                            list.setVisibility(View.GONE);
                            noListText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // A false result is handled like a parse error: the progress dialog is
                        // dismissed before the error dialog appears.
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate and each return from the
        // contribution screen, so the list and title are fetched fresh.
        refreshOfferWall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity that owns its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Used by the error dialog's button; it clears the progress dialog and the refresh indicator
     * before closing.
     */
    private void finishOfferWall() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        swipeView.setRefreshing(false);
        finish();
    }
}
