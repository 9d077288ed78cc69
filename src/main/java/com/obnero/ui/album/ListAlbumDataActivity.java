/*
 * Shows one album list page: onCreate starts the album load through loadData and sets up the list
 * view. onPostExecute takes a successful result as a list of CRDataItems. A non-empty list is
 * posted to mHandler, which builds the AlbumAdapter and attaches it.
 */
package com.obnero.ui.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.obnero.R;
import com.obnero.adapter.AlbumAdapter;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.TabPageBaseActivity;

import java.util.List;

/**
 * 专辑数据列表
 * 
 */
public class ListAlbumDataActivity extends TabPageBaseActivity {

	protected static final int WHAT = 17;
	private final String TAG = "ListAlbumDataActivity";
	private ListView listView;
	private List<CRDataItems> items;
	private AlbumAdapter listAdapter;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Album tab types (-2, 16, 17) need no params, so loadData() can be called with no
		// arguments.
		loadData();
		
		context = this.getApplicationContext();

		listView = (ListView) this.findViewById(R.id.list_data_listView);
		listView.setDivider(getResources().getDrawable(
				R.drawable.listview_line));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.list_layout_color);
	}

	@Override
	public void onPostExecute(int state, Object data) {
		super.onPostExecute(state, data);// 关闭对话框

		if (state == LOADDATA_SUCCESS) {
			items = (List<CRDataItems>)data;
			Log.e(TAG, "onPostExecute():" + (null != items ? items.size() : 0));
			// A null or empty result posts nothing, so the list keeps no adapter.
			if(null != items && 0 != items.size()){
				mHandler.sendEmptyMessage(WHAT);
			}
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The adapter reads the items field as it stands when the message is handled.
			if(msg.what == WHAT){
				listAdapter = new AlbumAdapter(
						context, items);
				listView.setAdapter(listAdapter);
			}
		}
		
	};
	
}
