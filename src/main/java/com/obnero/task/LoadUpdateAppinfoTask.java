/*
 * Checks the installed apps against the server for newer versions and stores the results in the
 * application. doInBackground sends one packageName and versionCode pair per installed app through
 * NetUpdateInterface. For each reply entry it builds an UPDATEAPP DownloadBean if the server
 * version is higher, and publishes the map with mApp.setUpdateAppMap. onPostExecute then either
 * only counts the updates on the first run or tells every registered refresh listener to reload.
 * No holder callback is involved.
 */
package com.obnero.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.MainActivity;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.netInterface.NetUpdateInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 更新提醒的AsyncTask，检查已安装应用是否有可升级版本
 */
public class LoadUpdateAppinfoTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "LoadUpdateAppinfoTask";
	private MarketApplication mApp;
	private int state = 0;
	private List<DownloadBean> downloadList;
	/**
	 * Chooses the onPostExecute branch: true only logs, and false refreshes the listeners.
	 */
	private Boolean isInit;//是否是第一次进入
	private Map<String, DownloadBean> map;

	public LoadUpdateAppinfoTask(MarketApplication app,Boolean init) {
		mApp = app;
		this.isInit = init;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// Holds the updatable beans keyed by package name. It is published from both the loop and
		// the catch, so a failure partway through still stores the entries built so far.
		Map<String, DownloadBean> updateMap = new HashMap<String, DownloadBean>();
		try {
			map = mApp.getInstalledAppMap();
			if (map != null) {// 有本地应用时进行更新检查
				// One request entry is built per installed app. For example, an installed version
				// code 12 is sent as the string "12".
				Iterator<String> iter = map.keySet().iterator();// 从本地应用map里遍历获取对应的packageName、versionCode
				String packageName;
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				while (iter.hasNext()) {
					packageName = iter.next();
					Map<String, String> mapdata = new HashMap<String, String>();
					DownloadBean downloadBean = map.get(packageName);
					mapdata.put("packageName", packageName);
					mapdata.put("versionCode", downloadBean.getAppVersionCode()
							+ "");
					list.add(mapdata);
				}

				NetUpdateInterface mInterface = InterfaceFactory.getInstannce().getNetUpdateInterface();
				// 联网获取更新提醒数据
				List<Map<String, String>> responseList = mInterface.getUpdateList(
						mApp, list);
				Log.i(TAG, "doInBackground()~~~网络返回的数据responseList:" + responseList);
				if (responseList != null && responseList.size() > 0
						&& !responseList.equals("null")) {
					downloadList = new ArrayList<DownloadBean>();

					// 需要更新的软件的
					for (int i = 0; i < responseList.size(); i++) {
						// A missing or non-numeric versionCode, or a missing size, throws during
						// parsing and ends the whole loop through the catch.
						packageName = responseList.get(i).get("packageName");
						int versionCode = Integer
								.parseInt(responseList.get(i).get("versionCode"));
						String versionName = responseList.get(i).get("vname");
						String url = responseList.get(i).get("url");
						String size = responseList.get(i).get("size");
						DownloadBean installDB = map.get(packageName);
						// Reply entries for packages that are not installed are skipped. Only a
						// strictly higher code counts: installed 12 against server 13 gives the
						// unique id "pkg*-*13", while 13 against 13 adds nothing.
						if (installDB != null) {// 本地已安装此软件时比较版本号
							if (installDB.getAppVersionCode() < versionCode) {
								DownloadBean db = new DownloadBean();
								db.setUniqueId(packageName + "*-*" + versionCode);
								if (versionName != null) {
									db.setAppVersionName(versionName);
								}
								db.setAppVersionCode(versionCode);
								db.setFileSize(Long.valueOf(size));
								// Resource id, time, file name, path and icon are copied from the
								// installed bean, so the update row shows the same app details.
								db.setResourceId(installDB.getResourceId());
								db.setDownloadTime(installDB.getDownloadTime());
								db.setFilename(installDB.getFilename());
								db.setLocalPath(installDB.getLocalPath());
								db.setIcon(installDB.getIcon());
								db.setStatus(DownloadStatus.UPDATEAPP);
								db.setUrl(url);
								downloadList.add(db);
								updateMap.put(packageName, db);
							}
						}
						// Runs once per reply entry, so the application sees the same growing map
						// after each step.
						mApp.setUpdateAppMap(updateMap);
					}
				}
			}
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			mApp.setUpdateAppMap(updateMap);
			e.printStackTrace();
			Log.e(TAG, "异常~~doInBackground():" + e.toString());
		}
		state = TaskHoldInterface.LOADDATA_SUCCESS;
		return state;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Unboxes isInit, so a null passed to the constructor would throw here.
		if(isInit){
		if (mApp != null && mApp.getUpdateAppMap() != null&&mApp.getUpdateAppMap().size() > 0) {
			// The count comes from the application's map, so an earlier run's results also count
			// when this run found none.
			String str = "手游乐园检测到共有"+ mApp.getUpdateAppMap().size() + "个可升级软件";
			Log.e(TAG, "不用去发送消息了。");
		}
		}else{
			// Each listener registered on the application is refreshed on the UI thread after the
			// map has been updated.
			for (MarketApplication.RefreshListInterface refreshListInterface : mApp
					.getRefreshListInterfaceSet()) {
				refreshListInterface.refresh();
			}	
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Posts an auto-cancelling notification that opens MainActivity with IS_UPGRADE_SOFT set to
	 * true. FLAG_UPDATE_CURRENT with request code 0 makes a later call reuse the same pending
	 * intent and replace its extras. The notification id comes from the application.
	 */
	private void sendnNotification(String title, String description) {
		Notification notification = new Notification(R.drawable.logo, title,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(mApp, MainActivity.class);
		notificationIntent.putExtra("IS_UPGRADE_SOFT", true);// 标记由升级通知打开
		PendingIntent intent = PendingIntent.getActivity(mApp, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mApp, title, description, intent);
		NotificationManager notificationManager = (NotificationManager) mApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(mApp.getNotificationID(), notification);
	}

}
