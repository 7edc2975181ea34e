/*
 * Shows the user's daily contribution standing, lets them redeem a daily sign-in prize and counts
 * down to the end of the day. Each onResume calls fetchContribution, which requests
 * "contribution_info", copies the response into the activity's fields and calls buildContribution
 * to render them and start a one-second CountDownTimer. The timer's onFinish and the confirm
 * button after a successful "contribution_redeem" both loop back into fetchContribution. Both
 * requests store a "nextSignAvailableTime" value in the default shared preferences. Failures show
 * a non-cancelable alert whose button closes the screen through finishOfferWallContribution.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallContributionActivity extends GarlaviaSdkBaseActivity {

	/**
	 * Both requests share this one loading dialog; each request replaces it, and the response,
	 * onDestroy or finishOfferWallContribution dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Keeps info requests from overlapping, for example when onResume and the timer's onFinish
	 * fire close together; both response callbacks clear it.
	 */
	private boolean isFetchingContribution = false;
	private int todayContribution = 0;
	private int todayRank = 0;
	private int yesterdayContribution = 0;
	private int yesterdayRank = 0;
	private int prize = 0;
	private boolean canRedeem = false;
	private ArrayList<ContributionRankUser> rankUser = new ArrayList<ContributionRankUser>();
	/**
	 * Seconds until the day ends, as sent by the server; each timer tick lowers it by one and it
	 * feeds the countdown label.
	 */
	private int dayTimeLeft = 0;
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen needs an initialized SDK, so it closes before inflating its layout otherwise.
		if(GarlaviaSdk.isInit == false){
			finish();
			return;
		}

		setContentView(R.layout.offer_wall_contribution);
		
		((ImageView)findViewById(R.id.OfferWallHeadBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {				
				onBackPressed();
			}
		});

		((TextView)findViewById(R.id.OfferWallHeadTitle)).setText(Language.show(R.string.offer_contribution_head_title));
	}
	
	private void fetchContribution(){
		
		// A request is already in flight, and its response will render the screen.
		if(isFetchingContribution){
			return;
		}
		
		isFetchingContribution = true;

		// Any earlier dialog is dismissed first so that two dialogs never stack; the new one is
		// indeterminate and cannot be cancelled by the user.
		if(progressDialog != null)
			progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
		
		final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finishOfferWallContribution();
			}
		};
		
		new API().request("contribution_info", new JSONObject(), new APICallback(){
			@Override
			public void onFinished(Object... args) {
				
				isFetchingContribution = false;
				
				JSONObject result = (JSONObject) args[0];
				
				try {
					
					// getString and getJSONObject throw when "resultCode" or "data" is missing, so
					// such a response reaches the error alert even when "result" is false.
					boolean resultValue = result.getBoolean("result");
					result.getString("resultCode");
					JSONObject data = result.getJSONObject("data");

					if(resultValue){
						
						todayContribution = data.getInt("today_contribution");
						todayRank = data.getInt("today_rank");
						yesterdayContribution = data.getInt("yesterday_contribution");
						yesterdayRank = data.getInt("yesterday_rank");
						
						prize = data.getInt("prize");
						// Only the exact string "true" enables redeeming; any other value counts
						// as already signed.
						canRedeem = data.getString("can_redeem").equals("true") ? true : false;
						dayTimeLeft = data.getInt("day_time_left");
						
						// A fresh list is built on every response, so refetching does not append
						// duplicate rows.
						rankUser = new ArrayList<ContributionRankUser>();
						JSONArray rankList = data.getJSONArray("rank_list");
						for(int i = 0; i < rankList.length(); i++) {
							JSONObject rankData = rankList.getJSONObject(i);
							rankUser.add(new ContributionRankUser(rankData.getInt("rank"), rankData.getString("name"), rankData.getInt("contribution")));
						}
						
						// Once today's sign-in is used, the next allowed time is the current
						// timestamp plus dayTimeLeft, e.g. 1000 + 3600 = 4600.
						if(canRedeem == false){
							
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GarlaviaSdk.applicationContext).edit();
							editor.putInt("nextSignAvailableTime", Util.getCurrentTimeStamp() + dayTimeLeft).commit();
						}
						
						// Views are only filled while the activity is alive, but the dialog is
						// dismissed either way.
						if(!isDestroyed())
							buildContribution();
						progressDialog.dismiss();
					
					}else{

						progressDialog.dismiss();
						
						// An alert cannot be shown on a finishing activity, so it is skipped then.
						if(!isFinishing())
							new AlertDialog.Builder(OfferWallContributionActivity.this)
								.setMessage(Language.show(R.string.alert_message_connection_error))
								.setTitle(Language.show(R.string.alert_title_error))
								.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
								.setCancelable(false)
								.show();
					}
					
				} catch (JSONException e) {
					progressDialog.dismiss();
					
					if(!isFinishing())
						new AlertDialog.Builder(OfferWallContributionActivity.this)
							.setMessage(Language.show(R.string.alert_message_connection_error))
							.setTitle(Language.show(R.string.alert_title_error))
							.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
							.setCancelable(false)
							.show();
				}
			}

		});
	}
	
	private void buildContribution(){
		
		// A refetch calls this again, and without the cancel two timers would each lower
		// dayTimeLeft every second.
		if(countDownTimer != null)
			countDownTimer.cancel();
		
		TextView myInfoToday = (TextView)findViewById(R.id.OfferWallContributionMyInfoToday);
		TextView myInfoYesterday = (TextView)findViewById(R.id.OfferWallContributionMyInfoYesterday);
		TextView signButton = (TextView)findViewById(R.id.OfferWallContributionSignButton);
		TextView description = (TextView)findViewById(R.id.OfferWallContributionDescription);
		TextView prizeText = (TextView)findViewById(R.id.OfferWallContributionPrizeText);
		ImageView prizeExplainIcon = (ImageView)findViewById(R.id.OfferWallContributionPrizeExplainIcon);
		TextView leaderboardButton = (TextView)findViewById(R.id.OfferWallContributionMyInfoLeaderboardButton);
		
		// A rank of zero or below means unranked and is shown as "--".
		myInfoToday.setText(Language.show(R.string.offer_contribution_today_info, new String[]{String.valueOf(todayContribution), todayRank > 0 ? String.valueOf(todayRank) : "--"}));
		myInfoYesterday.setText(Language.show(R.string.offer_contribution_yesterday_info, new String[]{String.valueOf(yesterdayContribution), yesterdayRank > 0 ? String.valueOf(yesterdayRank) : "--"}));

		description.setText(Language.show(R.string.offer_contribution_description));
		prizeText.setText(Language.show(R.string.offer_contribution_prize_text, new String[]{String.valueOf(prize), GarlaviaSdk.getUnit()}));
		
		// The button stays clickable in both states; the signed state only triggers an
		// informational alert.
		if(canRedeem){
			signButton.setText(Language.show(R.string.offer_contribution_redeem_button_sign));
			signButton.setBackgroundColor(0xFF11BA00);
		}else{
			signButton.setText(Language.show(R.string.offer_contribution_redeem_button_signed));
			signButton.setBackgroundColor(0xFFAAAAAA);
		}
		
		signButton.setVisibility(View.VISIBLE);
		
		prizeExplainIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Each bonus tier is a share of the prize (1, 0.5, 0.1, 0.05, 0.01) divided by
				// prizeRatio and floored, e.g. a prizeRatio of 0.01 gives 100, 50, 10, 5 and 1.
				new AlertDialog.Builder(OfferWallContributionActivity.this)
				.setMessage(Language.show(R.string.alert_message_offer_contribution_today_bonus_explain, new String[]{String.valueOf((int) Math.floor(1.0 / GarlaviaSdk.prizeRatio)), String.valueOf((int) Math.floor(0.5 / GarlaviaSdk.prizeRatio)), String.valueOf((int) Math.floor(0.1 / GarlaviaSdk.prizeRatio)), String.valueOf((int) Math.floor(0.05 / GarlaviaSdk.prizeRatio)), String.valueOf((int) Math.floor(0.01 / GarlaviaSdk.prizeRatio)), GarlaviaSdk.getUnit()}))
				.setTitle(Language.show(R.string.alert_title_tips))
				.setPositiveButton(Language.show(R.string.btn_confirm), null)
				.show();
			}
		});
		
		leaderboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				Intent intent = new Intent(OfferWallContributionActivity.this, OfferWallContributionLeaderboardActivity.class);
				
				// The list from the latest fetch is sent along, and the leaderboard reads it back
				// with getSerializableExtra.
				intent.putExtra("rankUser", rankUser);
				
				startActivity(intent);
			}
		});
		
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Nothing is sent to the server when today's sign-in is already used.
				if(canRedeem == false){
					
					new AlertDialog.Builder(OfferWallContributionActivity.this)
					.setMessage(Language.show(R.string.alert_message_offer_contribution_already_signed))
					.setTitle(Language.show(R.string.alert_title_tips))
					.setPositiveButton(Language.show(R.string.btn_confirm), null)
					.setCancelable(false)
					.show();
					
					return;
				}
				
				progressDialog = ProgressDialog.show(OfferWallContributionActivity.this, "", Language.show(R.string.dialog_message_loading), true, false);
				
				final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finishOfferWallContribution();
					}
				};
				
				new API().request("contribution_redeem", new JSONObject(), new APICallback(){
					@Override
					public void onFinished(Object... args) {
						
						// The redeem response also clears the info-request guard.
						isFetchingContribution = false;
						
						JSONObject result = (JSONObject) args[0];
						
						try {
							
							boolean resultValue = result.getBoolean("result");
							result.getString("resultCode");
							JSONObject data = result.getJSONObject("data");

							if(resultValue){
								
								int redeemedPrize = data.getInt("prize");
								int signContribution = data.getInt("sign_contribution");
								int todayEndSecond = data.getInt("today_end_second");
								// Same rule as the info response: the current timestamp plus the
								// seconds left in today.
								int nextSignAvailableTime = Util.getCurrentTimeStamp() + todayEndSecond;
								
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GarlaviaSdk.applicationContext);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("nextSignAvailableTime", nextSignAvailableTime);
								editor.commit();
								
								// The prize is credited through the host's listener before the
								// success alert appears.
								GarlaviaSdk.listener.onAddCoin(redeemedPrize);

								if(!isFinishing())
									new AlertDialog.Builder(OfferWallContributionActivity.this)
									.setMessage(Language.show(R.string.alert_message_offer_contribution_redeem_success, new String[]{Integer.toString(redeemedPrize), GarlaviaSdk.getUnit(), String.valueOf(signContribution)}))
									.setTitle(Language.show(R.string.alert_title_congratulations))
									.setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which){
											// Refetching after confirmation switches the button to
											// its signed state and refreshes the totals and the
											// countdown.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													fetchContribution();
												}
											});
										}
									})
									.setCancelable(false)
									.show();
								
								progressDialog.dismiss();
							
							}else{

								progressDialog.dismiss();
								
								if(!isFinishing())
									new AlertDialog.Builder(OfferWallContributionActivity.this)
										.setMessage(Language.show(R.string.alert_message_connection_error))
										.setTitle(Language.show(R.string.alert_title_error))
										.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
										.setCancelable(false)
										.show();
							}
							
						} catch (Exception e) {
							progressDialog.dismiss();
							
							if(!isFinishing())
								new AlertDialog.Builder(OfferWallContributionActivity.this)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_error))
									.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
									.setCancelable(false)
									.show();
						}
					}

				});
			}
		});
		
		// The timer runs dayTimeLeft seconds in one-second ticks; when it ends, the day has rolled
		// over and the screen reloads from the server.
		countDownTimer = new CountDownTimer(dayTimeLeft * 1000, 1000){
		    
			@Override
		    public void onTick(long millisUntilFinished) {
				
				dayTimeLeft -= 1;
				updateTimeLeftTime();
		    }
			
		    @Override
		    public void onFinish() {
		    	fetchContribution();
		    }
		    
		}.start();
		
		// Fills the label right away instead of waiting for the timer's first tick.
		updateTimeLeftTime();
	}
	
	/**
	 * Splits dayTimeLeft into hours, minutes and seconds and drops a leading unit that is zero,
	 * e.g. 3725 gives 1 hour 2 minutes 5 seconds and 45 gives only 45 seconds.
	 */
	private void updateTimeLeftTime(){
		TextView myInfoTimeLeft = (TextView)findViewById(R.id.OfferWallContributionMyInfoTimeLeft);
		
		int left = dayTimeLeft;
		String timeFormat = "";
		
		if(left >= 3600){
			timeFormat += String.valueOf((int)(Math.floor(left / 3600))) + Language.show(R.string.unit_hour);
			left = left % 3600;
		}
		
		if(left >= 60){
			timeFormat += String.valueOf((int)(Math.floor(left / 60))) + Language.show(R.string.unit_mintue);
			left = left % 60;
		}
		
		timeFormat += String.valueOf(left) + Language.show(R.string.unit_second);
		
		myInfoTimeLeft.setText(Language.show(R.string.offer_contribution_time_left, new String[]{timeFormat}));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Data is reloaded every time the screen comes to the front, including the return from the
		// leaderboard.
		fetchContribution();
	}

	@Override
	public void onDestroy() {
		// Dismissing the dialog and stopping the timer here keeps them from firing against a
		// destroyed activity.
		super.onDestroy();
		
		if(progressDialog != null)
			progressDialog.dismiss();

		if(countDownTimer != null)
			countDownTimer.cancel();
	}
	
	/**
	 * The error alerts call this to clean up the dialog and timer before closing the screen.
	 */
	private void finishOfferWallContribution(){
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		if(countDownTimer != null)
			countDownTimer.cancel();
		
		finish();
	}
}
