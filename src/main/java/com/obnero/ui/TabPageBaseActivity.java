/*
 * Reads a channel type and tab type from the launching intent, picks a layout for that tab type
 * and builds a loading dialog; subclasses then call loadData, which starts a background task
 * chosen by the same tab type and passes this object as its callback. The onPreExecute callback
 * shows the dialog, while onPostExecute and onCancelled dismiss it. onPostExecute also shows a
 * toast for the two failure states and leaves successful data to overriding subclasses. loadData
 * depends on the tab type, URL and application info set in onCreate, so onCreate must run first.
 */
package com.obnero.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.TabBaseActivity;
import com.obnero.task.AlbumTask;
import com.obnero.task.ListClassifyDataTask;
import com.obnero.task.ListItemTask;
import com.obnero.task.ListPageDataTask;
import com.obnero.task.ListTagTask;
import com.obnero.task.LoadAppDetailsInfoTask;
import com.obnero.task.LoadCommentDataTask;
import com.obnero.task.LoadGiftViewDataTask;
import com.obnero.task.MapDataTask;
import com.obnero.task.TaskHoldInterface;

/**
 * 每个tab中分页面基类activity<br> 该类负责创建loading对话框，载入数据<br>
 * 理论上讲 子类在onCreate中调用loadData()方法就可以展示页面了。
 */
public class TabPageBaseActivity extends TabBaseActivity implements
		TaskHoldInterface {

	private final String TAG = "TabPageBaseActivity";
	protected LayoutInflater inflater;
	protected Dialog dialogLoading;
	protected int channelType;
	protected int tabType;
	protected ApplicationInfo mApplicationInfo;
	protected String url = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Defaults apply when the extra is absent: channel 1, and tab 10, which gives the
		// list_data layout and a ListClassifyDataTask.
		channelType = this.getIntent().getIntExtra("KEY_CHANNEL_TYPE", 1);
		tabType = this.getIntent().getIntExtra("key_tab_type", 10);

		Log.i(TAG, "onCreate()--channelType:" + channelType);
		// 根据不同频道加载不同的数据列表
		switch (tabType) {
		case 5:
			this.setContentView(R.layout.list_data);
			break;
		case 6:
			this.setContentView(R.layout.list_data);
			break;
		case -3:
			// Replaces the empty default and becomes null if the intent carries no "item-url"
			// extra.
			url = this.getIntent().getStringExtra("item-url");
			this.setContentView(R.layout.list_data);
			break;
		case -1:
			url = this.getIntent().getStringExtra("item-url");
			this.setContentView(R.layout.list_page_data);
			break;

		case 14:
			this.setContentView(R.layout.list_page_data);
			break;

		case -10:
			url = this.getIntent().getStringExtra("item-url");
			this.setContentView(R.layout.home_new_service_layout);
			break;

		// Detail tabs set no content view here and only read the application info that loadData
		// later hands to the detail or comment task.
		case 23:// 详情
		case 24:
		case 25:
			mApplicationInfo = getInfo();
			break;
				
		case 1:
		case 2:
		case 4:
			this.setContentView(R.layout.list_page_data);
			break;

		case 10:
		case 13:
			this.setContentView(R.layout.list_data);
			break;

		case -2:
		case 16:
		case 17:
			this.setContentView(R.layout.list_data);
			break;

		// Covers tab types that loadData still handles, such as 0, -4, -8 and -9.
		default:
			Log.d(TAG, "onCreate()--default");
			this.setContentView(R.layout.list_page_data);
			break;

		}
		inflater = this.getLayoutInflater();

		// When the page is embedded in a parent activity, the dialog is built on the parent's
		// context so it shows in the parent's top-level window.
		if(this.getParent() != null){
			dialogLoading = new Dialog(this.getParent(), R.style.Dialog);
		} else{
			dialogLoading = new Dialog(this, R.style.Dialog);
		}
		View loadingV = inflater.inflate(R.layout.loading, null);
		dialogLoading.setContentView(loadingV);
	}

	/**
	 * 加载数据 利用已传递的参数值，主要包括channelType、tabTye、动态的开始索引动移
	 * 
	 */
	protected void loadData(Object... params) {
		// params is read only by the list-page case, which needs params[0] to be an Integer start
		// index; for tabs 1, 2, 4 or -4, calling loadData() with no arguments throws
		// ArrayIndexOutOfBoundsException. Tabs 13 and 14 fall to default and start no task.
		switch (tabType) {
		case 5:
		case 6:
		case 10: {
			ListClassifyDataTask task = new ListClassifyDataTask(this,
					channelType, tabType, this);
			task.execute();
		}
			break;
		case -3: {
			ListTagTask task = new ListTagTask(this, channelType, tabType, url, this);
			task.execute();
		}
			break;
		case 0:
			Log.d(TAG, "loadData()--首页加载任务");
			MapDataTask task = new MapDataTask(this, channelType, tabType, this);
			task.execute();
			break;
		case -9:
		case -8: {
			LoadGiftViewDataTask lgTask = new LoadGiftViewDataTask(this, channelType, tabType,
					this);
			lgTask.execute();
		}
			break;
		case -4:
		case 1:
		case 2:
		case 4: {
			Log.d(TAG, "loadData()-- ");
			ListPageDataTask ldTask1 = new ListPageDataTask(this, channelType,
					tabType,
					(Integer) params[0], this);
			ldTask1.execute();
		}
			break;

		case -10:
		case -1: {
			ListItemTask task1 = new ListItemTask(this, channelType, tabType,
					url, this);
			task1.execute();
		}
			break;

		case 23:
		case 25: {
			Log.i(TAG, "游戏详情玩家评论加载数据");
			LoadAppDetailsInfoTask la = new LoadAppDetailsInfoTask(this,
					this, mApplicationInfo);
			la.execute();
		}
			break;

		// Comments are loaded starting from index 0.
		case 24: {
			LoadCommentDataTask laCommentDataTask = new LoadCommentDataTask(
					this, this, mApplicationInfo, 0);
			laCommentDataTask.execute();
		}
			break;
			
		case -2:
		case 16:
		case 17: {
			Log.d(TAG, "loadData()-- tabType:" + tabType);
			AlbumTask album = new AlbumTask(this, tabType, this);
			album.execute();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 加载完成 主要处理异常情况,101:加载数据失败 102:网络未连接
	 * 获取到的数据由子类重写onPostExecute(int, Object)来处理
	 */
	@Override
	public void onPostExecute(int state, Object data) {

		// Any state other than the two failure constants shows no toast and only dismisses the
		// dialog below.
		switch (state) {
		case LOADDATA_FAIL:// 错误,这里没有进行本地加载
			Toast.makeText(this, getString(R.string.load_data_fail),
					Toast.LENGTH_LONG).show();
			break;
		case NET_EXCEPTION:// 网络请求错误
			Toast.makeText(this, getString(R.string.net_exception),
					Toast.LENGTH_LONG).show();
			break;

		}

		if (null != dialogLoading && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}

	}

	@Override
	public void onProgressUpdate(Object... values) {
	}

	@Override
	public void onCancelled() {
		if (null != dialogLoading && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}

	@Override
	/*
	 * 显示加载对话框
	 */
	public void onPreExecute() {
		// The isShowing check keeps a repeated pre-execute call from showing the dialog twice.
		if (null != dialogLoading && !dialogLoading.isShowing()) {
			dialogLoading.show();
		}
	}
	
	/**
	 * The intent must carry a "myBundle" bundle holding a serializable ApplicationInfo under
	 * "appinfomation"; otherwise this throws.
	 */
	private ApplicationInfo getInfo(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getBundleExtra("myBundle");
		return (ApplicationInfo) bundle.getSerializable("appinfomation");
	}
}
