/*
 * Runs one share at a time through static state. shareMessage marks the controller busy, stores
 * the callback and starts ShareActivity with the subject, message and image path. onCreate copies
 * the image into the cache, builds the send intents and opens a chooser under
 * GarlaviaSdk.SHARE_RC. onActivityResult reports success or failure and resets the state, and
 * onBackPressed reports failure and clears the busy flag.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShareController {
  private static boolean isInit = false;
  /**
   * Set by shareMessage and cleared by onActivityResult or onBackPressed. While it is set, further
   * share requests are refused at once.
   */
  private static boolean isSharing = false;
  /**
   * "" when idle and "other" once the generic chooser is open. The value "facebook" sends results
   * to FacebookController instead.
   */
  private static String sharingPlatform = "";

  private static ShareCallback callback;

  private static String FACEBOOK_PACKAGENAME = "com.facebook.katana";
  private static String TWITTER_PACKAGENAME = "com.twitter.android";
  private static String GOOGLE_PLUS_PACKAGENAME = "com.google.android.apps.plus";

  public static void init() {
    if (!ShareController.isInit) {
      ShareController.isInit = true;
    }
  }

  /**
   * Copies the file into cache/share under one fixed name and returns a FileProvider URI, so other
   * apps can read it. The authority is the package name plus ".fileprovider", which the manifest
   * must declare. Returns null for a null or empty path or on any exception.
   */
  public static Uri toContentUri(Context context, String path) {
    try {
      if (path == null || path.isEmpty()) return null;

      // Lowercasing affects only the extension check: for a path ending in ".JPG" the copy is
      // named shareImage.jpg, while the source File still uses the path as given.
      String fileFormat = MimeTypeMap.getFileExtensionFromUrl(path.toLowerCase());
      if (fileFormat == null) {
        fileFormat = "";
      }
      File file = new File(path);

      File cachePath = new File(context.getCacheDir(), "share");
      cachePath.mkdirs();
      // The name is fixed, so each share overwrites the previous copy. With no extension found,
      // the file is just "shareImage".
      File newFile = new File(cachePath, "shareImage" + (!fileFormat.isEmpty() ? "." + fileFormat : ""));
      Util.fileCopy(file, newFile, true);
      return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newFile);
    } catch (Exception ex) {
      return null;
    }
  }

  private static String extractUrl(String input) {
    String regex = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";

    Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    Matcher m = p.matcher(input);
    String url = null;
    if (m.find()) {
      url = input.substring(m.start(1), m.end());
    }
    Log.v("Extract url: " + input);
    Log.v("Url: " + url);
    return url;
  }

  /**
   * When a share is already running, this reports false at once and leaves the current session
   * alone. Otherwise it takes ownership of the static state until a result or a back press
   * releases it.
   */
  public static void shareMessage(Activity activity, String title, String message, String imageUrl, ShareCallback callback ) {
    if (ShareController.isSharing) {
      if (callback != null) {
        callback.onFinished(false);
      }
      return;
    }
    sharingPlatform = "";
    ShareController.isSharing = true;
    ShareController.callback = callback;

    Intent intent = new Intent(activity, ShareActivity.class);
    intent.putExtra("subject", title);
    intent.putExtra("message", message);
    intent.putExtra("imageUrl", imageUrl);
    activity.startActivity(intent);
    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  /**
   * Expects the extras set by shareMessage, so a launch without them fails on getString. A null
   * image URI makes every intent plain text.
   */
  static void onCreate(Activity activity) {
    Bundle extras = activity.getIntent().getExtras();
    String subject = extras.getString("subject");
    String message = extras.getString("message");
    Uri imageUri = ShareController.toContentUri(activity, extras.getString("imageUrl"));

    Intent twitterIntent = ShareController.getTwitterShareIntent(subject, message, imageUri);
    Intent googlePlusIntent = ShareController.getGooglePlusShareIntent(subject, message, imageUri);
    Intent otherIntent = ShareController.getOtherShareIntent(subject, message, imageUri);

    // Check Facebook app.
    if (FacebookController.isAvailable()) {
      Util.isAppInstalled(activity, FACEBOOK_PACKAGENAME);
    }

    // Check Twitter app.
    Util.isIntentAvailable(activity, twitterIntent);

    // Check GooglePlus app.
    Util.isIntentAvailable(activity, googlePlusIntent);

    // Set before the chooser starts so that onActivityResult takes the SHARE_RC branch rather than
    // the facebook one.
    sharingPlatform = "other";
    activity.startActivityForResult(Intent.createChooser(otherIntent, "Share.."), GarlaviaSdk.SHARE_RC);
  }

  static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    Log.v("ShareController onActivityResult");

    // In this branch the result goes to FacebookController, and none of the shared state is reset
    // here.
    if (ShareController.sharingPlatform.equals("facebook")) {
      FacebookController.onActivityResult(requestCode, resultCode, intent);
    } else {
      // Results with other request codes are ignored and leave the session open.
      if (requestCode == GarlaviaSdk.SHARE_RC) {
        if (resultCode == Activity.RESULT_OK) {
          // Sends the log request without waiting for it. The callback hears success right away,
          // whatever the server answers.
          new API().request("share_log", new JSONObject(), new APICallback() {
            @Override
            public void onFinished(Object... parameter) {
            }
          });
          if (callback != null) {
            callback.onFinished(true);
          }
        } else {
          if (callback != null) {
            callback.onFinished(false);
          }
        }
        // The reset happens after the callback runs, so a share started from inside the callback
        // is still refused as busy.
        callback = null;
        ShareController.isSharing = false;
        ShareController.sharingPlatform = "";
        activity.finish();
      }
    }
  }

  /**
   * Called on a back press and when ShareActivity starts before SDK init. It reports false and
   * frees the controller for the next share.
   */
  static void onBackPressed(Activity activity) {
    if (callback != null) {
      callback.onFinished(false);
    }
    ShareController.isSharing = false;
    ShareController.sharingPlatform = "";
  }

  private static Intent getTwitterShareIntent( String subject, String message, Uri imageUri) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setPackage(TWITTER_PACKAGENAME);
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    if (imageUri != null) {
      intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
      intent.setType("image/*");
    } else {
      intent.setType("text/plain");
    }
    return intent;
  }

  private static Intent getGooglePlusShareIntent(String subject, String message, Uri imageUri) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setPackage(GOOGLE_PLUS_PACKAGENAME);
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    if (imageUri != null) {
      intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
      intent.setType("image/*");
    } else {
      intent.setType("text/plain");
    }
    return intent;
  }

  /**
   * No package is set, so the chooser lists every app that handles ACTION_SEND for the chosen
   * type.
   */
  private static Intent getOtherShareIntent(String subject, String message, Uri imageUri) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    if (imageUri != null) {
      intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
      intent.setType("image/*");
    } else {
      intent.setType("text/plain");
    }
    return intent;
  }
}
