/*
 * Loads classification channel items for a tab in the background and passes the state and list to
 * a TaskHoldInterface, which also receives the pre-execute and cancel callbacks. Only the CLASSIFY
 * channel type triggers a fetch, made with tabType through the classify interface from
 * InterfaceFactory.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetClassifyInterface;

import java.util.List;

public class ListClassifyDataTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private int channelType;
	private int tabType;
	private TaskHoldInterface taskHoldInterface;
	private static final String TAG = "ListClassifyDataTask";
	private List<CRDataItems> resultDatas;

	public ListClassifyDataTask(Activity activity, int channelType,
			int tabType, TaskHoldInterface taskHoldInterface) {
		this.taskHoldInterface = taskHoldInterface;
		this.activity = activity;
		this.channelType = channelType;
		this.tabType = tabType;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int state = TaskHoldInterface.LOADDATA_SUCCESS;
		try {
			// Any other channelType skips the fetch, so the holder gets LOADDATA_SUCCESS with
			// resultDatas still null.
			switch (channelType) {
			case Config.CHANNEL_TYPE.CLASSIFY:
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				NetClassifyInterface netClassifyInterface = InterfaceFactory
						.getInstannce().getClassifyInterface();
				resultDatas = netClassifyInterface.getClassifyChannleList(
						activity, tabType);
				break;

			}
		} catch (Exception e) {
			// An exception from the factory or the fetch is reported as NET_EXCEPTION, and
			// resultDatas stays null because the assignment never completes.
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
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
