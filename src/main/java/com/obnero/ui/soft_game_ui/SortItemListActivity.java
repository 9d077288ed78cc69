/*
 * Shows the apps of one category in a list and lets each row start, pause, resume, update or
 * install a download. The category and channel come from the launching intent; loadData runs
 * LoadDataTask, and on success the adapter is filled from appContainer and attached to the list.
 * Each row's button is chosen from the application's download map (by unique id) and installed map
 * (by package name), and the chosen operation is stored on the ApplicationInfo for the click
 * handler to read. The download service is bound in onResume and unbound in onPause, which sets
 * downloadFacade once connected. An install click stores the package name and unique id, and the
 * next onResume uses them to mark that download installed.
 */
package com.obnero.ui.soft_game_ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.Category;
import com.obnero.common.BaseActivity;
import com.obnero.common.PagedListAdapter;
import com.obnero.common.PagedListView;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.Constants;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class SortItemListActivity extends BaseActivity implements PagedListView.DataLoader, View.OnClickListener, AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {
	private static final String TAG = "SortItemListActivity";
	private ListView listView;
	private TextView tvCateName;
	private Button btnBack;
	private Category category;
	private int channelType;
	/**
	 * Source of rows for onPostExecute and the signal in loadData that a list is already showing;
	 * while null, no rows are ever handed to the adapter.
	 */
	private AppContainer appContainer;
	private MyPagedListAdapter adapter;
	private int currentLoadPage = 1;
	private ImageAsyncLoader imageAsyncLoader;
	private IDownloadFacade downloadFacade;
	/**
	 * Set together with uniqueId only by an INSTALL click, then read and cleared in onResume once
	 * the package is found on the device.
	 */
	private String installPackageName;
	private String uniqueId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_item_list);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setDivider(this.getResources().getDrawable(R.drawable.listview_line));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.list_layout_color);
		tvCateName = (TextView) findViewById(R.id.tvCateName);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		adapter = new MyPagedListAdapter(this);
		imageAsyncLoader = new ImageAsyncLoader();
		// Registered here and unregistered in onDestroy, so the application can call refresh() for
		// the whole life of this activity.
		app.registerRefreshListInterface(this);
		init();
	}
	
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			category = (Category) bundle.getSerializable("category");
			// Precondition: the intent must carry both extras, since unboxing a missing
			// "channelType" throws, and loadData dereferences category.
			channelType = (Integer) bundle.getSerializable("channelType");
			Log.i(TAG, String.valueOf(channelType) + "  ==channelType");
			
		}
		loadData(category, channelType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding through the application context with the same serviceConn each time keeps the
		// bind in onResume and the unbind in onPause paired, so each resume opens exactly one
		// connection.
		getApplicationContext().bindService(new Intent(this, DownloadService.class), serviceConn, Context.BIND_AUTO_CREATE);
		try {
			// getPackageInfo throws NameNotFoundException while the package is not installed yet;
			// the catch only logs, so the fields stay set and the check repeats on the next
			// resume.
			if(!TextUtils.isEmpty(installPackageName) && getPackageManager().getPackageInfo(installPackageName, 0)!=null) {
				// The bean must still be in the download map under the id stored by the INSTALL
				// click.
				DownloadBean db = app.getDownLoadAppMap().get(uniqueId);
				// 7: installed
				db.setStatus(DownloadStatus.INSTALLED);
				// Clearing both fields stops a later resume from marking the same download
				// installed again.
				installPackageName = null;
				uniqueId = null;
				if(adapter!=null) adapter.notifyDataSetChanged();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getApplicationContext().unbindService(serviceConn);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unRegisterRefreshListInterface(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Holder and the ApplicationInfo in tvName's tag are both set by
		// MyPagedListAdapter.getView, so this only works on rows built by that adapter.
		Holder holder = (Holder) view.getTag();
		Log.d(TAG, holder.tvName.getText().toString());
        ApplicationInfo applicationInfo=(ApplicationInfo) holder.tvName.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("appinfomation", applicationInfo);
		intent.putExtras(bundle);
			intent.setClass(this, AppDetailsTab.class);
		startActivity(intent);
	}

	@Override
	public AppContainer loadPagedData(int pageNo) {
		AppContainer container = null;
		try {
			int channelType = this.channelType;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return container;
	}
	
	// 把列表的第一个设置为header
	private void addPageHeaderToList(List<ApplicationInfo> list){
		// Only a non-empty list gets the header, so an empty page stays empty instead of showing a
		// lone header row.
		if(list!=null && list.size()>0){
			ApplicationInfo applicationInfo = new ApplicationInfo();
			// getView recognises this sentinel id and draws the page header instead of an app row.
			applicationInfo.setAppId("$-HEADER-$");
			list.add(0,applicationInfo);
		}
	}

	@Override
	public void refresh() {
			// The new Handler is tied to the Looper of the thread that calls refresh, so the
			// notify runs on that thread, which must have a Looper.
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
	}

	public void loadData(Category category, int channelType) {
		// When a list is already showing, its rows are cleared and the view notified first, so old
		// entries vanish before the new load finishes.
		if (appContainer != null) {
			adapter.getContainer().appLists.clear();
			adapter.notifyDataSetChanged();
		}
		this.channelType = channelType;
		this.category = category;
		// category must be non-null here; init passes whatever the intent held.
		tvCateName.setText(category.getCateName());
		LoadDataTask task = new LoadDataTask();
		task.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only btnBack is registered with this listener, so every click here closes the screen.
		finish();
	}
	
	class LoadDataTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog pd;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SortItemListActivity.this);
			System.out.println("1stone:pd" + pd.toString());
			pd.setTitle("请稍候");
			pd.setMessage("正在提交中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean executed = true;
			try {
				if (channelType != 2) {
				}
			} catch (Exception e) {
				executed = false;
				Log.e(TAG, e.getMessage(), e);
			}
			return executed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 终止进度条对话框
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// 终止父Tab进度条对话框
			Activity act = getParent();
			if(act != null && act instanceof SortMainActivity) {
				SortMainActivity smac = (SortMainActivity) act;
				smac.dismissDialog();
			}
			if (result) {
				if (appContainer != null) {
					// The old rows are cleared before addData so a reload replaces the list
					// instead of appending to it.
					adapter.getContainer().appLists.clear();
					adapter.addData(appContainer);
					listView.setAdapter(adapter);
				}
			} else {
				// 加载不到数据，显示吐司
				Toast toast = Toast.makeText(SortItemListActivity.this, getString(R.string.load_data_fail), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	class MyPagedListAdapter extends PagedListAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		public MyPagedListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row reuses the Holder stored in its tag, so the findViewById lookups run
			// only once per inflated view.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.list_page_data_item, null);
				holder.layoutHeader = (RelativeLayout) convertView.findViewById(R.id.layoutHeader);
				holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				holder.rbRating = (RatingBar) convertView.findViewById(R.id.rb);
				holder.tvPageLeft = (TextView) convertView.findViewById(R.id.tvPageLeft);
				holder.tvPageRight = (TextView) convertView.findViewById(R.id.tvPageRight);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final ApplicationInfo appInfo = container.appLists.get(position);
			// The ApplicationInfo is kept on tvName so onItemClick can find the tapped app from
			// the row view alone.
			holder.tvName.setTag(appInfo);
			if("$-HEADER-$".equals(appInfo.getAppId())) {
				holder.layoutHeader.setVisibility(View.VISIBLE);
				holder.layoutItem.setVisibility(View.GONE);
				holder.tvPageLeft.setText(getString(R.string.page_all_update, container.totalItem));
				// Page number assumes ten rows per page: position 0 gives page 1, position 25
				// gives 25 / 10 + 1 = 3.
				holder.tvPageRight.setText(getString(R.string.page_info, position / 10 + 1, container.totalPage));
			} else {
				holder.layoutHeader.setVisibility(View.GONE);
				holder.layoutItem.setVisibility(View.VISIBLE);
				// Rows alternate between the two entries of LIST_ITEM_COLORS by position parity:
				// position 4 uses index 0, position 5 uses index 1.
				int color_num = position % 2;
				holder.layoutItem.setBackgroundResource(Constants.LIST_ITEM_COLORS[color_num]);
				holder.tvName.setText(appInfo.getAppName());
				holder.tvSize.setText(appInfo.getAppFileSizeStr());
				holder.rbRating.setRating(appInfo.getStarRating());
				final ImageView ivIcon = holder.ivIcon;
				final String iconUrl = appInfo.getIconDownloadUrl();
				// The URL is stored on the ImageView so the late callback can tell whether this
				// view still shows the same app.
				ivIcon.setTag(iconUrl);
				Drawable cacheDrawable = imageAsyncLoader.loadDrawable(
						SortItemListActivity.this, iconUrl,
						new ImageAsyncLoader.ImageLoadCallback() {
							@Override
							public void imageLoaded(final Drawable drawable) {
								if (ivIcon != null && drawable != null) {
									// The load callback may arrive off the main thread, so the
									// drawable is posted to a Handler; the Handler must therefore
									// be created on the main thread, which getView guarantees. A
									// row bound to another app since then keeps that app's icon.
									new Handler().post(new Runnable(){
										@Override
										public void run() {
											if (iconUrl.equals(ivIcon.getTag())) {
												ivIcon.setImageDrawable(drawable);
											}
										}
									});
								}
							}
						});
				// A cache miss shows the default icon until the callback supplies the real one.
				if (cacheDrawable == null) {
					holder.ivIcon.setImageDrawable(getResources()
							.getDrawable(R.drawable.market_appdefalut));
				} else {
					holder.ivIcon.setImageDrawable(cacheDrawable);
				}
				
				// The operation button is looked up on every bind rather than in the holder setup;
				// its tag carries the current ApplicationInfo for the click handler.
				holder.list_btnDownload = (TextView) convertView.findViewById(R.id.operation);
				holder.list_btnDownload.setTag(appInfo);

				// A bean in the download map decides the button; the installed map is only
				// consulted when the app has no download entry.
				final DownloadBean db = app.getDownLoadAppMap().get(appInfo.getUniqueId());
				if (db != null) {
					switch (db.getStatus()) {
					case 2:
						//绿色的安装包
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_install), null, null);  
						holder.list_btnDownload.setText(R.string.download_install);
						// The local file path is copied onto the ApplicationInfo so a later
						// INSTALL click can pass it to the installer.
						appInfo.setFilePath(db.getLocalPath());
						appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
						break;
					case 3:
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.download), null, null);  				
						holder.list_btnDownload.setText(R.string.download);
						appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
						break;
					case 4:
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_start), null, null);
						holder.list_btnDownload.setText(R.string.download_resume);
						appInfo.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
						break;
					case 7:
						Log.d(TAG, "Toms"+db.getAppVersionCode());
						// Compares the listed versionCode with the bean's: listed 12 against 10
						// offers UPDATE, listed 10 against 10 shows installed.
						if(appInfo.getVersionCode()>db.getAppVersionCode()){
							holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.upgrade), null, null);
							holder.list_btnDownload.setText(R.string.soft_tab_update);
							appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
						} else {
							holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.installed), null, null);
							holder.list_btnDownload.setText(R.string.download_installed);
							appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALLED);
						}
						break;
					case 6:
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_pause), null, null);  				
						holder.list_btnDownload.setText(R.string.download_pause);
						appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
						break;
					case 8:
						 //安装icon
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.install), null, null);
						holder.list_btnDownload.setText(R.string.download_install);
						appInfo.setFilePath(db.getLocalPath());
						appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
						break;
					default:
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.download), null, null);  				
						holder.list_btnDownload.setText(R.string.download);
						appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
						break;
						
					}
				} else {
					DownloadBean installDB = app.getInstalledAppMap().get(appInfo.getAppPackageName());
					// With no download entry, an installed copy with a lower versionCode than the
					// listed one offers UPDATE, for example installed 3 against listed 5.
					if (installDB != null && installDB.getAppVersionCode() < appInfo.getVersionCode()) {
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.upgrade), null, null);
						holder.list_btnDownload.setText(R.string.soft_tab_update);
						appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
					} else {
						holder.list_btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_downloading), null, null);  				
						holder.list_btnDownload.setText(R.string.download);
						appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
					}
				}
				
				// The listener reads the operation chosen during this bind from the button's tag;
				// a fresh listener is set on every bind, so a recycled row never keeps a previous
				// app's handler.
				holder.list_btnDownload.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						TextView btn = (TextView) v;
						// If the service is not connected yet, downloadFacade is null, and the
						// resulting exception is caught and logged here.
						try {
							ApplicationInfo appInfo = (ApplicationInfo) v.getTag();
							switch (appInfo.getOperationAbled()) {
								case DOWNLOAD:
									// 开始下载
									downloadFacade.add(appInfo.getUniqueId(), appInfo.getAppDownloadUrl(),
											appInfo.getAppName(), appInfo.getAppPackageName(),
											appInfo.getVersionCode(),appInfo.getAppFileSize(),null, appInfo.getIconDownloadUrl());
									// Only the button is updated on click; the row's operation is
									// not changed here, so a later bind decides it again from the
									// download map.
									btn.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_pause), null, null);
									btn.setText(R.string.download_pause);
									Log.d(TAG,"点击下载-->显示暂停下载"+appInfo.getAppPackageName());
									break;		
								case DOWNLOAD_PAUSE:
									// 暂停下载中
									downloadFacade.pause(appInfo.getAppDownloadUrl(), appInfo.getAppPackageName());
									btn.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_start), null, null);
									btn.setText(R.string.download_resume);
									break;
								case RESUME_DOWNLOAD:
									//继续下载
									downloadFacade.resume(appInfo.getAppDownloadUrl(), appInfo.getAppPackageName());
									btn.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_pause), null, null);
									btn.setText(R.string.download_pause);
									break;
								case UPDATE:
									downloadFacade.add(appInfo.getUniqueId(), appInfo.getAppDownloadUrl(),
											appInfo.getAppName(), appInfo.getAppPackageName(),
											appInfo.getVersionCode(),appInfo.getAppFileSize(),null, appInfo.getIconDownloadUrl());
									btn.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(R.drawable.action_bar_pause), null, null);
									btn.setText(R.string.download_pause);
									break;
								case INSTALL:
									//安装点击...
									AppPackageUtils.installApp(getApplicationContext(), appInfo.getFilePath());
									// Remembered so onResume can detect that the installer
									// finished and mark the download installed.
									installPackageName = appInfo.getAppPackageName();
									uniqueId = appInfo.getUniqueId();
									break;
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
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
	 * Caches one row's child views, stored in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		RelativeLayout layoutHeader;
		RelativeLayout layoutItem;
		ImageView ivIcon;
		TextView tvName;
		TextView tvSize;
		RatingBar rbRating;
		TextView tvPageLeft;
		TextView tvPageRight;
		TextView list_btnDownload;
	}

	private final ServiceConnection serviceConn = new MarketServiceConnection();
	private class MarketServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder into the IDownloadFacade proxy used by the row buttons; until
			// this callback runs, downloadFacade is null.
			downloadFacade = IDownloadFacade.Stub.asInterface(service);
			Log.d(TAG, "onServiceConnected");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) { }
	}

}
