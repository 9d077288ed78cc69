/*
 * Loads the items of one classification entry from a caller-supplied URL in the background. It
 * reports the resulting AppContainer to the TaskHoldInterface inherited from GSBaseTask, which
 * also receives the pre-execute and cancel callbacks.
 */
package com.obnero.task;

import android.app.Activity;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.AppContainer;
import com.obnero.netInterface.NetClassifyInterface;

/**
 * Description:分类的item
 *
 */

public class ListItemTask extends GSBaseTask {
	private Activity activity;
	private int tabType;
	private final String TAG = "Stone-ListItemTask";
	private AppContainer container;
	private String url;
	
	public ListItemTask(Activity activity, int channelType, int tabType, String url,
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
			// TAB_HOME_NEW_SERVICE falls through to TAB_ITEM, so both call getClassifyItemDatas
			// with the same url. Any other tabType returns LOADDATA_SUCCESS with container null.
			switch (tabType) {
			//分类里面的item
			case Config.TAB_TYPE.TAB_HOME_NEW_SERVICE:
			case Config.TAB_TYPE.TAB_ITEM:
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				NetClassifyInterface netClassifyInterface = InterfaceFactory
					.getInstannce().getClassifyInterface();
				container = netClassifyInterface.getClassifyItemDatas(activity, url);
				break;

			}
		} catch (Exception e) {
			// A failure also leaves container null but reports NET_EXCEPTION, so the holder tells
			// an unmatched tab from a failed fetch only by the state code.
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.e(TAG, "onPostExecute()-container:" + container);
		taskHoldInterface.onPostExecute(result, container);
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
