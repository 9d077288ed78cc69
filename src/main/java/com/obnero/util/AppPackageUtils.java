/*
 * Gathers app and download data into maps and opens the system install and uninstall screens.
 * Installed non-system packages are read from PackageManager and wrapped as DownloadBean objects
 * keyed by package name. The load*Map helpers query DBDownloadDao for all, finished, suspended or
 * downloading records and key those by unique id. loadInstalledApp builds each bean's unique id in
 * the same package-name-and-version form, so callers can match the two sides. Install and
 * uninstall only start activities and return before the user acts.
 */
package com.obnero.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序工具类
 * 
 */
public class AppPackageUtils {

	private static final String TAG = "AppPackageUtils";

	/**
	 * 应用状态
	 * 
	 */
	public static enum Operation {
		DOWNLOAD,
		DOWNLOAD_PAUSE,
		RESUME_DOWNLOAD,
		UPDATE,
		INSTALL,
		INSTALLED
	}
	/**
	 * Returns one bean per package whose FLAG_SYSTEM bit is clear, keyed by package name, so
	 * preinstalled system apps never appear; the map is empty if every package is a system one.
	 */
	public static Map<String,DownloadBean> loadInstalledApp(Context context){
		Map<String,DownloadBean> installedAppMap = new HashMap<String, DownloadBean>();
		PackageManager pm = context.getPackageManager();	
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for(int i=0;i<packageInfos.size();i++){
			PackageInfo packageInfo = packageInfos.get(i);
			int ret = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
			if(ret==0){
				DownloadBean db = new DownloadBean();
				// The unique id joins package name and version code with "*-*": package
				// com.example.app at version 12 gives com.example.app*-*12, so a new version of
				// the same app gets a different id.
				String uniqueId = packageInfo.packageName+"*-*"+packageInfo.versionCode;
				String filePath = packageInfo.applicationInfo.publicSourceDir;
				File file = new File(filePath);
				// The size comes from the APK at publicSourceDir; File.length returns 0 when that
				// file is missing or unreadable, so the size can be 0.
				long flieSize = file.length();
				
				db.setPackageInfo(packageInfo);
				db.setAppVersionName(packageInfo.versionName);
				db.setUniqueId(uniqueId);
				// Fields with no source for installed apps get the literal text "null", not a null
				// reference, so null checks do not catch them.
				db.setExtend("null");
				db.setAppDetailUrl("null");
				db.setIconDownloadUrl("null");
				db.setDownloadTime(new Date());
				// The display label is resolved through PackageManager and stored as the filename.
				db.setFilename(packageInfo.applicationInfo.loadLabel(pm).toString());//AppName
				db.setResourceId(packageInfo.packageName);
				db.setAppVersionCode(packageInfo.versionCode);
				db.setFileSize(flieSize);
				db.setPackageInfo(packageInfo);

				installedAppMap.put(packageInfo.packageName, db);
			}
		}
		return installedAppMap;
		
	}
	
	/**
	 * Unlike loadInstalledApp, this keeps system packages too and returns one name per installed
	 * package, in PackageManager order.
	 */
	public static List<String> getAllAppPackageName(Context context){
		List<String> result = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();	
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for(int i=0;i<packageInfos.size();i++){
			PackageInfo packageInfo = packageInfos.get(i);
			String appPackName = packageInfo.applicationInfo.packageName;
			
			result.add(appPackName);
		}
		return result;
		
	}
	
	public static Map<String,DownloadBean> loadAllDownloadApp(Context context){
		Map<String,DownloadBean> downloadAppMap = new HashMap<String, DownloadBean>();
		// Each call creates a fresh DAO; a null list from the DAO gives an empty map, and records
		// sharing a unique id collapse to the last one read.
		DBDownloadDao dao = new DBDownloadDao(context);
		List<DownloadBean> downloadAppList = dao.getDownloadAllBeans();
		if(downloadAppList!=null){
			for (DownloadBean db:downloadAppList) {
				downloadAppMap.put(db.getUniqueId(), db);
			}
		}
		Log.i(TAG, "loadAllDownloadApp()最初数据库Beans:"+downloadAppMap.size());
		return downloadAppMap;
		
	}
	/**
	 * Builds the map the same way as loadAllDownloadApp, but over the DAO's finished records.
	 */
	public static Map<String,DownloadBean> loadOverApp(Context context){
		Map<String,DownloadBean> downloadAppMap = new HashMap<String, DownloadBean>();
		DBDownloadDao dao = new DBDownloadDao(context);
		List<DownloadBean> downloadAppList = dao.getOverBeans();
		if(downloadAppList!=null){
			for (DownloadBean db:downloadAppList) {
				downloadAppMap.put(db.getUniqueId(), db);
			}
		}
		Log.v(TAG, "loadOverApp()--beans:"+downloadAppMap.size());
		return downloadAppMap;
		
	}
	/**
	 * Returns true as soon as the installer activity starts, not when installation succeeds; any
	 * exception, such as no matching installer activity, is logged and gives false.
	 */
	public static boolean installApp(Context mContext,String packagePath){
		boolean result = false;
		try {
			if(!TextUtils.isEmpty(packagePath)){
				Log.i(TAG, "installApp()~~packagePath: "+packagePath);

					Intent intent = new Intent(Intent.ACTION_VIEW);  
					// packagePath is parsed as a URI, so it needs its scheme (a file: URI for a
					// local APK); the archive MIME type routes it as a package.
					intent.setDataAndType(Uri.parse(packagePath), "application/vnd.android.package-archive");   
					// Required when mContext is not an Activity, since starting an activity from
					// any other context needs a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The explicit component pins the intent to the system package installer
					// activity instead of letting the user pick a handler.
					intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					mContext.startActivity(intent);
					result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
		
	}
	
	/**
	 * Opens the system uninstall confirmation for the package; it adds no new-task flag and
	 * catches nothing, so callers pass an Activity context and handle failures themselves.
	 */
	public static void uninstallApp(Context mContext,String pakageName){
		Uri packageURI = Uri.parse("package:"+pakageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);
		
	}

	/**
	 * Builds the map the same way as loadAllDownloadApp, but over suspended records.
	 */
	public static Map<String, DownloadBean> loadSuspendMap(Context context) {
		Map<String,DownloadBean> downloadAppMap = new HashMap<String, DownloadBean>();
		DBDownloadDao dao = new DBDownloadDao(context);
		List<DownloadBean> downloadAppList = dao.getSuspendBeans();
		if(downloadAppList!=null){
			for (DownloadBean db:downloadAppList) {
				downloadAppMap.put(db.getUniqueId(), db);
			}
		}
		Log.v(TAG, "loadOverApp()--beans:"+downloadAppMap.size());
		return downloadAppMap;
	}

	/**
	 * Builds the map the same way as loadAllDownloadApp, but over records still downloading.
	 */
	public static Map<String, DownloadBean> loadDownloadingMap(Context context) {
		Map<String,DownloadBean> downloadAppMap = new HashMap<String, DownloadBean>();
		DBDownloadDao dao = new DBDownloadDao(context);
		List<DownloadBean> downloadAppList = dao.getDownloadingBeans();
		if(downloadAppList!=null){
			for (DownloadBean db:downloadAppList) {
				downloadAppMap.put(db.getUniqueId(), db);
			}
		}
		Log.i(TAG, "loadDownloadingMap()--beans:"+downloadAppMap.size());
		return downloadAppMap;
	}
	
	/**
	 * 获取应用共享的SharedPreferences
	 * @param context
	 * @return SharedPreferences
	 * 
	 */
	public static  SharedPreferences getSharedPreferences(Context context) {
		// Every caller gets this one private preferences file, so keys written through it are
		// visible across the app.
		return context.getSharedPreferences("mgpShare",Context.MODE_PRIVATE);
	}
	

	
}
