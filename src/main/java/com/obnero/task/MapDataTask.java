/*
 * Loads the home page map of application lists for the chosen tab and passes it to the holder. The
 * channel type and holder go to GSBaseTask, and the callbacks here use its taskHoldInterface
 * field. Each lifecycle step (pre-execute, post-execute and cancel) calls the superclass first and
 * then the holder.
 */
package com.obnero.task;

import android.app.Activity;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.ApplicationInfo;
import com.obnero.netInterface.NetHomeInterface;

import java.util.List;
import java.util.Map;

public class MapDataTask extends GSBaseTask {
	@SuppressWarnings("unused")
	private final static String TAG = "MapDataTask";

	private Activity activity;
	private int tabType;
	private Map<String, List<ApplicationInfo>> appMap;

	public MapDataTask(Activity activity, int channelType, int tabType,
			TaskHoldInterface taskHoldInterface) {
		super(channelType, taskHoldInterface);
		this.tabType = tabType;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... mVoids) {
		int state;
		try {

			NetHomeInterface myInter = InterfaceFactory.getInstannce()
					.getHomeInterface();
			// Only TAB_HOME fetches anything. Any other tab returns LOADDATA_SUCCESS with appMap
			// still null.
			switch (tabType) {
			// 首页
			case Config.TAB_TYPE.TAB_HOME:
				appMap = myInter.getHomeinfoMap(activity);
				break;
			}

			state = TaskHoldInterface.LOADDATA_SUCCESS;
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			// The message comes from e.getMessage(), and the full exception is logged with it.
			Log.e("MapDataTask异常：", e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The map is typed by the interface only as Object, so the holder must cast it back to the
		// map of lists.
		taskHoldInterface.onPostExecute(result, appMap);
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
