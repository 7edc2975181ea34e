/*
 * Models a code-redeem offer built from a server JSON object and shown in the offer list. The
 * constructor copies each field into the Offer base and sets offerValid only after every required
 * key has parsed, and canShowInList returns that flag. Clicking opens
 * OfferWallCodeRedeemOfferActivity without passing any offer data. The status button always shows
 * the btn_do text on a fixed green background.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeRedeemOffer extends Offer {
	
	protected String actionStep = "";
	protected int completeCount = 0;
	protected String prizeTag = "";
	protected static int typeNameResouce = R.string.offer_code_redeem_type;

	public CodeRedeemOffer(JSONObject offJson) {
		try {
			this.imageUrl = offJson.getString("logo_url");
			this.title = offJson.getString("name");
			this.subTitle1 = offJson.getString("short_description");
			this.subTitle2 = "";
			this.prize = offJson.getInt("prize");
			this.prizeTag = offJson.getString("prize_tag");
			this.status = offJson.getString("status");

			this.actionStep = offJson.getString("action_step");
			this.description = offJson.getString("description");
			this.type = offJson.getString("type");
			// Highlight is true only for the exact string "true", so "True" or "1" gives false.
			this.highlight = (offJson.getString("is_highlight").compareTo("true")==0);
			this.completeCount = offJson.getInt("complete_count");
			
			// Reached only if no getter above threw; on a JSONException the fields read so far
			// stay set and offerValid is left unchanged.
			this.offerValid = true;
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void onClickInList(Activity activity) {
		Intent intent = new Intent(activity, OfferWallCodeRedeemOfferActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public String getSubTitle2() {
		// Formats completeCount into the subtitle resource; for example, a count of 12 fills the
		// placeholder with "12".
		return Language.show(R.string.offer_code_redeem_subtitle, new String[]{Integer.toString(getCompleteCount())});
	}
	
	@Override
	public String getStatusText(Activity activity) {
		return Language.show(R.string.btn_do);
	}
	
	@Override
	public boolean canShowInList(Activity activity) {
		return offerValid;
	}
	
	@Override
	public int getStatusBackgroundColor(Activity activity) {
		int color = super.getStatusBackgroundColor(activity);
		// Whatever the base class returns is replaced by a fixed opaque green.
		color = 0xff11ba00;
		return color;
	}
	
	public String getActionStep() {
		return actionStep;
	}
	
	@Override
	public String getPrizeTag(){
		// Appends the SDK unit after a space; for example, prizeTag "50" becomes "50 " followed by
		// the unit.
		return this.prizeTag + " " + GarlaviaSdk.getUnit();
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
	
	public void setCompleteCount(int count) {
		this.completeCount = count;
	}

	public static String getTypeName() {
		return Language.show(typeNameResouce);
	}
}
