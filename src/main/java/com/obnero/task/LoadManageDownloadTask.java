/*
 * Gathers the download manager's data off the UI thread and hands it to the holder as a list of
 * two lists. The first list joins the downloading and suspended maps, both loaded through
 * AppPackageUtils. The second list holds the finished downloads from the application's over map.
 * The outcome code is passed with the data to mtaskHoldInterface.onPostExecute.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.MarketApplication;
import com.obnero.download.DownloadBean;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadManageDownloadTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "LoadManageDownloadTask";
	private int state=0;
	private TaskHoldInterface mtaskHoldInterface;
	private MarketApplication app;
	private Activity act;
	/**
	 * Index 0 holds the downloading and suspended beans and index 1 the finished ones, so callers
	 * depend on that order.
	 */
	private List<List<DownloadBean>> datasList = new ArrayList<List<DownloadBean>>();

	public LoadManageDownloadTask(TaskHoldInterface taskHoldInterface,
			MarketApplication app, Activity act) {
		this.mtaskHoldInterface = taskHoldInterface;
		this.app = app;
		this.act = act;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			Map<String, DownloadBean> ing = AppPackageUtils
					.loadDownloadingMap(act);
			Map<String, DownloadBean> suspend = AppPackageUtils
					.loadSuspendMap(act);
			// Suspended entries are merged into the downloading map, so a suspended bean replaces
			// a downloading one that has the same key.
			ing.putAll(suspend);
			Map<String, DownloadBean> ed = app.getOverMap();
			app.setOverMap(ed);

			Log.d(TAG, "doInBackground（）数据源 ing：" + ing.size());
			Log.d(TAG, "doInBackground（）数据源 ed：" + ed.size());

			List<DownloadBean> ed_beans = new ArrayList<DownloadBean>();
			List<DownloadBean> ing_beans = new ArrayList<DownloadBean>();

			// 获取正在下载的项
			Iterator<Map.Entry<String, DownloadBean>> iter_ing = ing.entrySet()
					.iterator();
			// Beans come out in the map's iteration order, not in any sorted order.
			while (iter_ing.hasNext()) {
				Map.Entry<String, DownloadBean> entry = iter_ing.next();
				DownloadBean val = entry.getValue();
				Log.v(TAG, "doInBackground（）ing.id:" + val.getUniqueId());
				ing_beans.add(val);
			}
			// 获取完成下载的项
			Iterator<Map.Entry<String, DownloadBean>> iter_ed = ed.entrySet()
					.iterator();
			while (iter_ed.hasNext()) {
				Map.Entry<String, DownloadBean> entry = iter_ed.next();
				DownloadBean val = entry.getValue();
				ed_beans.add(val);
			}

			// Both lists are added only after every step has succeeded. If an exception is thrown
			// earlier, datasList stays empty and the state is NET_EXCEPTION.
			datasList.add(ing_beans);
			datasList.add(ed_beans);
			state = TaskHoldInterface.LOADDATA_SUCCESS;
		} catch (Exception e) {
			Log.e(TAG+"异常:", e.toString());
			state = TaskHoldInterface.NET_EXCEPTION;
		}
		return state;
	}

	@Override
	protected void onPreExecute() {
		mtaskHoldInterface.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute()数据加载成功:"+datasList.size());
		// On failure the holder still gets datasList, which is then empty.
		mtaskHoldInterface.onPostExecute(result, datasList);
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
