/*
 * Fetches one page of an app list for a channel and tab, choosing the home-interface call by
 * channelType. The result goes to one receiver: a GotResultInterface when the second constructor
 * supplied one, otherwise the TaskHoldInterface from GSBaseTask. onPreExecute and onCancelled here
 * only call super, so neither receiver hears about the start or a cancellation.
 */
package com.obnero.task;

import android.app.Activity;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.AppContainer;
import com.obnero.netInterface.GotResultInterface;
import com.obnero.netInterface.NetHomeInterface;

/**
 * Description: 获取游戏列表的分页
 */

public class ListPageDataTask extends GSBaseTask {
	private Activity activity;
	private int tabType;
	private final String TAG = "ListPageDataTask";
	private AppContainer container = null;
	/**
	 * Starts at 1, but both constructors overwrite it with the caller's page.
	 */
	private int page = 1;
	private GotResultInterface gotResultInterface;

	public ListPageDataTask(Activity activity, int channelType, int tabType,
			int page, TaskHoldInterface taskHoldInterface) {
		super(channelType, taskHoldInterface);
		this.tabType = tabType;
		this.activity = activity;
		this.page = page;
	}
	
	/**
	 * Uses the no-argument base constructor, so taskHoldInterface stays null and the result
	 * reaches only gotResultInterface.
	 */
	public ListPageDataTask(Activity activity, int channelType, int tabType,
			int page,GotResultInterface gotResultInterface){
		super();
		this.channelType = channelType;
		this.tabType = tabType;
		this.activity = activity;
		this.page = page;
		this.gotResultInterface = gotResultInterface;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int state = TaskHoldInterface.LOADDATA_SUCCESS;
		try {
			// STANDALONE, SOFT and NETGAME map to getGameChannleList, getSoftChannleList and
			// getNetGameChannleList. For example, SOFT with page 2 calls
			// getSoftChannleList(activity, tabType, 2), and any other channel leaves container
			// null with LOADDATA_SUCCESS.
			switch (channelType) {
			// 返回单机游戏
			case Config.CHANNEL_TYPE.STANDALONE:
				Log.e(TAG, "单机：chanel和ype:" + channelType);
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				NetHomeInterface netStandAloneInterface = InterfaceFactory
						.getInstannce().getHomeInterface();
				container = netStandAloneInterface.getGameChannleList(activity,
						tabType, page);
				break;
			case Config.CHANNEL_TYPE.SOFT:
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				NetHomeInterface netSoftInterface = InterfaceFactory
						.getInstannce().getHomeInterface();
				container = netSoftInterface.getSoftChannleList(activity,
						tabType, page);
				break;
			case Config.CHANNEL_TYPE.NETGAME:
				Log.e(TAG, "网络chanel和ype:" + channelType);
				state = TaskHoldInterface.LOADDATA_SUCCESS;
				NetHomeInterface netGameInterface = InterfaceFactory
				.getInstannce().getHomeInterface();
				container = netGameInterface.getNetGameChannleList(activity,
				tabType, page);
				break;

			}
		} catch (Exception e) {
			// Any exception from the factory or the fetch becomes NET_EXCEPTION, and container
			// keeps its null start value.
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A failed load and an unknown channel both arrive as a null container. The first
		// constructor leaves gotResultInterface null and reports to its task holder instead.
		if (gotResultInterface != null) {
			gotResultInterface.getResult(container);
		} else {
			taskHoldInterface.onPostExecute(result, container);
		}
		Log.e(TAG, "result:container:" + container);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
