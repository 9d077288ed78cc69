/*
 * Loads the gift list for one tab on a background thread and hands it to the holder's callbacks on
 * the UI thread. The tab type picks which list the gift interface fetches. doInBackground fills
 * mList and state, and onPostExecute then passes both fields to taskHoldInterface.onPostExecute.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.bean.GiftBeans;
import com.obnero.netInterface.NetGiftInterface;

import java.util.List;

public class LoadGiftViewDataTask extends AsyncTask<Void, Void, Integer> {
	private final static String tag = "Stone-LoadGiftViewDataTask";

	protected TaskHoldInterface taskHoldInterface;
	private Activity activity;
	protected int channelType;
	private int tabType;
	private List<GiftBeans> mList = null;
	private int state;

	public LoadGiftViewDataTask(Activity act, int channelType, int tabType,
			TaskHoldInterface taskHoldInterface) {
		this.channelType = channelType;
		this.taskHoldInterface = taskHoldInterface;
		this.tabType = tabType;
		this.activity = act;
		Log.e(tag, "礼包列表数据开始加载了");
	}

	@Override
	protected Integer doInBackground(Void... mVoids) {
		// Success is assumed first and is replaced only when the fetch throws.
		state = TaskHoldInterface.LOADDATA_SUCCESS;
		NetGiftInterface myInter = InterfaceFactory.getInstannce()
				.getGiftInterface();
		try {
			// A tab type that is neither GIFT nor ACCOUNTS fetches nothing, so the holder gets
			// LOADDATA_SUCCESS with a null list.
			switch (tabType) {
			case Config.TAB_TYPE.GIFT:

				mList = myInter
						.getGiftView(
								activity,
								"http://c.market.example/netgame.php?act=activity_list&type=1");
				break;
			case Config.TAB_TYPE.ACCOUNTS:
				mList = myInter
						.getGiftView(
								activity,
								"http://c.market.example/netgame.php?act=activity_list&type=2");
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
		// Passes the state field rather than result; both hold the value that doInBackground
		// returned.
		taskHoldInterface.onPostExecute(state, mList);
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
