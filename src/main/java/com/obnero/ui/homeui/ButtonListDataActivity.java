/*
 * A tab page with a list: onCreate runs the base setup, then looks up list_data_listView. refresh
 * has an empty body, and onPostExecute passes the task result to the base class and logs.
 */
package com.obnero.ui.homeui;

import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.task.TaskHoldInterface;
import com.obnero.ui.TabPageBaseActivity;

public class ButtonListDataActivity extends TabPageBaseActivity implements
		TaskHoldInterface, AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {

	private static final String TAG = "stone-ButtonListDataActivity";
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()...");
		listView = (ListView) findViewById(R.id.list_data_listView);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onPostExecute(int state, Object result) {
		super.onPostExecute(state, result);
		Log.e(TAG, "onPostExecute()...");
	}

}
