/*
 * Models an app-download offer built from server JSON. The offer's status ("accept" or
 * "available"), together with whether its package is already installed, decides three things:
 * whether the offer appears in the list, its button label and its button color, so those methods
 * must stay consistent. Buff time arrives as a relative amount and is turned once, at
 * construction, into an absolute end timestamp in Util.getCurrentTimeStamp units; hasBuffTime
 * compares that end timestamp with the current time. Clicking opens OfferWallDownloadOfferActivity
 * with the offer id passed as "wall_id".
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOffer extends Offer {

	protected int id = 0;
	protected String packageName = "";
	protected int timeLeft = 0;
	protected int buffTimeLeft = 0; // remaining bonus time
	protected int buffEndTime = 0; // timestamp when buff time is finished, calculated out of the above, this one gets compared with the currentTimeStamp
	protected int completeCount = 0;
	protected String actionStep = "";
	protected String downloadAlert = "";
	protected boolean recommend = false;
	protected static int typeNameResouce = R.string.offer_download_type;

	public DownloadOffer(JSONObject offJson) {
		try {
			this.id = offJson.getInt("id");
			this.imageUrl = offJson.getString("logo_url");
			this.title = offJson.getString("name");
			this.subTitle1 = offJson.getString("short_description");
			this.subTitle2 = "";
			this.actionStep = offJson.getString("action_step");
			this.description = offJson.getString("description");
			this.prize = offJson.getInt("prize");
			this.status = offJson.getString("status");
			this.type = offJson.getString("type");
			this.highlight = (offJson.getString("is_highlight").compareTo("true")==0);
			this.packageName = offJson.getString("package_id");
			this.timeLeft = offJson.getInt("time_left");
			this.completeCount = offJson.getInt("complete_count");
			this.downloadAlert = offJson.getString("download_alert");
			// As with highlight, only the exact string "true" marks the offer as recommended.
			this.recommend = (offJson.getString("is_recommend").compareTo("true")==0);
			this.buffTimeLeft = offJson.getInt("buff_time_left");
			// For example, a current timestamp of 1000 and buff_time_left 300 give buffEndTime
			// 1300, so hasBuffTime is true until the clock reaches 1300; a value of 0 makes it
			// false immediately.
			this.buffEndTime = Util.getCurrentTimeStamp() + this.buffTimeLeft;
			// Set only if every key above parsed; a JSONException leaves the offer invalid and
			// hidden by canShowInList.
			this.offerValid = true;
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void onClickInList(Activity activity) {
		Intent intent = new Intent(activity, OfferWallDownloadOfferActivity.class);
		// The id is the only offer data handed to the detail activity.
		intent.putExtra("wall_id", getId());
		activity.startActivity(intent);
	}
	
	public boolean hasBuffTime(){
		// Strictly greater, so the buff ends exactly at buffEndTime.
		if(buffEndTime > Util.getCurrentTimeStamp()){
			return true;
		} else{
			return false;
		}
	}
	
	@Override
	public String getStatusText(Activity activity) {
		String text = super.getStatusText(activity);
		// "accept" with the app installed shows redeem, "accept" without it shows install, and
		// "available" shows start; any other status keeps the base text.
		if (getStatus().compareTo("accept")==0) {
			if (Util.isAppInstalled(activity, getPackageName())) {
				text = Language.show(R.string.btn_redeem);
			} else {
				text = Language.show(R.string.btn_install);
			}
		} else if (getStatus().compareTo("available")==0) {
			text = Language.show(R.string.btn_start);
		}
		
		return text;
	}
	
	@Override
	public int getStatusBackgroundColor(Activity activity) {
		int color = super.getStatusBackgroundColor(activity);
		// Mirrors getStatusText: blue for redeem, green for install and for start, and the base
		// color otherwise.
		if (getStatus().compareTo("accept")==0) {
			if (Util.isAppInstalled(activity, getPackageName())) {
				color = 0xff49b3d8;
			} else {
				color = 0xff11ba00;
			}
		} else if (getStatus().compareTo("available")==0) {
			color = 0xff11ba00;
		}
		return color;
	}
	
	@Override
	public String getSubTitle2() {
		return Language.show(R.string.offer_download_subtitle, new String[]{Integer.toString(getCompleteCount())});
	}
	
	@Override
	public boolean canShowInList(Activity activity) {
		// For example, "available" with the app already installed is hidden, "accept" is shown
		// whether or not the app is installed, and any other status is hidden.
		if (!offerValid) return false;

		// Allow Offer if it's accepted OR (it's available (and not accepted) and the App is not installed already
		return (status.compareTo("accept")==0 || (status.compareTo("available")==0 && Util.isAppInstalled(activity, packageName)==false));
	}
	
	public int getId() {
		return id;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getTimeLeft() {
		return timeLeft;
	}
	
	public int getCompleteCount() {
		return completeCount;
	}
	
	public String getActionStep() {
		return actionStep;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	public String getDownloadAlert() {
		return downloadAlert;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public static String getTypeName() {
		return Language.show(typeNameResouce);
	}
	
	public void setCompleteCount(int count) {
		this.completeCount = count;
	}

	public void setActionStep(String actionStep) {
		this.actionStep = actionStep;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public boolean isRecommend() {
		return recommend;
	}
	
}
