/*
 * Models a Facebook invite-friend offer built from one server JSON object. The constructor copies
 * the object's fields and sets a cooldown deadline. The overrides then decide list visibility,
 * button text, colour, subtitle and prize label from the prize, the status and that deadline.
 * Tapping the offer in a list opens OfferWallFacebookInviteFriendOfferActivity, and getters expose
 * the share title, message, app link and preview image.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteFriendOffer extends Offer {
    protected static int typeNameResouce = R.string.offer_facebook_invite_friend_type;

    protected String actionStep = "";
    protected int completeCount = 0;
    protected String prizeTag = "";

    protected String shareTitle = "";
    protected String shareMessage = "";
    protected int rewardedShareCD = 0;
    protected int nextRewardedShareTime = 0;
    protected String appLinkUrl = "";
    protected String previewImageUrl = "";


    /**
     * Every key is required: the first missing or mistyped key throws, leaving later fields at
     * their defaults and offerValid not set to true here, which hides the offer in canShowInList.
     */
    public FacebookInviteFriendOffer(JSONObject data) {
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
            // Only the exact string "true" marks the offer highlighted; anything else yields
            // false.
            highlight = data.getString("is_highlight").compareTo("true") == 0;
            completeCount = data.getInt("complete_count");

            shareTitle = data.getString("share_title");
            shareMessage = data.getString("share_message");
            rewardedShareCD = data.getInt("rewarded_share_cd");
            appLinkUrl = data.getString("app_link_url");
            previewImageUrl = data.getString("preview_image_url");
            // The cooldown starts at construction: with a timestamp of 1000 and rewarded_share_cd
            // 300, an available offer stays hidden until 1300.
            nextRewardedShareTime = Util.getCurrentTimeStamp() + rewardedShareCD;

            offerValid = true;
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClickInList(Activity activity) {
        activity.startActivity(new Intent(activity, OfferWallFacebookInviteFriendOfferActivity.class));
    }

    @Override
    public String getSubTitle2() {
        // The completion count fills the localized subtitle template, so the empty subTitle2 set
        // in the constructor is not what callers see.
        return Language.show(R.string.offer_facebook_invite_friend_subtitle, new String[]{Integer.toString(getCompleteCount())});
    }

    @Override
    public String getStatusText(Activity activity) {
        // A positive prize picks the collect label and zero or less picks the do label, the same
        // split getStatusBackgroundColor uses for its colour.
        if (prize > 0) {
            return Language.show(R.string.btn_collect);
        } else {
            return Language.show(R.string.btn_do);
        }
    }

    @Override
    public boolean canShowInList(Activity activity) {
        // Because && binds tighter than ||, a redeem offer shows whenever Facebook is initialised,
        // while an available one also waits for nextRewardedShareTime; any other status hides it.
        return offerValid && GarlaviaSdk.isFacebookInit && (status.equals("redeem") || status.equals("available") && (Util.getCurrentTimeStamp()) >= nextRewardedShareTime);
    }

    @Override
    public int getStatusBackgroundColor(Activity activity) {
        super.getStatusBackgroundColor(activity);

        if (prize > 0) {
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
        // With no positive prize the label falls back to the raw prize_tag plus the SDK unit, e.g.
        // tag "50" gives "50 " followed by the unit.
        if (getPrize() > 0) {
            return super.getPrizeTag();
        } else {
            return prizeTag + " " + GarlaviaSdk.getUnit();
        }
    }

    public int getCompleteCount() {
        return completeCount;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setActionStep(String actionStep) {
        this.actionStep = actionStep;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public static String getTypeName() {
        return Language.show(typeNameResouce);
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public int getRewardedShareCD() {
        return rewardedShareCD;
    }

    public int getNextRewardedShareTime() {
        return nextRewardedShareTime;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }
}
