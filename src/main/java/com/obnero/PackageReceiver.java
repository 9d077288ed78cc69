/*
 * Reacts to system package install and removal broadcasts by bringing the market's download
 * database and the app maps held by MarketApplication up to date, then asking every registered
 * list to refresh. On an install, a download entry keyed by package name plus version code is
 * marked INSTALLED, or an app found only in the installed map is recorded as LOCALINSTALLED, and a
 * background thread reports the install to a stats server. On a removal, LOCALINSTALLED rows are
 * deleted and INSTALLED rows become UNINSTALLED. Any exception is logged and the rest of the
 * handling is skipped.
 */
package com.obnero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.task.LoadUpdateAppinfoTask;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class PackageReceiver extends BroadcastReceiver {
	private static final String TAG = "PackageReceiver";
	private final String packageAdded = "android.intent.action.PACKAGE_ADDED";
	private final String packageRemove = "android.intent.action.PACKAGE_REMOVED";
	/**
	 * Set at the start of each onReceive so updateData can reach it without a parameter.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		this.context = context;
		MarketApplication app = MarketApplication.getInstance();
		Log.d(TAG, "onReceive()-app:" + app);
		// Without the application instance there are no maps to update or lists to refresh.
		if(app==null)
			return;
		if (intent.getAction().equals(packageAdded)) {
			// The data string has the form "package:name", so dropping its first eight characters
			// leaves the package name.
			String packageName = intent.getDataString().substring(8);
			// 如果是本应用安装则不需要更新
			if (!context.getPackageName().equals(packageName)) {
				updateData(app);
			}
			Log.v(TAG, "onReceive()-packageName" + packageName);
			// getPackageInfo throws when the package cannot be found; the outer catch then logs it
			// and no list is refreshed.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				// Same key format as the download map, for example "com.foo*-*12" for version code
				// 12.
				String uniqueId = packageInfo.packageName + "*-*" + packageInfo.versionCode;
				if (app.getDownLoadAppMap().containsKey(uniqueId)) {
					DownloadBean downloadDB = app.getDownLoadAppMap().get(uniqueId);
					if (downloadDB == null) {
						return;
					}
					DBDownloadDao dao = new DBDownloadDao(context);
					downloadDB.setResourceId(packageName);
					downloadDB.setStatus(DownloadStatus.INSTALLED);
					dao.updateDownloadBeanByUniqueId(downloadDB);
					// Rebuilt after the status change, since updateData ran before the database
					// write.
					app.setOverMap(AppPackageUtils.loadOverApp(context));
				} else if (app.getInstalledAppMap().containsKey(packageInfo.packageName)) {
					DBDownloadDao dao = new DBDownloadDao(context);
					DownloadBean tempDown = app.getInstalledAppMap().get(packageInfo.packageName);
					// Only the first sighting is stored; an existing row with this unique id is
					// left untouched.
					if (dao.getByUniqueId(tempDown.getUniqueId()) == null) {
						tempDown.setStatus(DownloadStatus.LOCALINSTALLED);
						dao.add(tempDown);
					}
				}
			}
			String p = packageInfo.packageName;
			// The request token is an MD5 digest of the package name followed by a fixed suffix.
			String token = p + "<TOKEN_SALT>";
			token = MD5.getMD5(token.getBytes());
			final String url = "http://c.appmarket.example/index.php?act=down&p=" + p + "&q=" + "10000" + "&token=" + token
					+ "&imei=" + PhoneAPKDataUtils.getImei(context) + "&paddress=" + PhoneAPKDataUtils.macAdddress;
			final Context context2 = context;
			// onReceive runs on the main thread, where Android does not allow network requests.
			new Thread(new Runnable() {// 开启后台线程请求统计安装结果
				@Override
				public void run() {
					// Stays "null" when the request fails; failures are only printed and logged.
					String result = "null";
					try {
						result = NetConnectFactory.createConnect(context2, url);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "onReceive()~~~发送包安装的信息到服务器result:" + result);
				}
			}).start();
		} else if (intent.getAction().equals(packageRemove)) {
			String packageName = intent.getDataString().substring(8);
			if (context.getPackageName().equals(packageName))
				return;
			DownloadBean beans = app.getInstalledAppMap().get(packageName);
			if (beans != null) {
				String uniqueId = beans.getUniqueId();
				Map<String, DownloadBean> downLoadMap = app.getDownLoadAppMap();
				if ((downLoadMap != null) && (downLoadMap.containsKey(uniqueId))) {
					DownloadBean downloadDB = app.getDownLoadAppMap().get(uniqueId);
					if (downloadDB == null) {
						return;
					}
					DBDownloadDao dao = new DBDownloadDao(context);
					// LOCALINSTALLED rows are deleted outright, INSTALLED rows are kept with
					// status UNINSTALLED, and rows in any other status are left alone.
					if (downloadDB.getStatus() == DownloadStatus.LOCALINSTALLED) {
						dao.deleteByResourceID(downloadDB.getResourceId());
					} else if (downloadDB.getStatus() == DownloadStatus.INSTALLED) {
						downloadDB.setResourceId(packageName);
						downloadDB.setStatus(DownloadStatus.UNINSTALLED);
						dao.updateDownloadBeanByUniqueId(downloadDB);
					}
				}
			}
			// Reloads the maps after any database change so they no longer list the removed
			// package.
			updateData(app);
		}
		// Runs for both actions, and also for any other action that reaches this receiver.
		for (MarketApplication.RefreshListInterface refrListBean : app.getRefreshListInterfaceSet()) {// 遍历适配器，刷新列表
			refrListBean.refresh();
		}
	}catch(Exception e){
		Log.e(TAG, e.getMessage(), e);
	}
	}

	/**
	 * Replaces the download, installed and finished-app maps with fresh loads, then starts
	 * LoadUpdateAppinfoTask with false; it relies on the context field set in onReceive.
	 */
	private void updateData(MarketApplication app) {
		if (app != null) {
			app.setDownLoadAppMap(AppPackageUtils.loadAllDownloadApp(context));
			app.setInstalledAppMap(AppPackageUtils.loadInstalledApp(context));
			app.setOverMap(AppPackageUtils.loadOverApp(context));
			LoadUpdateAppinfoTask loadUpdateAppinfoTask = new LoadUpdateAppinfoTask(app, false);
			loadUpdateAppinfoTask.execute();
		}
	}
}
