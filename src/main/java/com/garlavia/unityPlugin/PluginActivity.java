/*
 * Acts as the game's main Android activity and as a static bridge that Unity script calls into.
 * Most static methods post work to the UI thread with runOnUiThread, call the SDK, and report back
 * through UnityPlayer.UnitySendMessage to a named game object and method, often joining list items
 * with the "<sp>" separator. The start, resume, pause and stop overrides forward each event to the
 * SDK. The static _instance, set in onCreate, holds state shared across calls: the chosen
 * language, the interstitial ad, and the Google Plus client. It also holds the game object and
 * callback names that the login and query calls store and the connection and result callbacks
 * later read, so Google Plus queries depend on LoginGooglePlus having built the client first.
 */
package com.garlavia.unityPlugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People.LoadPeopleResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.garlavia.AlertMessage;
import com.garlavia.GetFriendListCallback;
import com.garlavia.GetItemsDetailCallback;
import com.garlavia.GetSubscriptionItemsStatusCallback;
import com.garlavia.GoogleBillingItem;
import com.garlavia.GoogleBillingSubscriptionItemStatus;
import com.garlavia.GoogleUser;
import com.garlavia.LoginCallback;
import com.garlavia.PurchaseCallback;
import com.garlavia.SubscribeCallback;
import com.garlavia.GarlaviaSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/*
 * This is your main Unity activity 
 * that the application is using.
 */
public class PluginActivity extends UnityPlayerActivity implements GoogleApiClient.ConnectionCallbacks, 
																	GoogleApiClient.OnConnectionFailedListener,
																	ResultCallback<LoadPeopleResult>{
	
	/**
	 * Controls console printing in PrintLog only; the SDK log written by AddLog receives every
	 * message regardless of this flag.
	 */
	public static boolean 	DEBUG_LOG = true;
	/**
	 * Mirrors the last value passed to SetRemoteDebug.
	 */
	public static boolean 	DEBUG_REMOTE_LOG = false;
	
	/**
	 * Null until onCreate runs; static methods that reach instance fields through Instance() need
	 * the activity to have been created first.
	 */
	private static PluginActivity _instance = null;
	/**
	 * Holds LANGUAGE_ZH_TW or LANGUAGE_EN_US and is mapped to "zh" or "en" wherever it is handed
	 * to the SDK.
	 */
	int language;
	static PluginActivity Instance(){ return _instance; }
	
	//Interstitial
	InterstitialAd interstitial = null;

	//google plus login
	private GoogleApiClient googleApiClient = null;
	/**
	 * Request code given to startResolutionForResult in onConnectionFailed and matched in
	 * onActivityResult to pick out the Play services resolution result from other activity
	 * results.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Unity target for login outcomes; written by LoginGooglePlus and read later by onConnected,
	 * onConnectionSuspended, onConnectionFailed and onActivityResult, because those results arrive
	 * asynchronously.
	 */
	private String gameObjectName;
	private String callbackOnLoginSuccess;
	private String callbackOnLoginFailed;
	/**
	 * Unity target for people query results, kept apart from the login target; a new query
	 * overwrites it, so onResult reports to whichever query was started last.
	 */
	private String queryGameObjectName;
	private String callbackOnQueryEnd;
	
	/**
	 * Default id used by the short ScheduleNotification overload, so every call through that
	 * overload shares one request code.
	 */
	private final static int ALARM_NOTIFICATION_ID = 1000;
	/**
	 * Internal language codes; onCreate starts with LANGUAGE_ZH_TW, so Chinese is used until
	 * SetUsingLanguage picks English.
	 */
	private final static int LANGUAGE_EN_US = 1;
	private final static int LANGUAGE_ZH_TW = 0;


	/**
	 * Last alert fetched by either GetLobbyPopupMessage or GetInGameAlertMessage, or null when the
	 * SDK returned none; ConfirmLobbyPopupMessage fires the callback of whichever was fetched most
	 * recently.
	 */
	private static AlertMessage alertMessageStamp;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            // Loads and initialises the AsyncTask class on the thread running onCreate, before any
            // other thread first touches it; any failure is swallowed so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
            // ignored
        }

		// Publishes this activity for the static methods; a newly created activity replaces the
		// previous reference.
		_instance = this;
		language = LANGUAGE_ZH_TW;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		GarlaviaSdk.onResume(this);
		GarlaviaSdk.onActivityResume(this);
		
		// Immersive sticky flags exist only from KitKat on, and they are reapplied on each resume
		// so fullscreen returns when the user comes back to the activity.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			        View.SYSTEM_UI_FLAG_FULLSCREEN |
			        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			findViewById(android.R.id.content).setSystemUiVisibility(uiOptions); 
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		GarlaviaSdk.onStart(this);
		GarlaviaSdk.onActivityStart(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		GarlaviaSdk.onPause(this);
		GarlaviaSdk.onActivityPause(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		GarlaviaSdk.onStop(this);
		GarlaviaSdk.onActivityStop(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The SDK may hand back an adjusted configuration, and that is what the base activity
		// receives.
		super.onConfigurationChanged(GarlaviaSdk.getNewConfiguration(this, newConfig));
	}
	
	/**
	 * Sets both the local console flag and the SDK's own debug mode in one call.
	 */
	public static void SetDebug(boolean isDebug){
		DEBUG_LOG = isDebug;
		GarlaviaSdk.setDebugMode(isDebug);
	}

    public static void sayhi (String thehi)
    {
        System.out.println(thehi);
    }

	public static void SetRemoteDebug(boolean isRemoteDebug){
		DEBUG_REMOTE_LOG = isRemoteDebug;
		if(isRemoteDebug){
			GarlaviaSdk.startRemoteLogging(UnityPlayer.currentActivity);
		}else{
			GarlaviaSdk.stopRemoteLogging(UnityPlayer.currentActivity);
		}
	}
	
	/**
	 * PrintLog always forwards the message to AddLog under the tag "SystemPlugin"; DEBUG_LOG
	 * decides only whether it is also printed.
	 */
	static void PrintLog(String str){
		if(DEBUG_LOG)
			System.out.println(str);
		AddLog("SystemPlugin", str);
	}
	
	public static void SetUsingLanguage(String lang){
		// An unknown code leaves language unchanged but is logged, and the runnable below still
		// re-sends the current language to the SDK.
		if(lang.equals("zh_tw"))
			Instance().language = LANGUAGE_ZH_TW;
		else if(lang.equals("en_us"))
			Instance().language = LANGUAGE_EN_US;
		else
			PrintLog("[Plugin] SetUsingLanguage " + lang + " is not support language!");
		
		// The runnable reads language on the UI thread after the assignment above, so the SDK gets
		// the value just chosen.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run(){
				GarlaviaSdk.setLang(UnityPlayer.currentActivity, (Instance().language == LANGUAGE_ZH_TW) ? "zh" : "en");
			}
		});
	}
	
	public static String GetVersionName(){
		// Returns an empty string both when versionName is null and when the package lookup
		// throws.
		String ret = "";
		PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
		
		try{
			PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(),0);
			ret = (info.versionName == null) ? "" : info.versionName;
		}catch(Exception e){
			PrintLog("[Plugin] GetVersionName Exception = " + e);
		}
		
		return ret;
	}
	
	public static int GetVersionCode(){
		// Returns 0 when the package lookup throws.
		int ret = 0;
		PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
		
		try {
			PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			ret = info.versionCode;
		} catch (Exception e) {
			PrintLog("[Plugin] GetVersionCode Exception = " + e);
		}
		
		return ret;
	}
	
	public static String GetPackageName(){
		return UnityPlayer.currentActivity.getPackageName();
	}
	
	public static String GetAppName(){
		// loadLabel gives the label shown by the launcher as a CharSequence, converted here to a
		// String for Unity.
		return UnityPlayer.currentActivity.getApplicationInfo().loadLabel(UnityPlayer.currentActivity.getPackageManager()).toString();
	}
	
	public static String GetIMEI(){
		return GarlaviaSdk.getDeviceId(UnityPlayer.currentActivity);
	}
	
	public static boolean IsAppInstalled(String packageName)
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
	    boolean app_installed = false;
	    try
	    {
	        // getPackageInfo throws NameNotFoundException when the package is not installed, which
	        // is the only path to false.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	/**
	 * All calls through this overload share the ALARM_NOTIFICATION_ID request code.
	 */
	public static void ScheduleNotification(int iconID, String title, String subject, long duration){
		ScheduleNotification(ALARM_NOTIFICATION_ID, iconID, title, subject, duration);
	}

	public static void ScheduleNotification(int notifyID, int iconID, String title, String subject, long duration){
		
		PrintLog("[Plugin] ScheduleNotification notifyID = "+notifyID+" iconID = "+iconID+" title = "+title+" subject = "+subject+" duration = "+duration);
		
		// The broadcast goes to TimeAlarmReceiver, carrying the notification id, icon, title and
		// subject as extras under these four keys.
		Intent intent = new Intent(Instance(), TimeAlarmReceiver.class);
		Bundle extras = new Bundle();
		
		extras.putInt("notifyID", notifyID);
		extras.putInt("iconID", iconID);
		extras.putCharSequence("title", title);
		extras.putCharSequence("subject", subject);
		intent.putExtras(extras);
		// notifyID doubles as the PendingIntent request code, so different ids give separate
		// PendingIntents; FLAG_IMMUTABLE meets the explicit mutability rule for apps targeting
		// Android 12 and later, and FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Instance(), notifyID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager)Instance().getSystemService(Context.ALARM_SERVICE);
		// duration is in seconds: 3600 becomes 3,600,000 ms, one hour of wall-clock time from now;
		// RTC_WAKEUP wakes the device, and from KitKat on set() may deliver inexactly.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration*1000, pendingIntent);
		
		PrintLog("[Plugin] AlarmManager set end");
	}
	
	public static void ToastMessage(final String message, final boolean isTimeLengthLong){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// isTimeLengthLong picks LENGTH_LONG over LENGTH_SHORT.
				Toast.makeText(UnityPlayer.currentActivity, message, (isTimeLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
			}
		});
	}
	
	public static void SetUID(final String uid){
		PrintLog("[Plugin] SetUID = " + uid);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.setUid(UnityPlayer.currentActivity, uid);
			}
		});
	}
	
	/**
	 * The listener is built from listenerObjName and callbackName_1, and the SDK gets the language
	 * current when the runnable runs, so SetUsingLanguage must be called first to start in
	 * English.
	 */
	public static void InitOfferWall(final String appKey, final String hashKey, final String listenerObjName, final String callbackName_1, final String callbackName_2){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] InitOfferWall");
				GarlaviaSdk.init(UnityPlayer.currentActivity, appKey, hashKey, (Instance().language == LANGUAGE_ZH_TW) ? "zh" : "en", new ExOfferwallListener(listenerObjName, callbackName_1));
			}
		});
	}
	
	public static void ShowOfferWall(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] ShowOfferWall");
				GarlaviaSdk.showOfferWall(UnityPlayer.currentActivity);
			}
		});
	}

	// Use this Call To Set the Offerwall Status in Unity, so we will Callback in the Game.
	public static void SetOfferWallListener(final String listenerObjName,  final String callbackNameOnCreate, final String callbackNameOnResume, final String callbackNameOnPause, final String callbackNameOnStop){
		// Replaces the SDK listener with one that reports to listenerObjName through
		// callbackNameOnCreate.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] SetOfferWallListener");
					GarlaviaSdk.setGarlaviaSdkListener(UnityPlayer.currentActivity, new ExOfferwallListener(listenerObjName, callbackNameOnCreate));
			}
		});
	}

	public static void ShowAd(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] ShowAd");
				GarlaviaSdk.showAd(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * Runs the String overload on the UI thread and sends its result to Unity, which therefore
	 * always gets a string, empty when there is no message.
	 */
	public static void GetLobbyPopupMessage(final String listenerObjName,  final String callbackName, final boolean hasPlayed){		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage(listenerObjName, callbackName, GetLobbyPopupMessage(hasPlayed));

			}
		});
	}
	
	/**
	 * Builds "message<sp>positive<sp>negative<sp>type", with a null type shown as empty; for
	 * message "Hi", buttons "OK" and "Later" and no type the result is "Hi<sp>OK<sp>Later<sp>". It
	 * also stores the alert for ConfirmLobbyPopupMessage.
	 */
	public static String GetLobbyPopupMessage(boolean hasPlayed){
		alertMessageStamp = GarlaviaSdk.getLobbyAlertMessage(UnityPlayer.currentActivity, hasPlayed);
		String message;
		if(alertMessageStamp == null){
			message = "";
		}
		else{
			String type = "";
			if(alertMessageStamp.getType() != null){
				type = alertMessageStamp.getType();
			}
			message = alertMessageStamp.getMessage() + "<sp>" + alertMessageStamp.getPositiveButtonText() + "<sp>"
				+ alertMessageStamp.getNegativeButtonText() + "<sp>" + type;
		}
		PrintLog("[Plugin] GetLobbyPopupMessage = " + message);
		return message;
	}
	
	public static void GetInGameAlertMessage(final String listenerObjName,  final String callbackName){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage(listenerObjName, callbackName, GetInGameAlertMessage());

			}
		});
	}
	
	public static String GetInGameAlertMessage(){
		String message;
		alertMessageStamp = GarlaviaSdk.getInGameAlertMessage(UnityPlayer.currentActivity);
		if(alertMessageStamp == null){
			message = "";
		}
		else{
			// The in-game form carries only two fields, message and positive button text, so Unity
			// must split it differently from the lobby form.
			message = alertMessageStamp.getMessage() + "<sp>" + alertMessageStamp.getPositiveButtonText();
		}
		PrintLog("[Plugin] GetInGameAlertMessage = " + message);
		return message;
	}
	
	public static void ConfirmLobbyPopupMessage(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] ConfirmLobbyPopupMessage");
				// Fires the callback of whichever alert was fetched last, lobby or in-game, and
				// does nothing when that fetch returned null.
				if(alertMessageStamp != null)
						alertMessageStamp.getCallback().onFinished();
			}
		});
	}
	
	public static int GetOfferCount(){
		// Runs synchronously on the caller's thread, unlike most bridge methods.
		int count = GarlaviaSdk.getOfferCount(UnityPlayer.currentActivity);
		PrintLog("[Plugin] GetOfferCount = " + count);
		return count;
	}
	
	public static void IABPurchase(final String listenerObjName, final String callbackName, final String productId){
		PrintLog("[Plugin] IABPurchase productId = " + productId);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Boolean.TRUE.equals treats a null result as failure, so Unity gets productId
				// only on a true result and an empty string otherwise.
				GarlaviaSdk.purchaseWithGoogleBilling(UnityPlayer.currentActivity, productId, "", new PurchaseCallback() {
					public void onPurchase(Boolean result, String orderId, String purchasedId) {
						boolean isSuccess = Boolean.TRUE.equals(result);
						PrintLog("[Plugin] onFinished = " + isSuccess);
						UnityPlayer.UnitySendMessage(listenerObjName, callbackName, isSuccess ? productId : "");
					}
				});
			}
		});
	}
	
	public static void QueryIAB(final String listenerObjName, final String callbackName, final String[] inventory){
		PrintLog("[Plugin] QueryIAB inventory = " + inventory);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The array is copied into a mutable ArrayList, the list type the SDK method
				// takes.
				GarlaviaSdk.getItemsDetailWithGoogleBilling(UnityPlayer.currentActivity, new ArrayList<String>(Arrays.asList(inventory)), new GetItemsDetailCallback() {
					public void onGetItemsDetail(ArrayList<GoogleBillingItem> items) {
						ArrayList<String> ids = new ArrayList<String>();
						// A null items list gives an empty string; items A and B give "A<sp>B".
						for (int i = 0; items != null && i < items.size(); i++)
							ids.add(items.get(i).getProductId());
						String unPurchase = TextUtils.join("<sp>", ids);
						PrintLog("[Plugin] onFinished = " + unPurchase);
						UnityPlayer.UnitySendMessage(listenerObjName, callbackName, unPurchase);
					}
				});
			}
		});
	}
	
	public static void Subscribe(final String listenerObjName, final String callbackName, final String productID){
		PrintLog("[Plugin] Subscribe = ProductID = " + productID);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.subscribeWithGoogleBilling(UnityPlayer.currentActivity, productID, new SubscribeCallback() {

					public void onSubscribe(Boolean result, Integer secondsToExpiration, String orderId, String productID) {
						PrintLog("[Plugin] Subscribe productID = " + productID);
						// productID here is the callback's parameter, which shadows the method's
						// argument, so Unity receives the id the SDK reports.
						UnityPlayer.UnitySendMessage(listenerObjName, callbackName, Boolean.TRUE.equals(result) ? productID : "");
					}
				});
			}
		});
	}
	
	public static void QuerySubscriptionStatus(final String listenerObjName, final String callbackName,  String[] items){		
		final ArrayList<String> itemList = new ArrayList<String>();
		
		// The array is copied into a final list before posting, so the runnable and callback see
		// exactly the items passed in.
		for(int i = 0 ; i < items.length; i++)
			itemList.add(items[i]);
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.getSubscriptionItemsStatusWithGoogleBilling(UnityPlayer.currentActivity, itemList, new GetSubscriptionItemsStatusCallback() {
					public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> statusList) {
						ArrayList<String> ids = new ArrayList<String>();
						// Collects only products whose status is not active and skips null
						// entries; asking for a and b where only b is inactive gives "b".
						for (int i = 0; statusList != null && i < statusList.size(); i++)
							if (statusList.get(i) != null && !statusList.get(i).isActive())
								ids.add(statusList.get(i).getProductId());
						// When statusList is null, every requested item is reported, so Unity
						// treats all of them as not subscribed.
						String notSubscribed = TextUtils.join("<sp>", statusList == null ? itemList : ids);
						PrintLog("[Plugin] Subscribe notSubscribed = " + notSubscribed);
						UnityPlayer.UnitySendMessage(listenerObjName, callbackName, notSubscribed);
					}
				});
			}
		});
	}
	
	public static void RegisterNotification(final String id, final String icon, final String title, final String message, final int delay, final int repeatInterval){
		PrintLog("[Plugin] RegisterNotification = ID = " + id + " Icon Name = " + icon + " Title = " + title + " Message = " + message
				+ " Delay = " + delay + " RepeatInterval = " + repeatInterval);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// delay and repeatInterval are passed through unchanged; their units are whatever
				// the SDK expects.
				GarlaviaSdk.addNotificationTask(UnityPlayer.currentActivity, id, icon, title, message, delay, repeatInterval);
			}
		});
	}
	
	public static void CancelNotification(final String id){
		PrintLog("[Plugin] CancelNotification = ID = " + id);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.removeNotificationTask(UnityPlayer.currentActivity, id);
			}
		});
	}
	
	public static void Support(final String name, final String coin, final String gem){
		PrintLog("[Plugin] Support = Name = " + name + " Coin = " + coin + " Gem = " + gem);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The SDK receives the three values under the keys "name", "coin" and "gem".
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("name", name);
				data.put("coin", coin);
				data.put("gem", gem);
				GarlaviaSdk.contactCS(UnityPlayer.currentActivity, data);
			}
		});
	}
	
	public static void Share(final String title, final String message, final String imgURL){
		PrintLog("Share = Title = " + title + " Message = " + message + " Image URL = " + imgURL);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.shareMessage(UnityPlayer.currentActivity, title, message, imgURL, null);
			}
		});
	}

	/**
	 * Set only by CurrencyUpdate and WinRateUpdate; Double.parseDouble throws
	 * NumberFormatException for text that is not a number, and the exception propagates back to
	 * the caller.
	 */
	static double currency, winRate;
	public static void CurrencyUpdate(final String currency){
		PrintLog("[Plugin] CurrencyUpDate = Currency = " + currency);
		PluginActivity.currency = Double.parseDouble(currency);
	}
	
	public static void WinRateUpdate(final String winRate){
		PrintLog("[Plugin] WinRateDate = Win Rate = " + winRate);
		PluginActivity.winRate = Double.parseDouble(winRate);
	}

	public static void ReportCrash(String condition, String stackTrace){
		PrintLog("[Plugin] Crash Report: Condition = " + condition + " StackTrace = " + stackTrace);
		// Tags the report with "Unity" as its source alongside the condition and stack trace.
		GarlaviaSdk.reportCrash(condition, stackTrace, "Unity");
	}
	
	public static void AddLog(String tag, String message){
		GarlaviaSdk.addLog(tag, message);
	}

	public static void LoadInterstitialAd(final String publisherID, final String gameObjectName,
										  final String callbackOnLoaded, final String callbackOnFailedToLoad, final String callbackOnClosed) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {
				PrintLog("[Plugin] LoadInterstitialAd");

				// Each call creates a new InterstitialAd and replaces the previous one, so
				// DisplayInterstitial shows the most recent load; the listener sends "nothing"
				// because UnitySendMessage needs a string payload.
				Instance().interstitial = new InterstitialAd(UnityPlayer.currentActivity);
				Instance().interstitial.setAdUnitId(publisherID);
				AdRequest adRequest = new AdRequest.Builder().build();
				Instance().interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						PrintLog("[Plugin] Ad Loaded Success!");
						UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoaded, "nothing");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						PrintLog("[Plugin] Ad Loaded Failed! Error = " + errorCode);
						UnityPlayer.UnitySendMessage(gameObjectName, callbackOnFailedToLoad, "nothing");
					}

					@Override
					public void onAdClosed() {
						PrintLog("[Plugin] Ad onAdClosed");
						UnityPlayer.UnitySendMessage(gameObjectName, callbackOnClosed, "nothing");
					}
				});
				// The listener is attached before loadAd so the loaded and failed events reach
				// Unity.
				Instance().interstitial.loadAd(adRequest);
			}
		});
	}
	
	public static void DisplayInterstitial(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				// Does nothing if no ad was ever requested or it has not finished loading, so the
				// caller should wait for the loaded callback.
				if(Instance().interstitial != null && Instance().interstitial.isLoaded()){
					Instance().interstitial.show();
				}
			}
		});
	}

	public static void LoginGPGS(final String gameObjectName, final String onLoginSuccess, final String onLoginFailed) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PrintLog("[Plugin] LoginGPGS");
				GarlaviaSdk.loginGoogleGame(UnityPlayer.currentActivity, new LoginCallback() {
					// The flag lets Unity receive only one login outcome per LoginGPGS call, even
					// if the SDK invokes the callback more than once.
					private boolean isAlreadyCallback = false;
					public void onLogin(boolean isSuccess, String account, String name, String imgUrl, String extra) {
						if (isAlreadyCallback)
							return;
						isAlreadyCallback = true;
						PrintLog("[Plugin] onFinished success = " + isSuccess);
						String callback = isSuccess ? onLoginSuccess : onLoginFailed;
						UnityPlayer.UnitySendMessage(gameObjectName, callback, "nothing");
					}
				});
			}
		});
	}
	
	public static void LogoutGPGS(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GarlaviaSdk.logoutGoogleGame(UnityPlayer.currentActivity);
			}
		});
	}
	
	public static boolean IsLoginGPGS(){
		// Runs synchronously on the caller's thread.
		return GarlaviaSdk.isGoogleGameConnected(UnityPlayer.currentActivity);
	}
	
	public static void GPGSReportProgress(final String achivementID){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				GarlaviaSdk.unlockGoogleGameAchievement(UnityPlayer.currentActivity, achivementID);
			}
		});
	}
	
	public static void GPGSReportScore(final String leaderboardID, final double score){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				GarlaviaSdk.submitScoreToGoogleGame(UnityPlayer.currentActivity, leaderboardID, score);
			}
		});
	}
	
	public static void QueryGPGSFriends(final String gameObjectName, final String callback) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// When not connected nothing is sent to Unity, so the caller gets no callback at
				// all.
				if(GarlaviaSdk.isGoogleGameConnected(UnityPlayer.currentActivity)) {
					PrintLog("[Plugin] QueryGPGSFriends");
					GarlaviaSdk.getGoogleGameFriendList(UnityPlayer.currentActivity, new GetFriendListCallback() {

						public void onGetFriendList(ArrayList<GoogleUser> googleFriends) {
							ArrayList<String> friends = new ArrayList<String>();
							for (int i = 0; googleFriends != null && i < googleFriends.size(); ++i)
								friends.add(googleFriends.get(i).getId() + "," + googleFriends.get(i).getName() + "," + googleFriends.get(i).getImageUrl());
							PrintLog("[Plugin] QueryGPGSFriends called onFinished");
							StringBuilder buffer = new StringBuilder();
							for(int i = 0; i < friends.size(); ++i) {
								buffer.append(friends.get(i));
								if (i + 1 < friends.size()) {
									buffer.append("<sp>");
								}
							}
							PrintLog("[Plugin] SendMessage friends: " + buffer.toString());
							UnityPlayer.UnitySendMessage(gameObjectName, callback, buffer.toString());
						}
					});
				}
			}
		});
	}


	public static void LoginGooglePlus(final String gameObjectName, final String onLoginSuccess, final String onLoginFailed) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The client is built once and reused, with this activity as both connection and
				// failure listener, so the results land in onConnected and onConnectionFailed
				// below.
				if(Instance().googleApiClient == null) {
					Instance().googleApiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity, Instance(), Instance())
							.addApi(Plus.API)
							.addScope(Plus.SCOPE_PLUS_LOGIN)
							.build();
				}

				// The callback names are kept on the instance because the outcome arrives later
				// through the listener methods, not through this call.
				Instance().gameObjectName = gameObjectName;
				Instance().callbackOnLoginSuccess = onLoginSuccess;
				Instance().callbackOnLoginFailed = onLoginFailed;
				
				Instance().googleApiClient.connect();
			}
		});
		
	}
	
	public static void LogoutGooglePlus() {
		// Runs on the caller's thread, unlike LoginGooglePlus; with no client this is a no-op.
		if(Instance().googleApiClient != null) {
			Instance().googleApiClient.disconnect();
		}
	}
	
	public static boolean IsLoginGooglePlus() {
		if((Instance().googleApiClient != null) && (Instance().googleApiClient.isConnected())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String GetGooglePlusID() {
		String userID = null;
		
		if(Instance().googleApiClient != null) {
			// A null person is logged and null is returned to Unity; the same pattern repeats in
			// the two getters below.
			Person currentUser = Plus.PeopleApi.getCurrentPerson(Instance().googleApiClient);
			if (currentUser == null) {
			    PrintLog("[Plugin] GetGooglePlusID(): currentUser is null");
			} else {
				userID = currentUser.getId();
			}
		}
		
		return userID;
	}
	
	public static String GetGooglePlusDisplayName() {
		String name = null;
		
		if(Instance().googleApiClient != null) {
			Person currentUser = Plus.PeopleApi.getCurrentPerson(Instance().googleApiClient);
			if (currentUser == null) {
			    PrintLog("[Plugin] GetGooglePlusDisplayName(): currentUser is null");
			} else {
				name = currentUser.getDisplayName();
			}
		}
		
		return name;
	}
	
	public static String GetGooglePlusImageUrl() {
		String url = null;
		
		if(Instance().googleApiClient != null) {
			Person currentUser = Plus.PeopleApi.getCurrentPerson(Instance().googleApiClient);
			if (currentUser == null) {
			    PrintLog("[Plugin] GetGooglePlusImageUrl(): currentUser is null");
			} else {
				url = currentUser.getImage().getUrl();
			}
		}
		
		return url;
	}
	
	public static void QueryGooglePlusFriends(final String gameObjectName, final String onQueryEnd) {
		PrintLog("[Plugin] QueryGooglePlusFriends");
		// Stored before the request so onResult knows where to send the list.
		Instance().queryGameObjectName = gameObjectName;
		Instance().callbackOnQueryEnd = onQueryEnd;
		//callbackOnLoginFailed not used in this case

		if(Instance().googleApiClient == null) {
			PrintLog("[Plugin] googleApiClient == null");
			UnityPlayer.UnitySendMessage(gameObjectName, onQueryEnd, "");
		} else {
			try{
				// A null page token asks for the first page of visible people.
				PendingResult<LoadPeopleResult> result = Plus.PeopleApi.loadVisible(Instance().googleApiClient, null);
				result.setResultCallback(null);
				// Any earlier callback is cleared before attaching this activity with a 5-second
				// timeout; if no result comes in time, onResult gets a non-success status and
				// sends an empty list.
				result.setResultCallback(Instance(), 5, TimeUnit.SECONDS);
			}catch(Exception e){
				PrintLog("[Plugin] Query Exception = " + e);
				UnityPlayer.UnitySendMessage(gameObjectName, onQueryEnd, "");
			}
		}
	}
	
	public static void QueryGooglePlusGuests(String[] ids, final String gameObjectName, final String onQueryEnd) {
		PrintLog("[Plugin] QueryGooglePlusGuests");
		Instance().queryGameObjectName = gameObjectName;
		Instance().callbackOnQueryEnd = onQueryEnd;
		//callbackOnLoginFailed not used in this case

		if (Instance().googleApiClient == null) {
			PrintLog("[Plugin] googleApiClient == null");
			UnityPlayer.UnitySendMessage(gameObjectName, onQueryEnd, "");
		} else {
			try{
				// keep only 21-digit numeric ids
				ArrayList<String> filter = new ArrayList<String>();
				// Nulls are skipped and ids are trimmed first, so " " plus 21 digits is kept while
				// a 20-digit id is dropped.
				for(int i = 0 ; i < ids.length; ++i) {
					if( ids[i] != null) {
						String guest = ids[i].trim();
						if( (guest.length() == 21) && (isNumeric(guest)) ) {
							filter.add(guest);
						}
					}
				}

				if (DEBUG_LOG) {
					PrintLog("[Plugin] filter list:");
					for(int i = 0 ; i < filter.size(); ++i)
						PrintLog("[Plugin] filter[" + i + "] = " + filter.get(i));
				}

				// Unlike the friends query, this one sets no timeout on the result callback.
				PendingResult<LoadPeopleResult> result = Plus.PeopleApi.load(Instance().googleApiClient, filter);
				result.setResultCallback(null);
				result.setResultCallback(Instance());
			}catch(Exception e){
				PrintLog("[Plugin] Query Exception = " + e);
				UnityPlayer.UnitySendMessage(gameObjectName, onQueryEnd, "");
			}
		}
	}

	/**
	 * True exactly when Double.parseDouble accepts the text: "123" is true and "12a" is false.
	 */
	private static boolean isNumeric(String str)
	{
		boolean result = false;
		try
		{
			Double.parseDouble(str);
			result = true;
		}
		catch (NumberFormatException e){}
		return result;
	}

	/** ConnectionCallbacks **/
	public void onConnected(Bundle connectionHint) {
		PrintLog("[Plugin] onConnected");

		// Also fires after the reconnect started by onActivityResult, so a resolved failure still
		// ends in a success callback.
		UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoginSuccess, "nothing");
	}

	public void onConnectionSuspended(int cause) {
		PrintLog("[Plugin] onConnectionSuspended cause = " + cause);
		// A suspended connection is reported to Unity as a login failure.
		UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoginFailed, "nothing");
	}

	/** OnConnectionFailedListener **/
	public void onConnectionFailed(ConnectionResult result) {
		PrintLog("[Plugin] onConnectionFailed hasResolution = " + result.hasResolution());
		// A resolvable failure launches the system resolution screen; its outcome returns through
		// onActivityResult with REQUEST_CODE_RESOLVE_ERR.
		if (result.hasResolution()) {
			try{
				result.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_CODE_RESOLVE_ERR);
			}catch(Exception e){
				PrintLog("[Plugin] onConnectionFailed Exception = " + e);
				// If launching the resolution throws, the client simply tries to connect again.
				Instance().googleApiClient.connect();
			}
		} else {
			UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoginFailed, "nothing");
		}
	}

	/** ResultCallback **/
	public void onResult(LoadPeopleResult result) {
		PrintLog("[Plugin] People.LoadPeopleResult onResult");
		boolean isFirst = true;
		String list = "";
		// People are flattened into one comma list of triplets, for example "id1,n1,u1,id2,n2,u2",
		// unlike the "<sp>"-joined format of QueryGPGSFriends; Unity must split on commas into
		// groups of three.
		if (result.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer personBuffer = result.getPersonBuffer();
			try {
				int count = personBuffer.getCount();
				for (int i = 0; i < count; i++) {
					Person person = personBuffer.get(i);
					if(isFirst){
						isFirst = false;
					}else{
						list += ",";
					}
					list += person.getId() + "," +
								person.getDisplayName() + "," +
									person.getImage().getUrl();
				}
			} finally {
				// Closing in finally releases the buffer even if reading a person throws.
				personBuffer.close();
			}
		} else {
			PrintLog("[Plugin] result.getStatus() = " + result.getStatus());
		}
		PrintLog("[Plugin] query list = " + list);
		// A non-success status still sends an empty list, so Unity always gets a reply for this
		// result.
		UnityPlayer.UnitySendMessage(queryGameObjectName, callbackOnQueryEnd, list);
	}

	/* Receive the resolution from GooglePlayServices */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		PrintLog("[Plugin] onActivityResult requestCode = " + requestCode + " responseCode = " + responseCode);

		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			// Reconnecting after a successful resolution leads to onConnected; this activity's own
			// client is used only when the static instance is null.
			if(Instance() == null && googleApiClient != null)
				googleApiClient.connect();
			else if(Instance() != null && Instance().googleApiClient != null)
				Instance().googleApiClient.connect();
			else{
				PrintLog("[Plugin] onActivityResult googleApiClient = null!! THIS is Impossible");
				UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoginFailed, "nothing");
			}
		}else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			PrintLog("[Plugin] onActivityResult callbackOnLoginFailed");

			// A cancelled or failed resolution ends the login attempt with the failure callback.
			UnityPlayer.UnitySendMessage(gameObjectName, callbackOnLoginFailed, "nothing");
		}else{
			// Other request codes go to the base activity so their results are handled there.
			super.onActivityResult(requestCode, responseCode, intent);
		}
	}
}
