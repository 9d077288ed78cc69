/*
 * Application object holding the shared tables of update, finished, downloading and installed
 * apps, a set of refresh listeners, and a lazily opened update-settings database. onCreate stores
 * the instance for getInstance, fixes the notification ID and creates the listener set, so
 * listener registration works only after it has run. The update and finished maps are static and
 * shared by every instance; the downloading and installed maps belong to one instance. onTerminate
 * cancels the notification and stops DownloadService.
 */
package com.obnero;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnero.download.AppUpdateSettingDB;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.stone.crash.CrashHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 本应用的application对象
 */
public class MarketApplication extends Application {
	
	/** 存放更新列表数据 */
	private static Map<String, DownloadBean> updateAppMap = new HashMap<String, DownloadBean>();
	/** 存放已下载完成列表数据 */
	private static Map<String, DownloadBean> overMap;
	/** 存放下载中信息 */
	private Map<String, DownloadBean> downLoadAppMap;
	/** 存放安装信息 */
	private Map<String, DownloadBean> installedAppMap;
	/** 下载状态变化时的刷新界面接口实现类 */
	private static Set<RefreshListInterface> refreshListInterfaceSet;
	/** 用来在所有activity中共用一份app对象，刷新和写入使用 */
	private static MarketApplication instance;
	/** 下载开始到最后通知notification的ID */
	private int notificationID;
	
	/** 图片分屏字符串：分辨率*密度 */
	private String screenStr;
	
	private static final String TAG = "MarketApplication";

	private AppUpdateSettingDB mIngoreDb;
	public final static String XML_NAME = "mgpShare";
	
	/**
	 * Reads the static field, so any instance returns the same map. It is null until setOverMap is
	 * called.
	 */
	public Map<String, DownloadBean> getOverMap() {
		return overMap;
	}

	public void setOverMap(Map<String, DownloadBean> overMap) {
		MarketApplication.overMap = overMap;
	}

	/**
	 * Callback stored through registerRefreshListInterface. getRefreshListInterfaceSet hands out
	 * the whole set to whoever calls refresh.
	 */
	public interface RefreshListInterface {
		void refresh();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		// The same fixed ID is returned by getNotificationID and cancelled in onTerminate.
		notificationID = 11111111;
		CrashHandler.getInstance();
		// 初始化全局变量， 处于托管状态的下载任务过程中使用
		refreshListInterfaceSet = new HashSet<RefreshListInterface>();
	}

	public MarketApplication(){
		super();
	}
	
	/**
	 * 调用前：在application.onCreate()中已经创建完毕
	 * @return MarketApplication
	 */
	public static MarketApplication getInstance(){
		// Before onCreate has set instance, a plain object is built and kept instead. onCreate is
		// not run for it, so the static listener set stays null until the real application's
		// onCreate runs.
		if(instance == null){
			instance = new MarketApplication();
			Log.e(TAG,"getInstance()");
		}
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG,"onTerminate");
		NotificationManager mNotificationManager =(NotificationManager)
        getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationID);
		Intent intent = new Intent(this, DownloadService.class);
		stopService(intent);
	}

	public Map<String, DownloadBean> getUpdateAppMap() {
		return updateAppMap;
	}

	public void setUpdateAppMap(Map<String, DownloadBean> updateAppMap) {
		Log.v(TAG, "setUpdateAppMap()");
		MarketApplication.updateAppMap = updateAppMap;
	}

	public Map<String, DownloadBean> getDownLoadAppMap() {
		return downLoadAppMap;
	}

	public void setDownLoadAppMap(Map<String, DownloadBean> downLoadAppMap) {
		this.downLoadAppMap = downLoadAppMap;
	}

	public Map<String, DownloadBean> getInstalledAppMap() {
		return installedAppMap;
	}

	public void setInstalledAppMap(Map<String, DownloadBean> installedAppMap) {
		this.installedAppMap = installedAppMap;
		Log.e(TAG, "setInstalledAppMap()~~~~");
	}

	public void registerRefreshListInterface(RefreshListInterface refreshInterface) {
		// HashSet keeps one entry per listener, so registering twice needs only one unregister.
		refreshListInterfaceSet.add(refreshInterface);
	}	

	public void unRegisterRefreshListInterface(RefreshListInterface refreshInterface) {
		refreshListInterfaceSet.remove(refreshInterface);
	}
	public Set<RefreshListInterface> getRefreshListInterfaceSet() {
		return refreshListInterfaceSet;
	}

	public int getNotificationID() {
		return notificationID;
	}

	/**
	 * @return screenStr
	 */
	public String getScreenStr() {
		return screenStr;
	}

	/**
	 * @param screenStr 要设置的 screenStr
	 */
	public void setScreenStr(String screenStr) {
		this.screenStr = screenStr;
	}

	public AppUpdateSettingDB getIngoreDb() {
		// Opened on the first request and reused for this instance afterwards.
		if(null == mIngoreDb){
			mIngoreDb = new AppUpdateSettingDB(this);
		}
		return mIngoreDb;
	}
	
}
