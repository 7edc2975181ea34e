/*
 * Declares an Activity subclass that adds no fields or methods of its own.
 */
package com.garlavia;

import android.app.Activity;

public class GarlaviaSdkBaseActivity extends Activity {
}
