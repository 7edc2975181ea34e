/*
 * Models a rewarded-video offer from one JSON object. The offer is listed only while the SDK flag
 * for rewarded video ads is on, and tapping it opens the video activity. The label and colour
 * switch on whether a prize is pending, that is, prize above zero.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoAdOffer extends Offer {

  protected static int typeNameResouce = R.string.offer_rewarded_video_ad_type;

  protected String actionStep = "";
  protected int completeCount = 0;
  protected String prizeTag = "";

  /**
   * Works the same way as the other offer types: offerValid becomes true only when every key below
   * is present and of the right type.
   */
  public RewardedVideoAdOffer(JSONObject json) {
    try {
      this.imageUrl = json.getString("logo_url");
      this.title = json.getString("name");
      this.subTitle1 = json.getString("short_description");
      this.subTitle2 = "";

      this.prize = json.getInt("prize");
      this.prizeTag = json.getString("prize_tag");
      this.status = json.getString("status");

      this.actionStep = json.getString("action_step");
      this.description = json.getString("description");
      this.type = json.getString("type");

      this.highlight = (json.getString("is_highlight").compareTo("true") == 0) ? true : false;
      this.completeCount = json.getInt("complete_count");

      this.offerValid = true;
    } catch (JSONException e) {
    }
  }

  @Override
  public void onClickInList(Activity activity) {
    // No extras are sent, so the video activity does not learn which offer was tapped.
    Intent intent = new Intent(activity, OfferWallRewardedVideoAdOfferActivity.class);
    activity.startActivity(intent);
  }

  @Override
  public String getSubTitle2() {
    return Language.show(R.string.offer_rewarded_video_ad_subtitle, new String[] {
            Integer.toString(this.getCompleteCount())
    });
  }

  @Override
  public String getStatusText(Activity activity) {
    // A positive prize means a reward is waiting, so the button asks the user to collect it. At
    // zero or below it asks the user to watch.
    if (this.prize > 0) {
      return Language.show(R.string.btn_collect);
    } else {
      return Language.show(R.string.btn_do);
    }
  }

  @Override
  public boolean canShowInList(Activity activity) {
    // Status plays no part here. A parsed offer shows exactly when
    // GarlaviaSdk.isRewardedVideoAdEnable is true.
    return this.offerValid && GarlaviaSdk.isRewardedVideoAdEnable;
  }

  @Override
  public int getStatusBackgroundColor(Activity activity) {
    super.getStatusBackgroundColor(activity);
    // Opaque ARGB blue while a prize is waiting to be collected, and green otherwise, in step with
    // getStatusText.
    return (this.prize > 0) ? 0xff49b3d8 : 0xff11ba00;
  }

  public String getActionStep() {
    return actionStep;
  }

  @Override
  public String getPrizeTag() {
    if (this.getPrize() > 0) {
      return super.getPrizeTag();
    } else {
      return this.prizeTag + " " + GarlaviaSdk.getUnit();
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
}
