/*
 * Sends the device's IMEI and channel data, read through PhoneAPKDataUtils, to the given url
 * through the home interface. It runs as fire-and-forget work: there is no result, and any
 * exception is only logged.
 */
package com.obnero.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.util.PhoneAPKDataUtils;

public class SendPhoneApkDataTask extends AsyncTask<Void, Void, Void>{
	private final String TAG="SendPhoneApkDataTask";
    private Context ctx;
    private String url;
	public SendPhoneApkDataTask(Context context,String url){
		this.ctx = context;
		this.url = url;
	}
	@Override
	protected Void doInBackground(Void... params) {
		NetHomeInterface inter = InterfaceFactory.getInstannce().getHomeInterface();
	    try {
			// The device data is read on the background thread just before sending, not when the
			// task is built.
			inter.sendAPKPhoneData(ctx,url,PhoneAPKDataUtils.getImeiAndChannel(ctx));
		} catch (Exception e) {
		    Log.e(TAG,e.getMessage(),e);
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
