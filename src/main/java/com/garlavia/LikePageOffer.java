/*
 * An offer asking the player to like a page, built from one JSON object of the offer list. It
 * overrides the base list behaviour: only the "redeem" and "available" statuses are listed,
 * "redeem" gets the collect button text and its own background colour, the second subtitle shows
 * the completion count, and clicking opens the like-page offer screen with this offer's id.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class LikePageOffer extends Offer {
    protected static int typeNameResouce = R.string.offer_like_page_type;

    protected String actionStep = "";
    protected int completeCount = 0;
    protected String prizeTag = "";
    protected int id = 0;
    protected String pageId = "";

    public LikePageOffer(JSONObject data) {
        // Fields are read in order; a missing or mistyped key stops parsing there, leaving later
        // fields at their defaults and offerValid false, so canShowInList then hides the offer.
        try {
            imageUrl = data.getString("logo_url");
            title = data.getString("name");
            subTitle1 = data.getString("short_description");
            subTitle2 = "";
            prize = data.getInt("prize");
            prizeTag = data.getString("prize_tag");
            status = data.getString("status");
            actionStep = data.getString("action_step");
            description = data.getString("description");
            type = data.getString("type");
            // Only the exact text "true" counts; "TRUE" or "1" leave highlight false.
            highlight = data.getString("is_highlight").compareTo("true") == 0;
            completeCount = data.getInt("complete_count");

            id = data.getInt("id");
            pageId = data.getString("page_id");

            offerValid = true;
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClickInList(Activity activity) {
        Intent intent = new Intent(activity, OfferWallLikePageOfferActivity.class);
        // The screen receives the numeric offer id, not the page id.
        intent.putExtra("like_page_id", getId());
        activity.startActivity(intent);
    }

    @Override
    public String getSubTitle2() {
        return Language.show(R.string.offer_like_page_subtitle, new String[]{Integer.toString(getCompleteCount())});
    }

    @Override
    public String getStatusText(Activity activity) {
        if (status.equals("redeem")) {
            return Language.show(R.string.btn_collect);
        } else {
            return Language.show(R.string.btn_do);
        }
    }

    @Override
    public boolean canShowInList(Activity activity) {
        return offerValid && (status.equals("redeem") || status.equals("available"));
    }

    @Override
    public int getStatusBackgroundColor(Activity activity) {
        super.getStatusBackgroundColor(activity);

        if (status.equals("redeem")) {
            return 0xff49b3d8;
        } else {
            return 0xff11ba00;
        }
    }

    public String getActionStep() {
        return actionStep;
    }

    @Override
    public String getPrizeTag() {
        // With a zero or negative prize, the server's prize_tag text followed by a space and the
        // SDK's unit is shown instead of the abbreviated coin count.
        if (getPrize() > 0) {
            return super.getPrizeTag();
        } else {
            return prizeTag + " " + GarlaviaSdk.getUnit();
        }
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public static String getTypeName() {
        return Language.show(typeNameResouce);
    }

    public int getId() {
        return id;
    }

    public String getPageId() {
        return pageId;
    }
}
