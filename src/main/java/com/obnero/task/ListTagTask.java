/*
 * Loads a tag list for a classification from a caller-supplied URL in the background. It reports
 * the list and a state code to the TaskHoldInterface held by GSBaseTask, and the pre-execute and
 * cancel callbacks go to that holder too.
 */
package com.obnero.task;

import android.app.Activity;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetClassifyInterface;

import java.util.List;

public class ListTagTask extends GSBaseTask {
	private Activity activity;
	private int tabType;
	private final String TAG = "ListTagTask";
	private List<CRDataItems> items;
	private String url;
	
	public ListTagTask(Activity activity, int channelType,int tabType, String url,
			TaskHoldInterface taskHoldInterface) {
		super(channelType,taskHoldInterface);
		this.tabType = tabType;
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int state = TaskHoldInterface.LOADDATA_SUCCESS;
		try {
			// Only TAB_TAG fetches. Any other tabType returns LOADDATA_SUCCESS with items null.
			switch (tabType) {
			case Config.TAB_TYPE.TAB_TAG:
				NetClassifyInterface netClassifyInterface = InterfaceFactory
				.getInstannce().getClassifyInterface();
				items = netClassifyInterface.getClassifyTagList(activity, url);
				// If the call returns a null list, items.size() throws NullPointerException, which
				// the catch below reports as NET_EXCEPTION.
				Log.e(TAG, "doInBackground()~~~items"+items.size());
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				break;
			}
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The null check keeps this log line from throwing when the fetch failed or the tab was
		// not TAB_TAG.
		Log.e(TAG, "onPostExecute()-container:" + (items != null ? items.size() : 0));
		taskHoldInterface.onPostExecute(result, items);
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
