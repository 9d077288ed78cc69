/*
 * Fetches the home page map of application lists in the background and passes it, with an outcome
 * code, to the holder's onPostExecute. The holder is told before the work starts and after it
 * ends. onCancelled does not reach the holder, and AsyncTask skips onPostExecute after a cancel,
 * so a cancelled run sends the holder no result.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.bean.ApplicationInfo;
import com.obnero.netInterface.NetHomeInterface;

import java.util.List;
import java.util.Map;

public class RedctRecommentTask extends  AsyncTask<Void , Void , Integer>{
       
	private static final String TAG = "RedctRecommentTask";
	private TaskHoldInterface mtaskHoldInterface;
	private NetHomeInterface homeInterface;
    private Activity mActivity;
    private Map<String, List<ApplicationInfo>> mMap;
    private int  state = 0;

	public RedctRecommentTask(Activity activity, TaskHoldInterface taskHoldInterface) {
		
        this.mActivity = activity;
        this.mtaskHoldInterface = taskHoldInterface;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			homeInterface = InterfaceFactory.getInstannce().getHomeInterface();
			// Uses the same home interface call as the home tab, so the data has the same shape.
			mMap = homeInterface.getHomeinfoMap(mActivity);
			
		} catch (Exception e) {
			e.printStackTrace();
			state = TaskHoldInterface.NET_EXCEPTION;
			// Returns at once, so mMap stays null unless an earlier call had set it.
			return state;
		}
		
		state = TaskHoldInterface.LOADDATA_SUCCESS;
		return state;
	}

	@Override
	protected void onPreExecute() {
		mtaskHoldInterface.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i(TAG, "result===>" + result);
		// On failure the holder gets NET_EXCEPTION and whatever mMap holds, which is usually null.
		mtaskHoldInterface.onPostExecute(result, mMap);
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
