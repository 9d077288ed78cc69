/*
 * Broadcast receiver bound to one activity: on the exit action it stops the download service,
 * finishes the activity unless it is already finishing, and cancels all notifications. Any other
 * intent, or a null one, is ignored.
 */
package com.obnero;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnero.download.DownloadService;

/**
 * 退出应用程序的receiver
 * 
 */
public class ExitApplicationReceiver extends BroadcastReceiver {
	private static final String TAG = "ExitApplicationReceiver";
	
	public static final String ACTION_EXIT_APPLICATION = "action_exit_application";
	private Activity activity;
	
	public ExitApplicationReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION_EXIT_APPLICATION.equals(intent.getAction())) {
			// The notification service and the service stop both go through the stored activity,
			// not the context that onReceive is given.
			NotificationManager mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			//关闭service
			Intent serviceintent = new Intent(activity, DownloadService.class);
			activity.stopService(serviceintent);
			if(!activity.isFinishing()){
				activity.finish();
				Log.d(TAG, "onReceive()");
			} 
			mNM.cancelAll();
		}
	}
}
