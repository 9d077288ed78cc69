/*
 * Splash screen that prepares app-wide state and then opens MainActivity. onCreate starts a
 * background thread for the desktop shortcut and stops if there is no network. It then counts the
 * launch, records the screen string, posts phone data to the server on another thread, and runs
 * LoadDataTask. That task loads the downloaded and installed app maps into app, brings each
 * download record's status in the database in line with what is installed, and adds records for
 * installed apps that have none. When it finishes, it starts the update check, opens MainActivity
 * and finishes itself.
 */
package com.obnero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obnero.common.BaseActivity;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.task.LoadUpdateAppinfoTask;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ConnectivityUtil;
import com.obnero.util.PhoneAPKDataUtils;
import com.obnero.util.ShortCutUtils;

import java.util.Map;

public class LoadingActivity extends BaseActivity {
	private static final String TAG = "LoadingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		makeNoTitleBar();
		setContentView(R.layout.loading_layout);

		handleShortcut();
		noNetExit();
		// noNetExit only calls finish(), which does not end onCreate, so this check is what skips
		// the rest of startup when there is no network.
		if (isFinishing()) return;
		// 增加启动次数
		PhoneAPKDataUtils.increaseValue(this, "l_c");
		app.setScreenStr(PhoneAPKDataUtils.getScreen(this));

		sendAPKPhoneData();

		LoadDataTask mLoadDataTask = new LoadDataTask();
		mLoadDataTask.execute();
	}

	/**
	 * 判断是否有网络，如果没有网络则退出
	 */
	private void noNetExit() {
		// 判断时候有网络
		if (!ConnectivityUtil.isConnected(this)) {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 创建快捷方式
	 */
	private void handleShortcut() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences("market_preference", Context.MODE_PRIVATE);
				// 未记录安装且桌面上没有快捷方式时才创建
				if (!settings.getBoolean("shortcut_installed", false)
						&& !ShortCutUtils.isExistShortcut(LoadingActivity.this)) {
					ShortCutUtils.createShortcut(LoadingActivity.this,  R.string.app_name,  R.drawable.logo);
					// commit writes synchronously, which only blocks this background thread and
					// not the UI.
					settings.edit().putBoolean("shortcut_installed", true).commit();
				}
			}
		}).start();
	}
	
	/**
	 * The true argument is passed straight to LoadUpdateAppinfoTask together with the application
	 * object.
	 */
	private void loadUpdateData() {
		LoadUpdateAppinfoTask loadUpdateAppinfoTask = new LoadUpdateAppinfoTask(app, true);
		loadUpdateAppinfoTask.execute();
	}
	
	/**
	 * 从手机中携带数据发送给服务器
	 */
	protected void sendAPKPhoneData() {
		new Thread() {
			@Override
			public void run() {
				NetHomeInterface netHomeInterface = InterfaceFactory.getInstannce().getHomeInterface();
				try {
					String datas = PhoneAPKDataUtils.getEnterDataStr(LoadingActivity.this);
					// The endpoint is built inline from HOST rather than taken from Config.
					netHomeInterface.sendAPKPhoneData(LoadingActivity.this, Config.HOST + "/index.php?act=enter", datas);
				} catch (Exception e) {
					// A failed report is only printed, so startup neither waits for it nor stops
					// because of it.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 需要加载的数据
	 * 
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread. The maps on app are replaced here before onPostExecute
			// opens MainActivity, which therefore sees the refreshed data.
			app.setDownLoadAppMap(AppPackageUtils
					.loadAllDownloadApp(LoadingActivity.this));
			Map<String, DownloadBean> dbBeans = app.getDownLoadAppMap();
			Log.i(TAG, "doInBackground()--本地数据库：" + dbBeans.size());

			app.setInstalledAppMap(AppPackageUtils
					.loadInstalledApp(LoadingActivity.this));
			Map<String, DownloadBean> edBeans = app.getInstalledAppMap();
			Log.i(TAG, "doInBackground()--本地已安装:" + edBeans.size());

			// 按已安装的应用同步本地数据库中的下载状态
			DBDownloadDao dao = null;
			for (String key : dbBeans.keySet()) {
				DownloadBean bean = dbBeans.get(key);
				// A record still marked DOWNLOADING is set to PAUSED, both in memory and in the
				// database.
				if (bean.getStatus() == DownloadStatus.DOWNLOADING) {
					bean.setStatus(DownloadStatus.PAUSED);
					// The DAO is created on the first write only and then reused for the rest of
					// the task.
					if(dao == null) dao = new DBDownloadDao(
							LoadingActivity.this);
					dao.updateDownloadBeanByUniqueId(bean);
				}

				// The installed map's keys are compared with resource ids here. A record marked
				// INSTALLED whose id is no longer among them becomes UNINSTALLED, and a
				// LOCALINSTALLED one is deleted. A record whose id is installed but has any other
				// status becomes INSTALLED.
				if (!edBeans.keySet().contains(dbBeans.get(key).getResourceId())) {
					if (dbBeans.get(key).getStatus() == DownloadStatus.INSTALLED) {
						if(dao == null) dao = new DBDownloadDao(
								LoadingActivity.this);
						DownloadBean db = dbBeans.get(key);
						db.setStatus(DownloadStatus.UNINSTALLED);
						dao.updateDownloadBeanByUniqueId(db);
					} else {
						if (dbBeans.get(key).getStatus() == DownloadStatus.LOCALINSTALLED) {
							if(dao == null) dao = new DBDownloadDao(
									LoadingActivity.this);
							DownloadBean db = dbBeans.get(key);
							dao.deleteByResourceID(db.getResourceId());
						}
					}
				} else {
					if (dbBeans.get(key).getStatus() != DownloadStatus.INSTALLED
							&& dbBeans.get(key).getStatus() != DownloadStatus.LOCALINSTALLED) {
						if(dao == null) dao = new DBDownloadDao(
								LoadingActivity.this);
						DownloadBean db = dbBeans.get(key);
						db.setStatus(DownloadStatus.INSTALLED);
						dao.updateDownloadBeanByUniqueId(db);
						edBeans.remove(db);
					}
				}

			}  

			// Each installed app with no database row for its unique id is added as
			// LOCALINSTALLED, so every installed app ends up with a record.
			for (String key : edBeans.keySet()) {
				if(dao == null) dao = new DBDownloadDao(LoadingActivity.this);
				DownloadBean db = edBeans.get(key);
				if (dao.getByUniqueId(db.getUniqueId()) == null) {
					db.setStatus(DownloadStatus.LOCALINSTALLED);
					dao.add(db);
				}
			}

			// The map from loadOverApp is loaded last, after the database changes above.
			app.setOverMap(AppPackageUtils.loadOverApp(LoadingActivity.this));

			System.gc();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The update check starts only after all maps on app are set.
			loadUpdateData();
			Intent activityIntent = new Intent(LoadingActivity.this, MainActivity.class);
			startActivity(activityIntent);
			// Finishing removes the splash screen from the back stack, so pressing back in
			// MainActivity does not return here.
			LoadingActivity.this.finish();

			System.gc();
		}
	}
}
