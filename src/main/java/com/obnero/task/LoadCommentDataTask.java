/*
 * Loads one page of comments for an application in the background and passes a CommentContainer to
 * a TaskHoldInterface. It first fetches the application's details, then requests comments for the
 * returned ApplicationInfo rather than the one passed in. So each page costs two calls on the
 * details interface. onPreExecute notifies the holder before calling super, while onCancelled does
 * not notify it.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.CommentContainer;
import com.obnero.netInterface.NetAppDetailsInterface;

/**
 *  加载应用评论列表
 */
public class LoadCommentDataTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "LoadAppDetailsInfoTask";
	/**
	 * The page number is passed unchanged to getAppCommentList.
	 */
	private int mPage;
	private Activity mActivity;
	private TaskHoldInterface mtaskHoldInterface;
	private ApplicationInfo requestApplicationInfo;
	private CommentContainer commentContainer;
	/**
	 * The return code stays 0 until doInBackground sets LOADDATA_SUCCESS or NET_EXCEPTION.
	 */
	private int state;
	
	public LoadCommentDataTask(Activity activity,TaskHoldInterface taskHoldInterface, 
			ApplicationInfo app,int page){
		state = 0;
		mActivity = activity;
		mtaskHoldInterface = taskHoldInterface;
		requestApplicationInfo = app;
		mPage =page;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {
			NetAppDetailsInterface netAppDetailsInterface = InterfaceFactory.getInstannce().getNetAppDetailsInterface();
			ApplicationInfo responseApplicationInfo = netAppDetailsInterface.getApplicationInfo(mActivity, requestApplicationInfo);
			commentContainer = netAppDetailsInterface.getAppCommentList(mActivity, responseApplicationInfo, mPage);
			state = TaskHoldInterface.LOADDATA_SUCCESS;
		}catch (Exception e) {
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
		Log.i(TAG, "onPostExecute()~~1result:"+result);
		mtaskHoldInterface.onPostExecute(result, commentContainer);
		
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
