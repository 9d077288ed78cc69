/*
 * Bare activity that only logs its creation; it sets no layout.
 */
package com.obnero.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NetGameActivity extends Activity {
	private static final String TAG="Stone-NetGameActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()....");
	}

}
