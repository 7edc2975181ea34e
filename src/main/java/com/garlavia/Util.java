/*
 * Static Android helpers with no shared state: connectivity codes, launching other apps, the store
 * or a page, number formatting, running a command, device and settings probes, identifier format
 * checks, UTM query extraction and file copying. Each method stands alone, and none depends on
 * another being called first. Most device probes catch both Error and Exception and fall back to
 * an empty string, false, zero or null. Several gate a lookup on Build.VERSION.SDK_INT, so on
 * older platforms they return that fallback without touching the system service.
 */
package com.garlavia;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {
    /**
     * Result codes of getConnectivityStatus; the TYPE_ constants below hold the same three values,
     * so the two sets compare equal.
     */
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;

    /**
     * Looks only at the active network: Wi-Fi maps to 1 and mobile to 2. No active network, or any
     * other type such as ethernet, falls through to NOT_CONNECTED (0).
     */
    public static int getConnectivityStatus(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NETWORK_STATUS_WIFI;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return NETWORK_STATUS_MOBILE;
        }
        return NETWORK_STATUS_NOT_CONNECTED;

    }


    /**
     * Re-maps the result through the TYPE_ constants. Because their values equal the
     * NETWORK_STATUS_ codes, the returned int is always the same as getConnectivityStatus gives.
     */
    public static int getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        int status = 0;
        if (conn == TYPE_WIFI) {
            status = TYPE_WIFI;
        } else if (conn == TYPE_MOBILE) {
            status = TYPE_MOBILE;
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = TYPE_NOT_CONNECTED;
        }
        return status;
    }

    public static void openFacebookPage(Activity activity, String id) {
        PackageManager pm = activity.getPackageManager();
        String facebookURL;
        try {
            int versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                facebookURL = "fb://page/" + id;
            } else {
                facebookURL = "fb://page/" + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookURL = "https://www.facebook.com/" + id;
        }
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse(facebookURL));
            activity.startActivity(facebookIntent);
        } catch (Exception e) {
            // Facebook APP & Browser is not installed.
        }
    }

    /**
     * Same as the three-argument form with no campaign, so no referrer parameter is appended.
     */
    public static void openAppStore(Activity activity, String packageName) {
        openAppStore(activity, packageName, null);
    }

    public static void openAppStore(Activity activity, String packageName, String campaign) {

        // An empty or null campaign leaves the referrer empty, so the store URL carries only the
        // id.
        String referrer = "";
        if (campaign != null && !campaign.equals("")) {
            try {
                // URL-encodes the campaign so it survives as one query value, e.g. "spring sale"
                // becomes "&referrer=spring+sale"; if encoding fails the referrer stays empty.
                referrer = "&referrer=" + java.net.URLEncoder.encode(campaign, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
            }
        }
        try {

            // Tries the market: scheme first; only an ActivityNotFoundException moves on to the
            // web URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName + referrer)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                // Fallback for devices without a handler for market: links; if this also finds no
                // activity the call silently does nothing.
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName + referrer)));
            } catch (ActivityNotFoundException anr) {

            }
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is the only path to
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * The uri argument is used as a package name; getLaunchIntentForPackage gives null when the
     * package has no launchable activity, and then nothing is started.
     */
    public static void openApp(Activity activity, String uri) {
        PackageManager manager = activity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(uri);
        if (i != null) {
            activity.startActivity(i);
        }

    }

    /**
     * Scales by 10^decimalPlaces, drops the fraction with the int cast (toward zero) and scales
     * back, e.g. 1.2379 with 2 places gives 123.79, then 123, then 1.23; -1.239 gives -1.23. A
     * scaled value beyond int range saturates at the int limits.
     */
    public static double truncateTo(double unroundedNumber, int decimalPlaces) {
        int truncatedNumberInt = (int)(unroundedNumber * Math.pow(10, decimalPlaces));
        return truncatedNumberInt / Math.pow(10, decimalPlaces);
    }

    /**
     * Values of 1000 or more are shown in thousands with a K suffix, e.g. 2340 becomes 2.34, then
     * "2.3K" because the "#.#" pattern keeps one decimal; 1000 gives "1K" and 999 stays "999".
     * DecimalFormat uses the default locale, so the decimal mark may be a comma.
     */
    public static String coinAbbreviation (int coin) {
        String abbreviatedCoinString;
        if (coin >= 1000) {
            DecimalFormat formatter = new DecimalFormat("#.#");
            abbreviatedCoinString = formatter.format(truncateTo(coin / 1000.0, 2)) + "K";
        } else {
            abbreviatedCoinString = Integer.toString(coin);
        }

        return abbreviatedCoinString;
    }

    /**
     * Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" under US English.
     */
    public static String formatNumber(long number) {
        return NumberFormat.getInstance().format(number);
    }

    /**
     * Runtime.exec with a single string splits it on whitespace and runs the program directly,
     * without a shell. Only standard output is collected, and it is returned once the process
     * exits.
     */
    public static String execCommand(String cmd) {
        String result = "";
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            // Reads in 4 KB chunks until read returns -1 at end of stream.
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();
            // Waits for exit only after output is drained; an interrupt here leaves result empty,
            // because it is assigned afterwards.
            process.waitFor();
            result = output.toString();
        } catch (IOException e) {
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
        }

        return result;
    }

    /**
     * Inclusive on both ends: for min 3 and max 5 the range is 3, Math.random() * 3 truncates to
     * 0..2, and adding min gives 3..5.
     */
    public static int randomWithRange(int min, int max) {
        int range = (max - min) + 1;
        return (int)(Math.random() * range) + min;
    }

    /**
     * Seconds since the Unix epoch, narrowed from long to int.
     */
    public static int getCurrentTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The long division already drops the milliseconds, so rounding afterwards changes nothing;
     * uptimeMillis does not count time in deep sleep.
     */
    public static int getUpTime() {
        return Math.round(SystemClock.uptimeMillis() / 1000);
    }

    /**
     * Works out whether the device's natural orientation is portrait from the current rotation and
     * the display's width and height, then maps the rotation to an ActivityInfo
     * SCREEN_ORIENTATION_ constant. For example, a phone at ROTATION_90 reporting 1920 by 1080
     * takes the portrait-natural branch and returns LANDSCAPE. A tablet at ROTATION_90 reporting
     * 800 by 1280 takes the other branch and returns PORTRAIT.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                    break;
                default:
                    // Reached only for a rotation value outside the four Surface constants.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                    break;
                default:
                    // As above, only for an unexpected rotation value.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }


        return orientation;
    }

    public static String getDeviceManufacturer (Activity activity) {
        return Build.MANUFACTURER;
    }

    /**
     * Reads the Wi-Fi MAC only when this package holds ACCESS_WIFI_STATE; otherwise, or when the
     * platform returns null, the result is "".
     */
    public static String getMacAddress(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String permission = "android.permission.ACCESS_WIFI_STATE";
        String wifiMAC = "";
        if (pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMan = (WifiManager)activity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiMAC = wifiMan.getConnectionInfo().getMacAddress();
            if (wifiMAC == null) {
                wifiMAC = "";
            }
        }
        return wifiMAC;
    }

    public static String getDeviceModel (Activity activity) {
        return Build.MODEL;
    }

    public static String getDeviceProductName (Activity activity) {
        return Build.PRODUCT;
    }

    /**
     * getNetworkOperator yields MCC followed by MNC, so the first three characters are the MCC,
     * e.g. "310260" gives "310". Shorter strings, a null value or any thrown Error or Exception
     * leave "".
     */
    public static String getDeviceMCC (Activity activity) {
        String operator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() >= 3) {
                operator = networkOperator.substring(0, 3);
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return operator;
    }

    /**
     * Takes everything after the first three characters, e.g. "310260" gives "260"; a string of
     * exactly three characters gives "".
     */
    public static String getDeviceMNC (Activity activity) {
        String mnc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() >= 3) {
                mnc = networkOperator.substring(3);
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return mnc;
    }

    public static String getAPILevel (Activity activity) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion (Activity activity) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns only the language code, e.g. "en" for a default locale of en_US.
     */
    public static String getDefaultLocale (Activity activity) {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Unlike the other telephony probes, nothing is caught here, so any failure reaches the
     * caller.
     */
    public static boolean isNetworkRoaming (Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager)activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Only a stored value of 1 counts; a missing setting throws SettingNotFoundException, which is
     * caught and leaves false.
     */
    public static boolean isAccessibilityEnabled (Activity activity) {
        boolean enabled = false;

        try {
            if(Settings.Secure.getInt(activity.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED) == 1) {
                enabled = true;
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return enabled;
    }

    /**
     * Below API 17 this returns false without reading any setting. On 17 and up it reads the
     * Global value, and if that read throws anything it retries the Secure setting. Only a value
     * of 1 gives true.
     */
    public static boolean canInstallNonMarketApps(Activity activity) {
        boolean enabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (Settings.Global.getInt(activity.getContentResolver(),
                        Settings.Global.INSTALL_NON_MARKET_APPS) == 1) {
                    enabled = true;
                }
            } catch (Error err1) {
                // Fallback to the Secure setting after the Global read failed with an Error; the
                // Exception branch below does the same.
                try {
                    if(Settings.Secure.getInt(activity.getContentResolver(),
                            Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                        enabled = true;
                    }
                } catch (Error err2) {

                } catch (Exception ex2) {

                }
            } catch (Exception ex2) {
                try {
                    if(Settings.Secure.getInt(activity.getContentResolver(),
                            Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                        enabled = true;
                    }
                } catch (Error err2) {

                } catch (Exception ex3) {

                }
            }
        }

        return enabled;
    }

    /**
     * True only when an NfcManager is available and it reports a default adapter. Below API 10, or
     * if the lookup throws, the result is false.
     */
    public static boolean isNFCExists (Activity activity) {
        boolean exists = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                if (((NfcManager) activity.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter() != null) {
                    exists = true;
                }
            } catch (Error err) {
            } catch (Exception ex) {
            }
        }

        return exists;
    }

    /**
     * Needs both a default adapter and isEnabled(); a device with NFC turned off returns false
     * here, though isNFCExists would return true.
     */
    public static boolean isNFCEnabled (Activity activity) {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                NfcAdapter nfcAdapter = ((NfcManager) activity.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
                if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                    enabled = true;
                }
            } catch (Error err) {
            } catch (Exception ex) {
            }
        }

        return enabled;
    }

    /**
     * Returns the operator's display name, or "" when it is null or the lookup throws.
     */
    public static String getNetworkOperatorName (Activity activity) {
        String name = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperatorName();
            if (networkOperator != null) {
                name = networkOperator;
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return name;
    }

    /**
     * Estimates the diagonal in inches from pixel size and densityDpi, e.g. 1080 by 1920 at 480
     * dpi gives 2.25 by 4.0 inches and a diagonal of about 4.59. Returns 0 below API 13 or when
     * anything in the calculation throws.
     */
    public static double getScreenInch (Activity activity) {
        double screenInches = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = activity.getWindowManager().
                        getDefaultDisplay();
                display.getMetrics(metrics);

                Point size = new Point();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                try {
                    // Display.getSize overrides the metrics size when it succeeds; if it throws,
                    // the DisplayMetrics width and height are kept.
                    display.getSize(size);
                    width = size.x;
                    height = size.y;
                } catch (Error err) {

                } catch (Exception ex) {

                }

                // One density value serves both axes, so the estimate follows the generalized
                // density rather than separate x and y dpi.
                int widthDpi = metrics.densityDpi;
                int heightDpi = metrics.densityDpi;

                double widthInches = (double) width / widthDpi;
                double heightInches = (double) height / heightDpi;
                screenInches = Math.sqrt(Math.pow(widthInches, 2) +
                        Math.pow(heightInches, 2));
            } catch (Error err) {
            } catch (Exception ex) {
            }
        }

        return screenInches;
    }

    /**
     * Needs either coarse or fine location permission, otherwise it returns null. It asks for the
     * last known fix from the GPS, network and passive providers in turn and keeps the first
     * non-null one. No new fix is requested, so the result may be stale, or null when nothing is
     * cached.
     */
    public static Location getCurrentLocation (Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String coarseLocation =
                "android.permission.ACCESS_COARSE_LOCATION";
        String fineLocation =
                "android.permission.ACCESS_FINE_LOCATION";
        Location location = null;
        if (pm.checkPermission(coarseLocation, activity.getPackageName())
                == PackageManager.PERMISSION_GRANTED ||
                pm.checkPermission(fineLocation, activity.getPackageName())
                        == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) activity
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                location = lm
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (Error err) {

            } catch (Exception ex) {

            }
            if (location == null) {
                try {
                    location = lm
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Error err) {

                } catch (Exception ex) {

                }
            }
            if (location == null) {
                try {
                    location = lm
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                } catch (Error err) {

                } catch (Exception ex) {

                }
            }
        }

        if (location == null) {
            return null;
        }

        return location;
    }

    /**
     * Reads this package's versionName; any failure leaves "".
     */
    public static String getVersionName(Activity activity) {
        String versionName = "";
        try {
            PackageInfo pInfo = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            0);
            versionName = pInfo.versionName;
        } catch (Error err) {
        } catch (Exception ex) {
        }

        return versionName;
    }

    /**
     * Reads this package's versionCode; any failure leaves 0.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            0);
            versionCode = pInfo.versionCode;
        } catch (Error err) {
        } catch (Exception ex) {
        }

        return versionCode;
    }

    /**
     * Returns "" when ACCESS_NETWORK_STATE is not held or a lookup throws. When the permission is
     * held but no network is connected, the result is null instead, since the loop never sets
     * type.
     */
    public static String getConnectionType(Activity activity) {
        String conn = "";
        try {
            PackageManager pm = activity.getPackageManager();
            String permission = "android.permission.ACCESS_NETWORK_STATE";
            if (pm.checkPermission(permission, activity.getPackageName())
                    == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] networkInfo =
                        connectivityManager.getAllNetworkInfo();
                String type = null;
                // Every connected entry overwrites type, so when several are connected the last
                // one in the array wins, e.g. "WIFI" or "MOBILE".
                for (NetworkInfo ni: networkInfo) {
                    if (ni.isConnected()) {
                        type = ni.getTypeName();
                    }
                }

                conn = type;
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return conn;
    }

    /**
     * Returns the display size in pixels, or null below API 11 or when the lookup throws.
     */
    public static Point getScreenDimension(Activity activity) {
        Point size = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                size = new Point();
                try {
                    display.getSize(size);
                } catch (Exception ex) {
                    // Used only when getSize throws an Exception; an Error from either call is
                    // caught by the outer handler instead, which returns null.
                    size.x = display.getWidth();
                    size.y = display.getHeight();
                }
            } catch (Error err) {
                size = null;
            } catch (Exception ex) {
                size = null;
            }
        }

        return size;
    }

    /**
     * Asks the first ViewGroup child of the window's decor view whether it is hardware
     * accelerated. Below API 11, with no such child, or on any thrown failure (including a decor
     * view that is not a ViewGroup), the result is false.
     */
    public static boolean isHardwareAccelerated(Activity activity) {
        boolean hardwareAccelerated = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                View child = null;

                if (decorView != null) {
                    // Stops at the first child that is a ViewGroup; other children are skipped.
                    for(int i = 0; i < decorView.getChildCount(); i++) {
                        if (decorView.getChildAt(i) instanceof ViewGroup) {
                            child = decorView.getChildAt(i);
                            break;
                        }
                    }
                }

                if (child != null) {
                    hardwareAccelerated = child.isHardwareAccelerated();
                }
            } catch (Error err) {

            } catch (Exception ex) {

            }
        }

        return hardwareAccelerated;
    }

    /**
     * Only a stored value of 1 counts; a missing setting or any other failure leaves false.
     */
    public static boolean isADBEnabled (Activity activity) {
        boolean enabled = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(activity.getContentResolver(),
                        Settings.Global.ADB_ENABLED) == 1) {
                    enabled = true;
                }
            } else {
                // Older platforms read the Secure table with the same key name string as the
                // Global setting.
                if(Settings.Secure.getInt(activity.getContentResolver(),
                        Settings.Global.ADB_ENABLED) == 1) {
                    enabled = true;
                }
            }
        } catch (Error err) {

        } catch (Exception ex) {

        }

        return enabled;
    }

    /**
     * Expects the manifest label to be a string resource; the resource lookup is not guarded, so
     * any failure there reaches the caller.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getResources().getString(stringId);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 5 dp at
     * density 1.5 gives 7.5 + 0.5 = 8.
     */
    public static int convertDpToPx (Context context, int dp){
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Same rounding in reverse, e.g. 100 px at density 3.0 gives 33.33 + 0.5, which truncates to
     * 33.
     */
    public static int convertPxToDp (Context context, int px){
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Reads the device id only when READ_PHONE_STATE is granted at runtime. Any Exception, such as
     * a SecurityException, leaves "". Unlike getMacAddress, a null from getDeviceId is passed
     * through unchanged.
     */
    public static String getIMEI(Activity activity) {
        String imei = "";
        try {
            if (ContextCompat
                    .checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager mTelephony =
                        (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
                imei = mTelephony.getDeviceId();
            }
        } catch (Exception exc) {
        }

        return imei;
    }

    public static String getAndroidID(Activity activity) {

        // Returned unchecked; isAndroidIDValid can confirm its format.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, one that would
     * accept this intent through startActivity. A null intent gives false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Joins with the separator between elements, e.g. "," and {"a","b","c"} give "a,b,c". A null
     * array returns null and an empty array returns "".
     */
    public static String implode(String separator, String[] data) {
        String str = null;
        if (data != null) {
            str = "";
            for (int i = 0; i < data.length; i++) {
                if (i == 0) {
                    str = data[i];
                } else {
                    str += separator + data[i];
                }
            }
        }

        return str;
    }

    /**
     * True whenever an active network entry exists; its connected state is not examined.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Accepts exactly 15 ASCII digits that pass the Luhn checksum; a null or differently formatted
     * input returns false. Fifteen digits always fit in a long, so the parse cannot overflow.
     */
    public static boolean isIMEIValid (String imei) {
        if((imei == null) || !imei.matches("^\\d{15}$")) {
            return false;
        }
        long code = Long.parseLong(imei);
        int total = 0;
        // Walks the digits from right to left, with i as each digit's 1-based position from the
        // left. Digits at even positions are doubled and their digit sums added, e.g. 7 becomes 14
        // and contributes 1 + 4 = 5.
        for(int i=15;i>=1;i--) {
            int pos = (int)(code % 10);
            if(i%2 == 0){
                pos = pos * 2;
                if(pos > 0){
                    while(pos > 0) {
                        total = total + pos % 10;
                        pos = pos/10;
                    }
                }
            }else {
                total = total + pos;
            }
            code = code/10;
        }

        // Valid when the sum is a multiple of 10, e.g. "000000000000059": the 5 in position 14 is
        // doubled to 10 and contributes 1, the 9 in position 15 adds 9, and the total of 10
        // passes.
        if(total % 10 == 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the 8-4-4-4-12 hexadecimal layout, in either case; version and variant digits
     * are not examined.
     */
    public static boolean isUUIDValid (String uuid) {

        if (uuid != null && uuid.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")) {
            return true;
        }
        return false;
    }

    /**
     * Exactly 16 hexadecimal characters in either case; anything else, or null, is rejected.
     */
    public static boolean isAndroidIDValid (String androidID) {

        if (androidID != null && androidID.matches("^[0-9a-fA-F]{16}$")) {
            return true;
        }
        return false;
    }

    /**
     * Six hex pairs, each separator chosen independently from '-' or ':', so a mixed form such as
     * "aa:bb-cc:dd:ee:ff" also passes.
     */
    public static boolean isMACValid (String macstr) {

        if(macstr != null && macstr.matches("^[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}$")) {

            return true;
        }
        return false;
    }

    /**
     * Returns "" for a null URI. Otherwise it keeps only the five utm_ parameters, re-encoded and
     * in this fixed key order rather than their order in the URI. For example,
     * "?utm_source=mail&ref=x&utm_campaign=spring%20sale" gives
     * "utm_campaign=spring%20sale&utm_source=mail".
     */
    public static String getUTMQueryString(Uri uri) {
        String query = "";
        if (uri == null) {
            return query;
        }
        String[] allowedQueryKeys = new String[]{
                "utm_campaign",
                "utm_source",
                "utm_medium",
                "utm_term",
                "utm_content"
        };
        List<String> sQueries = new ArrayList<>();
        for (int i = 0; i < allowedQueryKeys.length; i++) {
            String key = allowedQueryKeys[i];
            // getQueryParameter returns the decoded first value for a key, so later duplicates are
            // ignored and absent keys give null.
            String queryValue = uri.getQueryParameter(key);
            if (queryValue != null) {
                // Uri.encode re-escapes the decoded value, e.g. a space becomes %20, so the joined
                // string is a valid query.
                sQueries.add(key + "=" + Uri.encode(queryValue));
            }
        }

        // An empty list joins to "", the same result as a URI carrying none of the keys.
        return TextUtils.join("&", sQueries);
    }

    /**
     * Copies bytes from src to dst in 1 KB chunks. A missing src throws before dst is opened, and
     * any IOException is passed to the caller.
     */
    public static void fileCopy(File src, File dst, boolean overwrite) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // The append flag is the inverse of overwrite, so passing false adds src's bytes after
            // dst's existing content instead of refusing to write.
            OutputStream out = new FileOutputStream(dst, !overwrite);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output first, then the input, even when
                // reading or writing throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
