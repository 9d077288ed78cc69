/*
 * Reports a state code and appList to a TaskHoldInterface, forwarding onPreExecute and onCancelled
 * to it as well. doInBackground obtains the home interface from InterfaceFactory, but its switch
 * on tabType has only a default branch. So no data is fetched, and the holder receives
 * LOADDATA_SUCCESS with appList null.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.obnero.InterfaceFactory;
import com.obnero.bean.ApplicationInfo;

import java.util.List;

public class ListDataTask extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	protected int channelType;
	protected TaskHoldInterface taskHoldInterface;
	private static final String TAG = "Stone-ListDataTask";
	private int tabType;
	private List<ApplicationInfo> appList = null;

	public ListDataTask(Activity activity, int channelType, int tabType,TaskHoldInterface taskHoldInterface) {
		this.channelType = channelType;
		this.taskHoldInterface = taskHoldInterface;
		this.tabType = tabType;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int state = TaskHoldInterface.LOADDATA_SUCCESS;
		// This call sits outside the try, so an exception from it propagates out of doInBackground
		// instead of becoming NET_EXCEPTION.
		InterfaceFactory.getInstannce().getHomeInterface();
		try {
			switch (tabType) {
			default:
				break;
			}
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		taskHoldInterface.onPostExecute(result, appList);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		taskHoldInterface.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskHoldInterface.onPreExecute();
	}

}
