/*
 * Hosts one share session and hands every lifecycle event to ShareController, which keeps the
 * share state in static fields. ShareController.shareMessage starts this activity, onCreate opens
 * the chooser, and the chooser result or a back press closes the session.
 */
package com.garlavia;

import android.content.Intent;
import android.os.Bundle;

public class ShareActivity extends GarlaviaSdkBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!GarlaviaSdk.isInit) {
      ShareController.onBackPressed(this); // the share ends unanswered: call back and let the next one start
      this.finish();
      return;
    }

    ShareController.onCreate(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    ShareController.onActivityResult(this, requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    // The parent call finishes the activity first. The controller then reports failure and clears
    // its busy flag.
    super.onBackPressed();

    ShareController.onBackPressed(this);
  }
}
