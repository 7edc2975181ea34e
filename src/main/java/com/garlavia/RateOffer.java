/*
 * Offer subtype for a rating task, built from a server JSON record. The constructor copies the
 * JSON fields into the inherited Offer fields; a tap in the list opens OfferWallRateOfferActivity,
 * and the status label and color depend on the status string plus a static isDone flag shared by
 * every instance.
 */
package com.garlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RateOffer extends Offer {
    /**
     * Static, so one value covers every RateOffer; it switches the accept status between the
     * redeem and rate labels and colors.
     */
    static boolean isDone;
    protected static int typeNameResouce = R.string.offer_rate_type;
    protected String packageName = "";
    protected String actionStep = "";
    private ProgressDialog progressDialog;

    /**
     * offerValid is set true only after every field parses; the first missing or mistyped key
     * stops parsing silently, leaving later fields unassigned and offerValid unset.
     */
    public RateOffer(JSONObject data) {
        try {
            imageUrl = data.getString("logo_url");
            title = data.getString("name");
            subTitle1 = data.getString("short_description");
            subTitle2 = "";
            prize = data.getInt("prize");
            actionStep = data.getString("action_step");
            status = data.getString("status");
            type = data.getString("type");
            // highlight is true only for the exact string true; any other value, including TRUE,
            // gives false.
            highlight = data.getString("is_highlight").compareTo("true") == 0;
            packageName = data.getString("package_id");
            offerValid = true;
        } catch (JSONException e) {}
    }

    public String getActionStep() {
        return actionStep;
    }

    public void setActionStep(String actionStep) {
        this.actionStep = actionStep;
    }

    public void onClickInList(Activity activity) {
        // Starts the rate screen with no extras; nothing from this offer object goes in the
        // intent.
        Intent intent = new Intent(activity, OfferWallRateOfferActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Statuses other than accept and available keep the base class's text.
     */
    public String getStatusText(Activity activity) {
        String statusText = super.getStatusText(activity);
        if(getStatus().compareTo("accept") == 0) {
            statusText = RateOffer.isDone ? Language.show(R.string.btn_redeem) : Language.show(R.string.btn_rate);
        } else if(getStatus().compareTo("available") == 0) {
            statusText = Language.show(R.string.btn_do);
        }
        return statusText;
    }

    public int getStatusBackgroundColor(Activity activity) {
        int backgroundColor = super.getStatusBackgroundColor(activity);
        if(getStatus().compareTo("accept") == 0) {
            // Accept uses one color when isDone is set and otherwise the same color as available.
            backgroundColor = RateOffer.isDone ? 0xff49b3d8 : 0xff11ba00;
        } else if(getStatus().compareTo("available") == 0) {
            backgroundColor = 0xff11ba00;
        }
        return backgroundColor;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static String getTypeName() {
        return Language.show(typeNameResouce);
    }
}
