/*
 * Reads the application's current map of updatable apps in the background and passes it to the
 * holder with an outcome code. No network call is made here; it only reads what MarketApplication
 * already holds.
 */
package com.obnero.task;

import android.os.AsyncTask;
import android.util.Log;

import com.obnero.MarketApplication;
import com.obnero.download.DownloadBean;

import java.util.HashMap;
import java.util.Map;

public class LoadMyAppinfoTask extends AsyncTask<Void, Void, Integer>{
	private final String TAG = "LoadMyAppinfoTask";
	private MarketApplication mApp;
	private TaskHoldInterface mtaskHoldInterface;
	private int state = 0;
	/**
	 * Starts empty and is replaced by the application's map. If getUpdateAppMap returns null, the
	 * size call throws, and the holder gets null along with NET_EXCEPTION.
	 */
	private Map<String,DownloadBean> updateMap = new HashMap<String,DownloadBean>();
	
	public LoadMyAppinfoTask(MarketApplication app,TaskHoldInterface taskHoldInterface){
		mApp = app;
		mtaskHoldInterface = taskHoldInterface;
		 Log.d(TAG, "LoadMyAppinfoTask（）～～～～" + app.toString()); 	
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {

			updateMap = mApp.getUpdateAppMap();
			Log.e(TAG, "doInBackground()~~~updateMap" + updateMap.size());

			state = TaskHoldInterface.LOADDATA_SUCCESS;
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}
	
	@Override
	protected void onPreExecute() {
		mtaskHoldInterface.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute()~~~~~result:"+updateMap);
		// The updatable map is handed over as it is, keyed the same way as the application's map.
		mtaskHoldInterface.onPostExecute(result, updateMap);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
