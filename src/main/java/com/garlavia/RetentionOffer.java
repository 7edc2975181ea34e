/*
 * Models a retention offer built from one JSON object and adds a cooldown on top of the shared
 * offer behaviour. The constructor copies the JSON fields and fixes nextRetentionTime once, as the
 * parse time plus the "cd" value. The status label and the button colour compare the current
 * timestamp with that fixed moment, so both switch together when the cooldown ends. A tap opens
 * the detail activity and passes along this offer's id.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RetentionOffer extends Offer {

  protected static int typeNameResouce = R.string.offer_retention_type;

  protected String actionStep = "";
  protected int completeCount = 0;
  protected String prizeTag = "";
  protected int id = 0;

  protected int retentionCD = 0;
  protected int nextRetentionTime = 0;

  protected String packageName = "";
  protected String url = "";

  /**
   * Reads the keys in order, and offerValid becomes true only when every read succeeds. If a
   * JSONException occurs, the fields read before the failing key keep their values, the rest keep
   * their defaults, and offerValid is not set here.
   */
  public RetentionOffer(JSONObject json) {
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

      // The match is exact and case-sensitive, so only the text "true" turns on the highlight;
      // "True" or "1" leave it off.
      this.highlight = (json.getString("is_highlight").compareTo("true") == 0) ? true : false;
      this.completeCount = json.getInt("complete_count");

      this.id = json.getInt("id");
      this.retentionCD = json.getInt("cd");

      this.packageName = json.getString("package_id");
      this.url = json.getString("url");

      // Fixed at parse time in the units of Util.getCurrentTimeStamp. For example, with a
      // timestamp of 1000 and a cd of 60 this gives 1060, and the offer counts as cooling down
      // while the clock is below 1060.
      this.nextRetentionTime = Util.getCurrentTimeStamp() + this.retentionCD;

      this.offerValid = true;
    } catch (JSONException e) {
    }
  }

  @Override
  public void onClickInList(Activity activity) {
    Intent intent = new Intent(activity, OfferWallRetentionOfferActivity.class);
    // The id goes along as the "retention_id" extra so the opened activity can tell which
    // retention offer was tapped.
    intent.putExtra("retention_id", this.getId());
    activity.startActivity(intent);
  }

  @Override
  public String getSubTitle2() {
    return Language.show(R.string.offer_retention_subtitle, new String[] {
            Integer.toString(this.getCompleteCount())
    });
  }

  @Override
  public String getStatusText(Activity activity) {
    // Before nextRetentionTime this shows the cooldown label. From that moment on it shows the
    // start label.
    return Util.getCurrentTimeStamp() < this.getNextRetentionTime() ? Language.show(R.string.btn_cd) : Language.show(R.string.btn_start);
  }

  @Override
  public boolean canShowInList(Activity activity) {
    // Only the exact statuses "redeem" and "available" are listed. Any other status hides the
    // offer even when it parsed fully.
    return this.offerValid && (this.status.equals("redeem") || this.status.equals("available"));
  }

  @Override
  public int getStatusBackgroundColor(Activity activity) {
    super.getStatusBackgroundColor(activity);

    // Opaque ARGB colours: grey while the cooldown runs, and the same green as the start state
    // once it ends, matching getStatusText.
    return Util.getCurrentTimeStamp() < this.getNextRetentionTime() ? 0xffbbbbbb : 0xff11ba00;
  }

  public String getActionStep() {
    return actionStep;
  }

  @Override
  public String getPrizeTag() {
    // When a numeric prize is set, the parent's tag is used. Otherwise the JSON "prize_tag" text
    // gets the SDK unit appended after a space, for example "50" followed by the unit.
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

  public int getRetentionCD() {
    return retentionCD;
  }

  public int getNextRetentionTime() {
    return nextRetentionTime;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getUrl() {
    return url;
  }

  public int getId() {
    return id;
  }
}
