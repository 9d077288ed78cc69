/*
 * Loads ranking data for one tab on a background thread as a list of item lists, using the ranking
 * interface from InterfaceFactory. The task forwards onPreExecute, onCancelled and the final state
 * code with the data to its TaskHoldInterface, in that lifecycle order.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetRankingInterface;

import java.util.List;

public class ExtendableListViewDataTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private int tabType;
	private TaskHoldInterface taskHoldInterface;
	private static final String TAG = "stone--ExtendableListViewDataTask";
	private List<List<CRDataItems>> resultDatas;

	public ExtendableListViewDataTask(Activity activity, int tabType,
			TaskHoldInterface taskHoldInterface) {
		this.taskHoldInterface = taskHoldInterface;
		this.activity = activity;
		this.tabType = tabType;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The -1 start value is overwritten with LOADDATA_SUCCESS before the fetch. An exception
		// switches it to NET_EXCEPTION.
		int state = -1;
		try {
			state = TaskHoldInterface.LOADDATA_SUCCESS;
			NetRankingInterface netRankingInterface = InterfaceFactory
					.getInstannce().getRankingInterface();
			resultDatas = netRankingInterface.getRankingChannleList(activity,
					tabType);
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// After a failure resultDatas is still null, so the holder receives null data alongside
		// NET_EXCEPTION.
		taskHoldInterface.onPostExecute(result, resultDatas);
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
