/*
 * Shows paged search results for a keyword inside SearchMainActivity. search resets paging, hides
 * the list and detaches its data loader. SearchTask then fetches page 1 on a background thread
 * into appContainer, and on success setViewData copies it into the adapter, reattaches this
 * activity as the loader and shows the list. Later pages come from loadPagedData, which advances
 * currentLoadPage itself. The adapter binds each app row to the shared download map through
 * TextViewDownloadHandler, and the application calls refresh through the registered interface to
 * redraw the rows.
 */
package com.obnero.ui.searchui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.PagedListAdapter;
import com.obnero.common.PagedListView;
import com.obnero.common.TextViewDownloadHandler;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.StringUtils;

import java.util.Map;

/**
 * 搜索结果列表
 */
public class SearchResultActivity extends TabPageBaseActivity implements 
	PagedListView.DataLoader, MarketApplication.RefreshListInterface {
	
	private static final String TAG = "SearchResultActivity";
	private String keywords; // * 关键字
	private PagedListView pagedListView;
	/**
	 * The last page fetched. SearchTask loads the page it holds, and loadPagedData increments it
	 * before each later request.
	 */
	private int currentLoadPage = 1; // * 当前加载页-默认为1
	private MyPagedListAdapter adapter; // * 列表适配器
	private AppContainer appContainer;
	/**
	 * Package name and download key waiting for an install check in onResume; both are cleared
	 * once the check succeeds.
	 */
	private String installPackageName;
	private String uniqueId;
	private ApplicationInfo applicationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page_data);
		pagedListView = (PagedListView) findViewById(R.id.pagedListView);
		pagedListView.setDataLoader(this);
		pagedListView.setDivider(R.drawable.listview_line);
		pagedListView.setDividerHeight(1);
		pagedListView.setSelector(R.drawable.list_layout_color);

		adapter = new MyPagedListAdapter(this);
		pagedListView.setAdapter(adapter);
		
		
		// Uses the parent's inflater, so this activity must be hosted in an ActivityGroup;
		// otherwise getParent() is null.
		View view = getParent().getLayoutInflater().inflate(R.layout.loading,
				null);
		dialogLoading.setContentView(view);
		
		// Paired with the unregister in onDestroy, so the application stops calling refresh on a
		// destroyed activity.
		app.registerRefreshListInterface(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// If the pending package is now installed, its download entry is marked INSTALLED with
			// the installed versionCode, and the pending pair is cleared so this runs once. A
			// package that is still missing throws NameNotFoundException, which is logged and
			// leaves the pair in place for the next resume.
			if(installPackageName!=null){
				PackageInfo pi = getPackageManager().getPackageInfo(installPackageName, 0);
				if(pi!=null&&uniqueId!=null){
					DownloadBean db = app.getDownLoadAppMap().get(uniqueId);
					db.setStatus(DownloadStatus.INSTALLED);
					db.setAppVersionCode(pi.versionCode);
					installPackageName=null;
					uniqueId=null;
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		}catch(PackageManager.NameNotFoundException e){
			Log.e(TAG,e.getMessage(),e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unRegisterRefreshListInterface(this);
	}

	/**
	 * 搜索
	 * @param keywords
	 */
	public void search(String keywords) {
		// Blank or null keywords are ignored, and the current results stay as they are.
		if(!TextUtils.isEmpty(keywords)){
			// appContainer is non-null only after an earlier search, so the first search has
			// nothing to clear.
			if(appContainer!=null){
				adapter.getContainer().appLists.clear();
				adapter.notifyDataSetChanged();
			}
			pagedListView.setVisibility(View.INVISIBLE);
			pagedListView.setDataLoader(null); // * 第一页由SearchTask加载，加载完之前分页不取数据
			currentLoadPage = 1; //* 重新搜索就从第一页开始加载
			SearchTask mSearchTask =  new SearchTask();
			mSearchTask.execute(keywords);
			// Stored after the task starts. loadPagedData reads it only once setViewData
			// reattaches the loader, and that happens after the task ends.
			this.keywords = keywords;
		}
	}

	@Override
	public AppContainer loadPagedData(int pageNo) {
		AppContainer container  = null;
		try{
			// The page comes from currentLoadPage, not from pageNo. After a new search it is 1, so
			// the first paged request asks for page 2. Any exception is logged and null is
			// returned.
			container = InterfaceFactory.getInstannce().getNetSearchInterface().searchList(this, keywords, ++currentLoadPage) ;
			if(container==null){
				container = null;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		return container;
	}
	
	@Override
	public void refresh() {
		Log.e(TAG, "refresh-appContainer:"+appContainer);
		// Posted to the UI thread so the application can call refresh from any thread.
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					
					Log.e(TAG, "refresh--????????");
				}
			}
		};
		runOnUiThread(action);
	}

	/**
	 * 设置view数据
	 */
	private void setViewData() {
		// If the search returned no container, the list stays hidden and detached from the loader.
		if (appContainer != null) {// 数据不为空时则加载数据
			// Replaces rather than appends, since the adapter may still hold rows from an earlier
			// search.
			adapter.getContainer().appLists.clear();
			adapter.addData(appContainer);
			// Called from onPostExecute, which is already on the UI thread, so this runs right
			// away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pagedListView.setDataLoader(SearchResultActivity.this);
					pagedListView.setAdapter(adapter);
					pagedListView.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}
	
	
	/**
	 * 封装列表item布局控件
	 */
	class Holder {

		ImageView ivIcon;

		TextView tvName;

		TextView tvSize;

		RatingBar rbRating;
		
		RelativeLayout layoutItem;

		TextView tvPageLeft;

		TextView tvPageRight;

		TextView tvUpdateDate;

		TextView tvInfor;

		TextView list_btnDownload;
		
		RelativeLayout layoutHeader;
	}
	
	class MyPagedListAdapter extends PagedListAdapter{
		
		TextViewDownloadHandler handler = new TextViewDownloadHandler(
				SearchResultActivity.this, downloadFacade,mUpdateNums);
		
		public MyPagedListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.list_page_data_item, null);
				holder.layoutHeader = (RelativeLayout)convertView.findViewById(R.id.layoutHeader);
				holder.layoutItem = (RelativeLayout)convertView.findViewById(R.id.layoutItem);
				holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
				holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
				holder.tvSize = (TextView)convertView.findViewById(R.id.tvSize);
				holder.rbRating = (RatingBar)convertView.findViewById(R.id.rb);
				holder.tvPageLeft = (TextView)convertView.findViewById(R.id.tvPageLeft);
				holder.tvPageRight = (TextView)convertView.findViewById(R.id.tvPageRight);
				holder.tvInfor = (TextView)convertView.findViewById(R.id.tvInfo);
				holder.list_btnDownload = (TextView)convertView.findViewById(R.id.operation);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			Map<String,DownloadBean> dbBeans = app.getDownLoadAppMap();
			// Rows come from the adapter's container, which setViewData and paging fill.
			final ApplicationInfo appInfo =  container.appLists.get(position);
			holder.tvName.setTag(appInfo);
			
			// A row whose app id is the header marker shows only the header layout.
			if ("$-HEADER-$".equals(appInfo.getAppId())) {
				holder.layoutHeader.setVisibility(View.VISIBLE);
				holder.layoutItem.setVisibility(View.GONE);
			} else {
				holder.layoutHeader.setVisibility(View.GONE);
				holder.layoutItem.setVisibility(View.VISIBLE);
				holder.layoutItem.setTag(appInfo);
				holder.layoutItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ApplicationInfo info = (ApplicationInfo) v.getTag();
						if (info != null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("appinfomation",info);
							intent.putExtras(bundle);
							intent.setClass(SearchResultActivity.this, AppDetailsTab.class);
							startActivity(intent);
						}
					}
				});
				String appName = appInfo.getAppName();
				// Names longer than 8 characters are cut, so a 10-character name shows its first
				// 8.
				if(appName!=null&&appName.length()>8){
					appName  = appName.substring(0, 8);
				}
				holder.tvName.setText(appName);
				String size = appInfo.getAppFileSizeStr();
				// StringUtils turns a plain numeric size into a readable unit; other strings are
				// shown unchanged.
				if (StringUtils.isNumeric(size)){
					size = StringUtils.ChnageB2KBAndM(Float.valueOf(size));
				}
				if(size!=null&&size.trim().length()==0){
				}
				String gameIntroduce = appInfo.getCategoryId();
				gameIntroduce = new StringBuilder().append((gameIntroduce == null ? " ": gameIntroduce)).toString();
				String gameLanguage = appInfo.getAppLanguage();
				gameLanguage = gameLanguage == null ? " ": gameLanguage;
				
				String gameSize = size;
				gameSize = gameSize == null || gameSize.trim().equals("0") ? ""
						: gameSize;
				// Joins category id, language and size with single spaces. For example, category
				// 12 with no language and size 0 gives "12" followed by three spaces.
				String showStr = new StringBuilder().append(gameIntroduce)
						.append(" ").append(gameLanguage).append(" ")
						.append(gameSize).toString();
				holder.tvInfor.setText(showStr);
				
				holder.rbRating.setRating(appInfo.getStarRating());
				handler.setIcon(holder.ivIcon, appInfo, SearchResultActivity.this);
				
				holder.list_btnDownload.setTag(appInfo);
				// Sets the button text from the app's entry in the download map; the same shared
				// handler also handles clicks.
				handler.textViewStateHandler(appInfo,
						holder.list_btnDownload,dbBeans);
				holder.list_btnDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handler.textViewClickHandler(v);
					}
				});
			}
			
			return convertView;
		}

		@Override
		protected void addData(AppContainer container) {
			super.addData(container);
		}
	
	}
	/**
	 * 搜索task
	 *
	 */
	class SearchTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialogLoading!=null){
				dialogLoading.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			try {
				// Runs on a worker thread. A null result still counts as success, and any
				// exception makes the task report failure.
				appContainer = InterfaceFactory.getInstannce().getNetSearchInterface().searchList
					(SearchResultActivity.this, params[0], currentLoadPage);
				Log.e(TAG, "appContainer:"+appContainer);
				result = true;
			} catch (Exception e) {
				Log.e(TAG, "doInBackground（）发生异常: "+e.getMessage(),e);
				result = false;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the dialog is closed whether or not the search succeeded.
			if(dialogLoading!=null&&dialogLoading.isShowing()){
				dialogLoading.dismiss();
			}
			if(result){
				setViewData();
			}else{
				Toast.makeText(SearchResultActivity.this, getString(R.string.load_data_fail), 
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
