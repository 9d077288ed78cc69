/*
 * Shared base for background tasks that carry a channel type and a TaskHoldInterface. Its own
 * doInBackground returns null, so subclasses override it to do the work.
 */
package com.obnero.task;

import android.os.AsyncTask;

/**
 * Description: Task基类
 */

public class GSBaseTask extends AsyncTask<Void, Void, Integer> {

	protected int channelType;
	protected TaskHoldInterface taskHoldInterface;
	
	public GSBaseTask(int channelType, TaskHoldInterface taskHoldInterface) {
		this.channelType = channelType;
		this.taskHoldInterface = taskHoldInterface;
	}

	/**
	 * Leaves channelType at 0 and taskHoldInterface null.
	 */
	public GSBaseTask() {
		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return null;
	}

}
