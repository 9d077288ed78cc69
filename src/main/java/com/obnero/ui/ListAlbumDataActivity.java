/*
 * Album list page that loads its data, receives it in onPostExecute and builds an AlbumAdapter for
 * the ListView through a main-thread Handler. It registers with the application for refresh
 * requests. Each request posts a notifyDataSetChanged call, which does nothing until the first
 * successful load has created the adapter.
 */
package com.obnero.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.adapter.AlbumAdapter;
import com.obnero.bean.CRDataItems;

import java.util.List;

/**
 * 专辑列表页
 */
public class ListAlbumDataActivity extends TabPageBaseActivity implements
		AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {

	private final String TAG = "Stone-ListAlbumDataActivity";
	private Context context;
	/**
	 * Message code that tells mHandler to build the adapter.
	 */
	protected static final int WHAT = 17;
	/** ListView **/
	private ListView listView;
	private AlbumAdapter listAdapter;
	private List<CRDataItems> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The load starts before context is assigned; the handler reads context only after a
		// successful load posts WHAT.
		loadData(); // load data
		this.context = getApplicationContext();
		this.listView = (ListView) findViewById(R.id.list_data_listView);
		this.listView.setDivider(getResources().getDrawable(
				R.drawable.listview_line));
		this.listView.setDividerHeight(1);
		this.listView.setSelector(R.drawable.list_layout_color);

		app.registerRefreshListInterface(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On success the result is cast unchecked to a list. A null or empty list returns early,
	 * leaving any existing adapter as it was.
	 */
	public void onPostExecute(int state, Object result) {
		super.onPostExecute(state, result);
		if (state == LOADDATA_SUCCESS) {
			this.items = (List<CRDataItems>) result;
			Log.e(TAG, "onPostExecute():" + (this.items == null ? 0 : this.items.size()));
			if ((this.items == null) || (this.items.size() == 0)) {
				return;
			}
			// The adapter is built in mHandler rather than directly here.
			this.mHandler.sendEmptyMessage(WHAT);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WHAT) {
				// A fresh adapter is built from items on every successful load, replacing the
				// previous one.
				listAdapter = new AlbumAdapter(context,items);
				listView.setAdapter(listAdapter);
			}
		}
	};

	@Override
	public void refresh() {
		// This Handler binds to the calling thread's Looper, so refresh must be called on a thread
		// that has one.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				// Before the first load the adapter is null and the refresh is skipped.
				if(listAdapter==null) return;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

}
