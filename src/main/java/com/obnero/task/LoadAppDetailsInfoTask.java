/*
 * Loads the details of one application in the background, attaches its screenshot URLs, sets its
 * state by comparing it with the installed package, and hands the result to a TaskHoldInterface.
 * doInBackground makes two calls on the details interface in order, and the ApplicationInfo
 * returned by the first is the input for the image list. onPreExecute notifies the holder, but
 * onCancelled does not, so a cancelled task reports nothing.
 */
package com.obnero.task;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.netInterface.NetAppDetailsInterface;

import java.util.List;

/**
 *  加载应用详情信息
 */
public class LoadAppDetailsInfoTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "LoadAppDetailsInfoTask";
	private Activity mActivity;
	private TaskHoldInterface mtaskHoldInterface;
	private ApplicationInfo requestApplicationInfo;
	private ApplicationInfo responseInfo;
	/**
	 * Holds the returned state code. It is 0 until doInBackground assigns it.
	 */
	private int state;
	
	public LoadAppDetailsInfoTask(Activity activity,TaskHoldInterface taskHoldInterface, ApplicationInfo app){
		state = 0;
		mActivity = activity;
		mtaskHoldInterface = taskHoldInterface;
		requestApplicationInfo = app;
		Log.e(TAG, "app:"+app);
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			NetAppDetailsInterface netAppDetailsInterface = InterfaceFactory.getInstannce().getNetAppDetailsInterface();
			responseInfo = netAppDetailsInterface.getApplicationInfo(mActivity, requestApplicationInfo);
			List<String> screenShotList =netAppDetailsInterface.getAppImageUrlList(mActivity, responseInfo);
			
			Log.e(TAG, "doInBackground(Void... params)~~screenShotList:"+screenShotList.size());
			responseInfo.setTruncationImage(screenShotList);
			PackageManager packageManager = mActivity.getPackageManager();
			// PackageManager.getPackageInfo throws NameNotFoundException when the package is not
			// installed, which sends control to the catch that reads download state.
			PackageInfo packageInfo = packageManager.getPackageInfo(responseInfo.getAppPackageName(), PackageManager.GET_SERVICES);
			if(null != packageInfo){
				// With an installed versionCode of 5 and a server versionCode of 6 the state
				// becomes UPDATEAPP. A server value of 5 or lower gives INSTALLED.
				if(packageInfo.versionCode<responseInfo.getVersionCode()){
					responseInfo.setState(DownloadStatus.UPDATEAPP);
				}else if(packageInfo.versionCode >=responseInfo.getVersionCode()){
					responseInfo.setState(DownloadStatus.INSTALLED);
				}
			}
			state = TaskHoldInterface.LOADDATA_SUCCESS;
		}catch(PackageManager.NameNotFoundException e1){
			Log.e(TAG, "异常："+e1.toString());
			MarketApplication application = MarketApplication.getInstance();
			// The application's download map is looked up by uniqueId. A matching entry supplies
			// the download status and local file path, and with no entry the state becomes -1.
			DownloadBean downloadBean = application.getDownLoadAppMap().get(responseInfo.getUniqueId());
			if(null != downloadBean){
				responseInfo.setState(downloadBean.getStatus());
				responseInfo.setFilePath(downloadBean.getLocalPath());
			}else{
				responseInfo.setState(-1);
			}
			// 应用未安装不算失败
			state = TaskHoldInterface.LOADDATA_SUCCESS;
			e1.printStackTrace();
		}catch (Exception e) {
			// Any other failure, including a null screenshot list reaching size(), reports
			// NET_EXCEPTION. responseInfo may then be null or only partly filled when it is handed
			// to the holder.
			e.printStackTrace();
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
		Log.e(TAG, "onPostExecute()~~~info"+responseInfo);
		mtaskHoldInterface.onPostExecute(result, responseInfo);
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
