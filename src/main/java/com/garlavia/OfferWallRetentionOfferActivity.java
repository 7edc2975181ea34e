/*
 * Shows one retention offer, chosen by the "retention_id" intent extra, and walks the user through
 * installing or opening the advertised app and then redeeming its coin prize. fetchOffer loads the
 * offer and its cooldown from the server, and buildOffer renders it with exactly one action
 * button. openAction launches the app and sets isDone, so the refetch in onResume then shows the
 * redeem button. redeemAction claims the prize, passes it to GarlaviaSdk.listener and closes the
 * screen. A countdown timer refetches the offer when the cooldown runs out, and isFetchingOffer
 * keeps requests from overlapping.
 */
package com.garlavia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallRetentionOfferActivity extends GarlaviaSdkBaseActivity {

	private SwipeRefreshLayout swipeLayout;
	private ProgressDialog progressDialog;
	private ScrollView scrollLayout;
	/**
	 * True while an "offerwall_retention_get" request is in flight; the response callback clears
	 * it.
	 */
	private boolean isFetchingOffer = false;
	private RetentionOffer offer;
	/**
	 * Cooldown copied from the last fetched offer; any value above zero makes buildOffer show the
	 * timer button instead of an action.
	 */
	private int retentionCD = 0;
	/**
	 * Only one timer at a time; buildOffer, finishOfferWallDetail and onDestroy each cancel the
	 * existing one.
	 */
	private CountDownTimer countDownTimer;
	private int retentionId = 0;

	/**
	 * Set once the offer's app has been launched from here, and cleared after a successful redeem;
	 * it picks the redeem button and the exact prize display.
	 */
	private boolean isDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without SDK initialisation the activity closes before inflating its layout, and the
		// return skips all setup below.
		if (GarlaviaSdk.isInit == false) {
			finish();
			return;
		}
		
		setContentView(R.layout.offer_wall_retention_offer);

		// Requires non-null extras; if the key is absent, Bundle.getInt yields 0, which is sent as
		// the id.
		retentionId = getIntent().getExtras().getInt("retention_id");


		TextView OfferWallHeadTitle = findViewById(R.id.OfferWallHeadTitle);
		OfferWallHeadTitle.setText(RetentionOffer.getTypeName());

		ImageView OfferWallHeadBack = findViewById(R.id.OfferWallHeadBack);
		OfferWallHeadBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		scrollLayout = findViewById(R.id.OfferWallRetentionOfferScrollLayout);
		// Kept hidden until buildOffer has filled it, so no empty offer is ever shown.
		scrollLayout.setVisibility(View.INVISIBLE);
		swipeLayout = findViewById(R.id.OfferWallRetentionOfferSwipeLayout);

		scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Pull-to-refresh is enabled only at the very top, so a downward drag inside
				// scrolled content scrolls rather than refetching.
				swipeLayout.setEnabled(scrollLayout.getScrollY() == 0);
			}
		});

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeLayout.setRefreshing(true);
				fetchOffer();
			}
		});

		fetchOffer();
	}

	private void fetchOffer() {
		// onCreate and onResume both call this on first start, so the second call returns here
		// while the first is still loading.
		if (isFetchingOffer) {
			return;
		}

		isFetchingOffer = true;

		final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishOfferWallDetail();
			}
		};

		try {
			JSONObject params = new JSONObject().put("retention_id", retentionId);

			// Dismisses any earlier loading dialog before showing a new one, so repeated fetches
			// don't stack dialogs; the new one can't be cancelled by the user.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_loading), true, false);
			new API().request("offerwall_retention_get", params, new APICallback() {
				@Override
				public void onFinished(Object... results) {
					// Loading state is reset before parsing, so it clears even when the response
					// turns out to be bad.
					progressDialog.dismiss();
					swipeLayout.setRefreshing(false);
					isFetchingOffer = false;
					JSONObject jsonObject = (JSONObject) results[0];

					try {
						boolean result = jsonObject.getBoolean("result");
						String resultCode = jsonObject.getString("resultCode");
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject retentionInfo = data.getJSONObject("retention_info");

						// The offer is accepted only when result is true and the type is exactly
						// "retention"; anything else shows a not-exists alert whose button closes
						// the screen.
						if (result && retentionInfo.getString("type").compareTo("retention") == 0) {
							offer = new RetentionOffer(retentionInfo);
							retentionCD = offer.getRetentionCD();
							// The response may arrive after the activity is gone, so views are
							// touched only while it still exists.
							if (!isDestroyed()) {
								buildOffer();
							}
						} else {
							if (!isFinishing()) {
								new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
										.setMessage(Language.show(R.string.alert_message_offer_not_exists))
										.setTitle(Language.show(R.string.alert_title_tips))
										.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
										.setCancelable(false)
										.show();
							}
						}

					} catch (JSONException e) {
						// A missing key or wrong type in the response lands here and shows a
						// connection-error alert that also closes the screen.
						e.printStackTrace();
						if (!isFinishing()) {
							new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_tips))
									.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
									.setCancelable(false)
									.show();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			if (!isFinishing()) {
				new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
						.setMessage(Language.show(R.string.alert_message_connection_error))
						.setTitle(Language.show(R.string.alert_title_tips))
						.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
						.setCancelable(false)
						.show();
			}
		}
	}

	private void buildOffer() {

		// Stops the previous countdown so that a refresh doesn't leave two timers updating the
		// same button.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		ImageView OfferWallRetentionOfferImage = findViewById(R.id.OfferWallRetentionOfferImage);
		TextView OfferWallRetentionOfferTitle = findViewById(R.id.OfferWallRetentionOfferTitle);
		TextView OfferWallRetentionOfferSubTitle1 = findViewById(R.id.OfferWallRetentionOfferSubTitle1);
		TextView OfferWallRetentionOfferSubTitle2 = findViewById(R.id.OfferWallRetentionOfferSubTitle2);
		TextView OfferWallRetentionOfferPrize = findViewById(R.id.OfferWallRetentionOfferPrize);
		Button OfferWallRetentionOfferCDButton = findViewById(R.id.OfferWallRetentionOfferCDButton);
		Button OfferWallRetentionOfferOpenButton = findViewById(R.id.OfferWallRetentionOfferOpenButton);
		Button OfferWallRetentionOfferRedeemButton = findViewById(R.id.OfferWallRetentionOfferRedeemButton);
		Button OfferWallRetentionOfferDownloadButton = findViewById(R.id.OfferWallRetentionOfferDownloadButton);
		TextView OfferWallRetentionOfferActionDescription = findViewById(R.id.OfferWallRetentionOfferActionDescription);
		TextView OfferWallRetentionOfferActionStep = findViewById(R.id.OfferWallRetentionOfferActionStep);
		TextView OfferWallRetentionOfferDescription = findViewById(R.id.OfferWallRetentionOfferDescription);

		OfferWallRetentionOfferCDButton.setVisibility(View.GONE);
		OfferWallRetentionOfferDownloadButton.setVisibility(View.GONE);
		OfferWallRetentionOfferOpenButton.setVisibility(View.GONE);
		OfferWallRetentionOfferRedeemButton.setVisibility(View.GONE);

		// Priority: an active cooldown wins, then a finished open (redeem), then open if the app
		// is installed, otherwise download.
		if (retentionCD > 0) {
			OfferWallRetentionOfferCDButton.setVisibility(View.VISIBLE);
			// Duration is the gap in seconds times 1000; with a next time of 1000 and a current
			// time of 940, it runs 60000 ms and ticks once a second.
			countDownTimer = new CountDownTimer((offer.getNextRetentionTime() - Util.getCurrentTimeStamp()) * 1000L, 1000) {
				@Override
				public void onTick(long timeleft) {
					Button btn = findViewById(R.id.OfferWallRetentionOfferCDButton);
					// Long division already truncates; 3725400 ms gives 3725 s, which becomes 1
					// hour, then 125 s gives 2 minutes, leaving 5 seconds.
					int leftTime = Math.round((timeleft / 1000));
					String leftTimeText = "";

					if (leftTime >= 3600) {
						// h
						leftTimeText += (int) Math.floor(leftTime / 3600) + Language.show(R.string.unit_hour);
						leftTime %= 3600;
					}

					if (leftTime >= 60) {
						// m
						leftTimeText += (int) Math.floor(leftTime / 60) + Language.show(R.string.unit_mintue);
						leftTime %= 60;
					}

					leftTimeText += leftTime + Language.show(R.string.unit_second);

					btn.setText(leftTimeText);
				}

				@Override
				public void onFinish() {
					// When the cooldown ends, the offer is fetched again so the server decides the
					// next state.
					fetchOffer();
				}
			}.start();

		} else if (isDone) {
			OfferWallRetentionOfferRedeemButton.setVisibility(View.VISIBLE);
		} else {
			if (Util.isAppInstalled(this, offer.getPackageName())) {
				OfferWallRetentionOfferOpenButton.setVisibility(View.VISIBLE);
			} else {
				OfferWallRetentionOfferDownloadButton.setVisibility(View.VISIBLE);
			}
		}

		Picasso.get().load(offer.getImageUrl()).into(OfferWallRetentionOfferImage);

		OfferWallRetentionOfferTitle.setText(offer.getTitle());
		OfferWallRetentionOfferSubTitle1.setText(offer.getSubTitle1());
		OfferWallRetentionOfferSubTitle2.setText(offer.getSubTitle2());

		// After the app has been opened, the abbreviated prize amount and the SDK unit are shown;
		// before that, the offer's prize tag is shown.
		if (isDone) {
			OfferWallRetentionOfferPrize.setText(Util.coinAbbreviation(offer.getPrize()) + " " + GarlaviaSdk.getUnit());
			OfferWallRetentionOfferPrize.setVisibility(View.VISIBLE);
		} else {
			OfferWallRetentionOfferPrize.setText(offer.getPrizeTag());
			OfferWallRetentionOfferPrize.setVisibility(View.VISIBLE);
		}

		if (offer.highlight) {
			OfferWallRetentionOfferPrize.setTextColor(Color.RED);
		} else {
			OfferWallRetentionOfferPrize.setTextColor(Color.BLACK);
		}

		// Listeners are set on every build and replace earlier ones, so clicks always use the
		// current offer.
		OfferWallRetentionOfferDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openAppStore(OfferWallRetentionOfferActivity.this, offer.getPackageName());
			}
		});

		OfferWallRetentionOfferOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAction();
			}
		});

		OfferWallRetentionOfferRedeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redeemAction();
			}
		});

		OfferWallRetentionOfferActionDescription.setText(Language.show(R.string.offer_retention_action_description));
		OfferWallRetentionOfferActionStep.setText(offer.getActionStep());
		OfferWallRetentionOfferDescription.setText(offer.getDescription());

		// Reveals the content only after every view above has been filled.
		scrollLayout.setVisibility(View.VISIBLE);
	}

	private void redeemAction() {

		// On a redeem failure, confirming the alert refetches the offer instead of closing the
		// screen.
		final DialogInterface.OnClickListener errorAlertClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchOffer();
			}
		};

		try {
			JSONObject params = new JSONObject().put("retention_id", retentionId);

			// Assigned to the shared field so that finishOfferWallDetail and onDestroy can also
			// dismiss this dialog.
			progressDialog = ProgressDialog.show(this, "", Language.show(R.string.dialog_message_processing), true, false);
			new API().request("offerwall_retention_redeem", params, new APICallback() {
				@Override
				public void onFinished(Object... results) {
					JSONObject jsonObject = (JSONObject) results[0];

					try {
						boolean result = jsonObject.getBoolean("result");
						String resultCode = jsonObject.getString("resultCode");
						JSONObject data = jsonObject.getJSONObject("data");

						if (result) {
							int prize = data.getInt("prize");
							// Coins are credited through the SDK listener before the check on
							// isFinishing, so the credit still happens if the screen is closing.
							GarlaviaSdk.listener.onAddCoin(prize);

							if (!isFinishing()) {
								progressDialog.dismiss();
								new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
										.setMessage(Language.show(R.string.alert_message_retention_complete, new String[]{Integer.toString(prize), GarlaviaSdk.getUnit()}))
										.setTitle(Language.show(R.string.alert_title_congratulations))
										.setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Confirming the success alert resets isDone and
												// closes the screen.
												isDone = false;
												finishOfferWallDetail();
											}
										})
										.setCancelable(false)
										.show();
							}

						} else {
							if (!isFinishing()) {
								progressDialog.dismiss();
								new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
										.setMessage(Language.show(R.string.alert_message_connection_error))
										.setTitle(Language.show(R.string.alert_title_tips))
										.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
										.setCancelable(false)
										.show();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (!isFinishing()) {
							progressDialog.dismiss();
							new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_tips))
									.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
									.setCancelable(false)
									.show();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			if (!isFinishing()) {
				progressDialog.dismiss();
				new AlertDialog.Builder(OfferWallRetentionOfferActivity.this)
						.setMessage(Language.show(R.string.alert_message_connection_error))
						.setTitle(Language.show(R.string.alert_title_tips))
						.setPositiveButton(Language.show(R.string.btn_confirm), errorAlertClickListener)
						.setCancelable(false)
						.show();
			}
		}
	}

	private void openAction() {

		Intent intent = null;

		// Prefers the offer's URL, limited to the offer's package; an empty URL skips this step.
		if (!offer.getUrl().equals("")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl()));
			intent.setPackage(offer.getPackageName());
		}

		// If the deep link can't be resolved or wasn't built, it falls back to the package's
		// launch intent.
		if(!Util.isIntentAvailable(this, intent)) {
			intent = getPackageManager().getLaunchIntentForPackage(offer.getPackageName());
		}

		// When neither intent can be resolved, the screen closes without launching anything.
		if(!Util.isIntentAvailable(this, intent)) {
			finishOfferWallDetail();
			return;
		}

		startActivity(intent);
		// Set after launching, so that on return onResume refetches and buildOffer shows the
		// redeem button, unless a cooldown is active.
		isDone = true;
	}

	/**
	 * Dismisses the dialog and stops the timer before finishing, so neither fires against a closed
	 * screen.
	 */
	private void finishOfferWallDetail() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every return, which is how an opened app's progress and cooldown get picked
		// up.
		fetchOffer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Cancelling here keeps the timer's onFinish from starting a fetch after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void updateTimeLeftTime() {

	}
}
