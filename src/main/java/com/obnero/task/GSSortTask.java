/*
 * Background task that returns a result code and forwards each lifecycle stage (pre-execute,
 * post-execute, cancel) to the TaskHoldInterface given to the constructor. The background step
 * only sets the code. Nothing here assigns categoryList, so the post-execute callback receives
 * null.
 */
package com.obnero.task;

import android.content.Context;
import android.util.Log;

import com.obnero.bean.Category;

import java.util.List;

public class GSSortTask extends GSBaseTask {
	private static final String TAG = "GSSortTask";
	private Context context; // 当前activity
	private List<Category> categoryList = null; // 分类列表

	public GSSortTask(Context context, int channelType,
			TaskHoldInterface taskHoldInterface) {
		super(channelType, taskHoldInterface);
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Starts as success, so an empty try block always reports LOADDATA_SUCCESS.
		int resultCode = TaskHoldInterface.LOADDATA_SUCCESS;
		try {
			// 分类数据暂未按频道加载
		} catch (Exception e) {
			resultCode = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return resultCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread after the background step and passes the code together with
		// categoryList.
		super.onPostExecute(result);
		// 调用UI线程
		taskHoldInterface.onPostExecute(result, categoryList);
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
