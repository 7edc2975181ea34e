/*
 * Shows one code-redeem offer and lets the user submit a code for it. fetchOffer asks the server
 * for the offer while a progress dialog is up, and on a valid reply buildOffer fills the hidden
 * layout and wires the redeem button. A redeem request credits coins through the SDK listener and
 * then fetches the offer again. The shared progressDialog field is dismissed by whichever callback
 * finishes, and the isFetchingOffer flag keeps fetch requests from overlapping between onCreate,
 * onResume and the retry dialogs.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallCodeRedeemOfferActivity extends GarlaviaSdkBaseActivity {
    /**
     * Set before a fetch request is sent and cleared only in its callback, so onResume firing
     * right after onCreate does not send a second request while the first is still pending.
     */
    private boolean isFetchingOffer = false; //是否正在请求Offer
    private CodeRedeemOffer offer; //请求到的Offer
    /**
     * Shared by the fetch and redeem flows; each flow overwrites it, so it only ever points at the
     * most recently shown dialog.
     */
    private ProgressDialog progressDialog; //进度条对话框 用于在加载数据时显示
    private ScrollView offerLayout; //Offer布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised SDK the activity closes before inflating any layout or sending
        // any request.
        if(!GarlaviaSdk.isInit){
            finish();
            return;
        }
        setContentView(R.layout.offer_wall_code_redeem_offer);
        TextView OfferWallHeadTitle = (TextView)findViewById(R.id.OfferWallHeadTitle);
        OfferWallHeadTitle.setText(CodeRedeemOffer.getTypeName());
        ImageView OfferWallHeadBack = (ImageView)findViewById(R.id.OfferWallHeadBack);
        OfferWallHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        offerLayout = (ScrollView)findViewById(R.id.OfferWallCodeRedeemOfferLayout);
        // Kept invisible until buildOffer has filled every view, so the user never sees empty
        // placeholders.
        offerLayout.setVisibility(View.INVISIBLE);
        fetchOffer();
    }

    /**
     * Shows a non-cancelable progress dialog, sends an empty payload and builds the screen only
     * when the reply is a successful offer whose type is exactly "code_redeem". Any other outcome
     * shows an alert whose button closes the activity.
     */
    private void fetchOffer(){
        if(isFetchingOffer)return;
        isFetchingOffer = true;
        // Dismisses a dialog still left from an earlier flow before a new one replaces the field,
        // so the old one is not left on screen.
        if(progressDialog != null)progressDialog.dismiss();
        progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
        final API api = new API();
        JSONObject jsonObject = new JSONObject();
        final OfferWallCodeRedeemOfferActivity self = this;
        final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                self.finishOfferWallDetail();
            }
        };
        api.request("offerwall_code_redeem_get", jsonObject, new APICallback() {
            @Override
            public void onFinished(Object... args) {
                // The flag is reset only here, so a request whose callback never runs would block
                // all later fetches.
                progressDialog.dismiss();
                isFetchingOffer = false;
                JSONObject response = (JSONObject)args[0];
                try {
                    boolean result = response.getBoolean("result");
                    // Reading these keys with the throwing getters means a reply missing result,
                    // resultCode, data or code_redeem_info goes to the connection-error branch
                    // even when result is false.
                    response.getString("resultCode");
                    JSONObject data = response.getJSONObject("data");
                    JSONObject offerJSON = data.getJSONObject("code_redeem_info");
                    // Both conditions must hold. For example, result true with type "other" still
                    // shows the offer-not-exists alert.
                    if(result && offerJSON.getString("type").compareTo("code_redeem") == 0) {
                        offer = new CodeRedeemOffer(offerJSON);
                        buildOffer();
                    }else{
                        // Skips the alert when the activity is already closing, since a dialog
                        // cannot be shown over a finishing window.
                        if(!self.isFinishing()) {
                            new AlertDialog.Builder(self)
                                    .setMessage(Language.show(R.string.alert_message_offer_not_exists))
                                    .setTitle(Language.show(R.string.alert_title_tips))
                                    .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    if(!self.isFinishing()) {
                        new AlertDialog.Builder(self)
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

    /**
     * Copies the fetched offer into the views, installs an upper-casing watcher on the code field
     * and a click handler that sends the redeem request, then reveals the layout.
     */
    private void buildOffer(){
        final OfferWallCodeRedeemOfferActivity self = this;
        ImageView imageView = (ImageView)findViewById(R.id.OfferWallCodeRedeemOfferImage);
        TextView title = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferTitle);
        TextView subTitle1 = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferSubTitle1);
        TextView subTitle2 = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferSubTitle2);
        TextView prize = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferPrize);
        Button redeemButton = (Button)findViewById(R.id.OfferWallCodeRedeemOfferRedeemButton);
        TextView actionDescription = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferActionDescription);
        TextView actionStep = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferActionStep);
        TextView description = (TextView)findViewById(R.id.OfferWallCodeRedeemOfferDescription);
        final EditText codeEditText = (EditText) findViewById(R.id.OfferWallCodeRedeemOfferRedeemCodeEditText);
        redeemButton.setVisibility(View.VISIBLE);
        Picasso.get().load(offer.getImageUrl()).into(imageView);
        title.setText(offer.getTitle());
        subTitle1.setText(offer.getSubTitle1());
        subTitle2.setText(offer.getSubTitle2());
        // A positive prize is shown as an abbreviated coin amount followed by the SDK unit. A zero
        // or negative prize falls back to the offer's prize tag text.
        if(offer.getPrize() > 0) {
            prize.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
            prize.setVisibility(View.VISIBLE);
        }else{
            prize.setText(offer.getPrizeTag());
            prize.setVisibility(View.VISIBLE);
        }
        if(offer.highlight){
            prize.setTextColor(Color.RED);
        }else{
            prize.setTextColor(Color.BLACK);
        }
        codeEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cases with Locale.ROOT so the result does not depend on the device
                // language. setText calls this method again, but on that second pass the text
                // already equals its upper-case form, so it stops.
                String text = s.toString();
                String textUpper = text.toUpperCase(Locale.ROOT);
                if(!text.equals(textUpper)){
                    // Saves the cursor position before setText moves it. For example, typing "b"
                    // into "A" gives "Ab" with the cursor at 2, which becomes "AB" with the cursor
                    // back at 2; upper-casing keeps the length here, so the index stays in range.
                    int start = codeEditText.getSelectionStart();
                    codeEditText.setText(textUpper);
                    codeEditText.setSelection(start);
                }
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String redeemCode = codeEditText.getText().toString();
                // An empty code is rejected locally with an alert and no request is sent.
                if(redeemCode.equals("")){
                    if(!self.isFinishing()) {
                        new AlertDialog.Builder(self)
                                .setMessage(Language.show(R.string.alert_message_code_redeem_input_error))
                                .setTitle(Language.show(R.string.alert_title_tips))
                                .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                .setCancelable(false)
                                .show();
                    }
                }else{
                    progressDialog = ProgressDialog.show(self, "", Language.show(R.string.dialog_message_processing), true, false);
                    final API api = new API();
                    JSONObject jsonObject = null;
                    // Used only after a parse failure; choosing retry reloads the offer instead of
                    // closing the screen.
                    final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            self.fetchOffer();
                        }
                    };
                    try {
                        // The payload carries the typed code exactly as it is, already upper-cased
                        // by the watcher.
                        jsonObject = new JSONObject().put("code", redeemCode);
                        api.request("offerwall_code_redeem_redeem", jsonObject, new APICallback() {
                            @Override
                            public void onFinished(Object... args) {
                                JSONObject response = (JSONObject) args[0];
                                try {
                                    boolean result = response.getBoolean("result");
                                    String resultCode = response.getString("resultCode");
                                    // data is read before result is checked, so a failed reply
                                    // that has no data object goes to the catch block and shows
                                    // the generic connection alert, not the mapped error.
                                    JSONObject data = response.getJSONObject("data");
                                    if (result) {
                                        // On success the server-sent prize amount, not the one
                                        // shown on screen, is what gets credited and shown in the
                                        // message.
                                        final int prize = data.getInt("prize");
                                        progressDialog.dismiss();
                                        // The coin credit is reported to the listener before the
                                        // isFinishing check, so the user is still credited if the
                                        // activity is closing.
                                        GarlaviaSdk.listener.onAddCoin(prize);
                                        if (!self.isFinishing()) {
                                            codeEditText.setText("");
                                            new AlertDialog.Builder(self)
                                                    .setMessage(Language.show(R.string.alert_message_code_redeem_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
                                                    .setTitle(Language.show(R.string.alert_title_congratulations))
                                                    .setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener(){
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Confirming the success alert reloads the offer, so
                                                            // the screen shows the server's current state after
                                                            // the redeem.
                                                            self.fetchOffer();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    } else {
                                        String message;
                                        // Maps the eight known failure codes to their own
                                        // messages. For example, "offerwall_code_redeem_redeem_3"
                                        // shows error_3, while any unlisted code shows the
                                        // connection-error text.
                                        if(resultCode.equals("offerwall_code_redeem_redeem_1")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_1);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_2")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_2);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_3")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_3);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_4")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_4);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_5")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_5);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_6")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_6);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_7")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_7);
                                        }else if(resultCode.equals("offerwall_code_redeem_redeem_8")){
                                            message = Language.show(R.string.alert_message_code_redeem_redeem_error_8);
                                        }else{
                                            message = Language.show(R.string.alert_message_connection_error);
                                        }
                                        if(!self.isFinishing()) {
                                            progressDialog.dismiss();
                                            new AlertDialog.Builder(self)
                                                    .setMessage(message)
                                                    .setTitle(Language.show(R.string.alert_title_error))
                                                    .setPositiveButton(Language.show(R.string.btn_confirm), null)
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    // Dismisses first so no progress dialog is left up, then stops
                                    // if the window is closing.
                                    if(self.isFinishing()) return;
                                    new AlertDialog.Builder(self)
                                            .setMessage(Language.show(R.string.alert_message_connection_error))
                                            .setTitle(Language.show(R.string.alert_title_tips))
                                            .setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        });
                    } catch (JSONException e) { }
                }
            }
        });
        actionDescription.setText(Language.show(R.string.offer_code_redeem_action_description));
        actionStep.setText(offer.getActionStep());
        description.setText(offer.getDescription());
        offerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses any progress dialog before finish so it is not left attached to a destroyed
     * window.
     */
    private void finishOfferWallDetail(){
        Dialog progressDialog = this.progressDialog;
        if(progressDialog != null)progressDialog.dismiss();
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen so the offer is reloaded. On first launch this
        // follows onCreate's call, and the isFetchingOffer guard drops it while that request is
        // still pending.
        fetchOffer();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Dialog progressDialog = this.progressDialog;
        // The activity's window goes away here, so a progress dialog still showing from an
        // unfinished request is dismissed.
        if(progressDialog != null) progressDialog.dismiss();
    }
}
