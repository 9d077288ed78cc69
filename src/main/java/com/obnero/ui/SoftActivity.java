/*
 * An activity with no layout or behavior: onCreate only calls the superclass and logs.
 */
package com.obnero.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SoftActivity extends Activity {
	private static final String TAG = "Stone-SoftActivity"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate().....");
	}

}
