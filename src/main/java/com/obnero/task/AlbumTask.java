/*
 * Loads album channel items for one tab on a background thread and reports them to a
 * TaskHoldInterface. onPreExecute and onCancelled are forwarded to the holder. doInBackground
 * fetches through the album interface from InterfaceFactory, and onPostExecute hands the holder
 * the state code together with the list.
 */
package com.obnero.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obnero.InterfaceFactory;
import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetAlbumInterface;

import java.util.List;

public class AlbumTask extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	private static final String TAG = "Stone-AlbumTask";
	private TaskHoldInterface taskHoldInterface;
	private int tabType;
	private List<CRDataItems> container;

	public AlbumTask(Activity activity, int tabType,
			TaskHoldInterface taskHoldInterface) {
		this.taskHoldInterface = taskHoldInterface;
		this.tabType = tabType;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The -1 start value is replaced before any call. A thrown exception turns it into
		// NET_EXCEPTION and leaves container null.
		int state = -1;
		try {
			state = TaskHoldInterface.LOADDATA_SUCCESS;
			Log.e(TAG, "doInBackground()--4");
			NetAlbumInterface inface = InterfaceFactory.getInstannce()
					.getAlubmInterface();
			container = inface.getAlbumChannleList(activity, tabType);
		} catch (Exception e) {
			state = TaskHoldInterface.NET_EXCEPTION;
			Log.e(TAG, e.getMessage(), e);
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.e(TAG, "onPostExecute()-container:" + container);
		// AsyncTask runs this on the UI thread after doInBackground returns, so container is read
		// only once the fetch has finished or failed.
		taskHoldInterface.onPostExecute(result, container);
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
