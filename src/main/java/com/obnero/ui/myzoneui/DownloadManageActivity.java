/*
 * Shows downloads in a two-group expandable list, with in-progress items first and finished items
 * second, and keeps it current by polling. onCreate starts a runnable that runs
 * LoadManageDownloadTask every 500 ms after a first 1 s delay, and onResume also loads once.
 * onPostExecute receives two bean lists, refills the shared groups and childs lists through
 * getLoadingInfo and getLoadedInfo, and posts a message. That message's handler creates the
 * adapter on first use and afterwards only notifies it. Clicking a child toggles an action menu on
 * that row, tracked by currentGroup and currentPosition, whose buttons pause, resume or cancel a
 * download, or delete or show details for a finished one.
 */
package com.obnero.ui.myzoneui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.BaseActivity;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.DownloadBean;
import com.obnero.task.LoadManageDownloadTask;
import com.obnero.task.TaskHoldInterface;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.downloadui.DownLoadItemInfo;
import com.obnero.ui.downloadui.TextProgressBar;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ImageAsyncLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Actiity show that the Download App informations.
 * Two list that App informations.One is loading App informations,
 * Another is completed App informations.	
 */

public class DownloadManageActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener, TaskHoldInterface {
	
	/**ExpandableListView.*/
	private ExpandableListView eListView;
	/**myAdapter.*/
	private MyListAdapter myAdapter;
	/**groupClicked.*/
	private boolean[] groupIsClicked = {true, true};
	/** 反序列化对象 */
	private ObjectIO objectIO = new ObjectIO();
	/**
	 * setIcon uses this loader: it returns a cached drawable or null and reports a later load
	 * through a callback.
	 */
	private ImageAsyncLoader mImageAsyncLoader=new ImageAsyncLoader();
	
	/**POST_RUSULT.*/
	private static final int WHAT = 18;
	/**TAG.*/
	private static final String TAG = "DownloadManageActivity";
	/** 数据绑定 **/
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Runs parallel to childs: index 0 is the in-progress title and index 1 the finished title,
	 * each stored under the key "group" with its count appended. onPostExecute clears and refills
	 * both lists in place, and the adapter is handed these same list objects.
	 */
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private Dialog dialogLoading;
	/** onChildClick() */
	private int currentGroup;
	/**
	 * Together with currentGroup, marks the one row whose action menu is open; -1 means no row.
	 */
	private int currentPosition = -1;
	
	private Handler handler = new Handler();

	/** 定时刷新下载列表 */
	private Runnable runnable = new Runnable() {
		// Each tick starts a new load task and then re-posts itself, so the chain runs until
		// onDestroy removes it.
		@Override
		public void run() {
			loadData();
			handler.postDelayed(this, 500);
		}
	};
	/**
	 * DownloadManage Activity被第一次创建
	 */
	private Boolean isFirst = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.manage_download_main);
		
		initView();
		// The first tick comes 1 s after creation; onResume has already loaded once by then.
		handler.postDelayed(runnable, 1000);
	}
	private void initView() {
		
		eListView = (ExpandableListView) findViewById(R.id.myEListView);
		eListView.setCacheColorHint(Color.TRANSPARENT);
		Drawable mDrawable = getResources().getDrawable(R.drawable.listview_line);
		eListView.setDivider(mDrawable); // 分割
		eListView.setDividerHeight(1); // 分割
		eListView.setSelector(R.drawable.list_layout_color);
		eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int pos, long id) {
				// Keeps the expanded state per group, both open at start. Returning false lets the
				// list expand or collapse on its own, and handleMessage reads these flags to
				// re-expand groups after each refresh.
				groupIsClicked[pos] = !groupIsClicked[pos];
				return false;
			}
		});
		eListView.setOnChildClickListener(this);
		//下载管理标题设置
		 View v = findViewById(R.id.back_head);
		  TextView tvBack = (TextView) v.findViewById(R.id.textView1);
		  // Scales the title from a base size of 25 by TabPageBaseActivity.scaleY.
		  tvBack.setTextSize((float) (TabPageBaseActivity.scaleY * 25.0));
		  v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "退出");
				DownloadManageActivity.this.finish();
			}
		});
		 eListView.setChildDivider(mDrawable); // 分割
	}
	/**
	 * Turns in-progress beans into rows with "current M/total M" on the left, and speed or a
	 * paused note on the right, plus a progress percentage.
	 */
	private List<Map<String, Object>> getLoadingInfo(List<DownloadBean> downloadBeans) {
		List<Map<String, Object>> child1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < downloadBeans.size(); i++) {
			DownloadBean bean = downloadBeans.get(i);
			DownLoadItemInfo info = new DownLoadItemInfo();
			info.setUniqueId(bean.getUniqueId());
			
			// Converts bytes to MB; for example, 3145728 bytes gives 3.0.
			double current = (double) bean.getCurrentDownloadSize()/1024/1024;
			double fileSize = (double) bean.getFileSize()/1024/1024;
			// cauSpeed keeps its state per unique id, so each speed is measured against the same
			// download's earlier size.
			String speedStr = cauSpeed(bean.getUniqueId(), current);
			String currentStr = String.valueOf(current);
			// Cuts the decimal text to four characters without rounding, so 1.23456 shows as 1.23
			// and 123.4 shows as 123.
			if (currentStr.length() >= 4) {
				currentStr=currentStr.substring(0, 4);
			}
			String fileSizeStr = String.valueOf(fileSize);
			if (String.valueOf(fileSize).length() >= 4) {
				fileSizeStr = fileSizeStr.substring(0, 4);
			}
			String show=currentStr+"M/"+fileSizeStr+"M";
			info.setLeftText("" + show);
			info.setState(bean.getStatus());
			Log.i(TAG, "status:"+bean.getStatus());
			// 4: 已暂停
			if (bean.getStatus() == DownloadStatus.PAUSED) {
				info.setRightText("已暂停下载");
			} else {
				info.setRightText("--------速度:" + speedStr + "KB/s");
			}
			// Defaults to 10 when the file size is 0 (unknown); otherwise it is a percentage, so 3
			// MB of 12 MB gives 25.
			int progress = 10;
			if (fileSize != 0) {
				progress = (int) (100 * current / fileSize);
			}
			info.setProgress(progress);
			if (bean!=null && bean.getIconDownloadUrl()!=null) {
				info.setIconUrl(bean.getIconDownloadUrl());
			}
			if (bean!=null && bean.getFilename()!=null) {
				info.setAppName(""+bean.getFilename());
			}
			// getChildView reads the row back from this map under the key "child".
			Map<String, Object> edItem = new HashMap<String, Object>();
			edItem.put("child", info);
			child1.add(edItem);
		}
		return child1;
	}
	/**
	 * onChildClick flips this flag: true means the next click opens a row's menu, false means it
	 * closes it.
	 */
	private boolean isFirstClick = true;
	/**
	 * Keyed by download unique id, these hold the MB size and time of the previous cauSpeed call
	 * for each download.
	 */
	private Map<String, Double> startSize = new HashMap<String, Double>();
	private double endSize = 0;
	private Map<String, Long> startTime = new HashMap<String, Long>();
	private long endTime = 0;

	/**
	 * Speed is the size difference in MB since the same download's previous call over the elapsed
	 * milliseconds, times 1024 * 1000 for KB/s, cut to four characters. A download's first call
	 * counts from 0 at time 0, so it divides by the full epoch time and gives a value near 0, whose
	 * exponent the cut drops (1.44E-5 shows as 1.44). Two calls for one download in the same
	 * millisecond divide by zero and yield "Infi" or "NaN".
	 */
	private String cauSpeed(String id, double cureent) {
		endTime = System.currentTimeMillis();
		long time = endTime - (startTime.containsKey(id) ? startTime.get(id) : 0);
		endSize = cureent;
		double size = endSize - (startSize.containsKey(id) ? startSize.get(id) : 0);
		// For example, 0.5 MB gained over 500 ms gives 0.5 / 500 * 1024 * 1000 = 1024.0 KB/s.
		double speed = (size / time) * 1024 * 1000;
		
		startSize.put(id, cureent);
		startTime.put(id, endTime);
		String result = speed + "";
		if (result.length() > 4) {
			result = result.substring(0, 4);
		}
		return result;
	}

	/**
	 * Turns finished beans into rows that show the size and version code. The unique id is kept so
	 * getChildView can find the bean again.
	 */
	private List<Map<String, Object>> getLoadedInfo(List<DownloadBean> downloadBeans) {
		List<Map<String, Object>> child2 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < downloadBeans.size(); i++) {
			DownloadBean bean = downloadBeans.get(i);
			DownLoadItemInfo info = new DownLoadItemInfo();
			info.setUniqueId(bean.getUniqueId());
			// Uses the bean's stored icon when it has one; otherwise it keeps the download URL for
			// setIcon.
			if (bean.getIcon() == null) {
				info.setIconUrl(bean.getIconDownloadUrl());
			} else {
				info.setIcon(bean.getIcon());
			}
			double size = (double) bean.getFileSize()/1024/1024;
			String tvSize = String.valueOf(size);
			// Cuts the size text to three characters, so 12.34 shows as 12. and 5.67 shows as 5.6.
			if (!TextUtils.isEmpty(tvSize) && tvSize.length()>=3) {
				tvSize = tvSize.substring(0,3);
				Log.d(TAG, "tvSize:"+tvSize);
			}
			info.setLeftText("大小：" + tvSize + "M");
			String name = bean.getFilename();
			info.setRightText("-----版本号：" + bean.getAppVersionCode());
			info.setAppName("" + name);
			info.setFilePath(bean.getLocalPath());
			// getChildView looks up this id in the application's over map to get the bean for the
			// install button and the menu.
			info.setID(bean.getUniqueId());
			Map<String, Object> edItem = new HashMap<String, Object>();
			edItem.put("child", info);
			child2.add(edItem);
		}
		return child2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling chain; without this the runnable would keep starting load tasks after
		// the activity is destroyed.
		handler.removeCallbacks(runnable);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loads at once and clears any open row menu, so the list comes back with every menu
		// closed.
		loadData();
		isFirstClick = true;
		isPause = true;
		currentGroup = -1;
		currentPosition = -1;
		Log.e(TAG, "onResume()~~~~");
	}

	/**
	 * Each call makes a new task and passes this activity as its holder, so the task reports
	 * through onPreExecute and onPostExecute.
	 */
	private void loadData() {
		LoadManageDownloadTask loadManageDownloadTask = 
				new LoadManageDownloadTask(DownloadManageActivity.this, app, DownloadManageActivity.this);
		loadManageDownloadTask.execute();
	}
	
	/**
	 * Acts only on LOADDATA_SUCCESS with a non-null result. That result must be a list of two bean
	 * lists: index 0 in progress, index 1 finished.
	 */
	@Override
	public void onPostExecute(int state, Object result) {
		if(dialogLoading != null && dialogLoading.isShowing()){
			dialogLoading.dismiss();
		}
		switch(state){
		case LOADDATA_SUCCESS:
			if (result != null) {
				List<List<DownloadBean>> datasList = (List<List<DownloadBean>>) result;
				List<DownloadBean> loadingApps = datasList.get(0);
				List<DownloadBean> loadedApps = datasList.get(1);
				// Clears the same list objects the adapter holds, so rebuilding them here and
				// notifying later updates the list without a new adapter.
				if (!groups.isEmpty()) {
					groups.clear();
				}
				if (!childs.isEmpty()) {
					childs.clear();
				}
				Map<String, String> group1 = new HashMap<String, String>();
				Map<String, String> group2 = new HashMap<String, String>();
				group1.put("group", "正在下载" + "(" + loadingApps.size() + ")");
				groups.add(group1);
	
				List<Map<String, Object>> child1 = getLoadingInfo(loadingApps);
				
				childs.add(child1);
	
				group2.put("group", "下载完成" + "(" + loadedApps.size() + ")");
				groups.add(group2);
				
				List<Map<String, Object>> child2 = getLoadedInfo(loadedApps);
					
	
				childs.add(child2);
				// The view update is handed to mHandler rather than made here; handleMessage does
				// the adapter work.
				Message msg = new Message();
				msg.what=WHAT;
				mHandler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onProgressUpdate(Object... values) {	
	}

	@Override
	public void onCancelled() {		
		
	}
	@Override
	public void onPreExecute() {
		if(dialogLoading != null && !dialogLoading.isShowing()){
			dialogLoading.show();
		}
	}
    /**
     * Created when the activity object is built, so its messages run on the main thread.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT:
				// The first message creates and attaches the adapter. Later messages reassign the
				// same lists and call notifyDataSetChanged, which keeps the scroll position and
				// expanded state.
				if (isFirst) {
					isFirst = false;
					 myAdapter = new MyListAdapter(DownloadManageActivity.this, groups,childs);
					 eListView.setAdapter(myAdapter);
				}else {
					myAdapter.groups = groups;
					myAdapter.items = childs;
					myAdapter.notifyDataSetChanged();
				}
				// The fixed count of 2 matches the two groups onPostExecute always adds.
				for (int i = 0; i < 2; i++) {
					if (groupIsClicked[i]) {
						eListView.expandGroup(i);
					}
				}
				break;
			default:
				break;
			}
		}
    };
	/**
	 * Adapter over the shared groups and childs lists. Group 0 rows show a progress bar and group
	 * 1 rows an install button, and the row matching currentGroup and currentPosition also shows a
	 * two-button menu.
	 */
	private class MyListAdapter extends BaseExpandableListAdapter{
	
		private List<List<Map<String, Object>>> items;
		private List<Map<String, String>> groups;
		private LayoutInflater inflater;
		private Context context;
		private DBDownloadDao dao;
		private MarketApplication app;
	
		public MyListAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, Object>>> items) {
			this.groups = groups;
			this.items = items;
			this.context = context;
			this.dao = new DBDownloadDao(context);
			inflater = LayoutInflater.from(context);
			app = MarketApplication.getInstance();
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the row map that holds the DownLoadItemInfo under "child".
			return this.items.get(groupPosition).get(childPosition);
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
	
			Map<String, Object> map = (Map<String, Object>) this.getChild(
					groupPosition, childPosition);
			if (map == null) {
				return null;
			}
			DownLoadItemInfo data = (DownLoadItemInfo) map.get("child");
			Holder holder;
			DownloadBean db = null;
			// Recycles row views: the Holder stored in the view tag saves repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.manage_download_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvAppName = (TextView) convertView
						.findViewById(R.id.tvAppName);
				holder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) convertView
						.findViewById(R.id.tvRight);
				holder.pBar = (TextProgressBar) convertView
						.findViewById(R.id.pBar);
				holder.pBar.setMax(100);
				holder.menuItem2 = (LinearLayout) convertView
						.findViewById(R.id.layoutCancel);
				holder.menuItem1 = (LinearLayout) convertView
						.findViewById(R.id.layoutGoon);
				holder.showLayout = (RelativeLayout) convertView
						.findViewById(R.id.layoutItem);
				holder.menuLayout = (RelativeLayout) convertView
						.findViewById(R.id.meunLinear);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.ivGoon);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.ivCancel);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
	
				holder.actionLayout = (LinearLayout) convertView
						.findViewById(R.id.actionLayout);
				holder.tvAction = (TextView) convertView
						.findViewById(R.id.action);
	
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
	
			// Finished rows hide the progress bar and show an install or installed button. The
			// bean comes from the application's over map by the id set in getLoadedInfo.
			if (groupPosition == 1) {
				holder.pBar.setVisibility(View.INVISIBLE);
				holder.actionLayout.setVisibility(View.VISIBLE);
				String uniqueID = data.getID();
				db = app.getOverMap().get(uniqueID);
				// The bean is kept on the view's tag, so the click listener reads the row that is
				// shown now, even after the view is reused.
				holder.tvAction.setTag(db);
				if (db.getStatus() == DownloadStatus.INSTALLED) {
					holder.tvAction.setText("已安装");
					holder.tvAction.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.installed),
							null, null);
					holder.tvAction.setText("已安装");
				} else {
					holder.tvAction.setText("安装");
					holder.tvAction
					.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.action_bar_install),
									null, null);
					holder.tvAction.setText("安装");
				}
	
				holder.tvAction.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						DownloadBean db=(DownloadBean) v.getTag();
						// Installs from the local path only when the bean is not already marked
						// installed.
						if (db.getStatus()!=DownloadStatus.INSTALLED) {
							AppPackageUtils.installApp(DownloadManageActivity.this, db.getLocalPath());
						}
					}
				});
			}
			// In-progress rows hide the install action and show the progress computed in
			// getLoadingInfo.
			if (groupPosition == 0) {
				holder.actionLayout.setVisibility(View.GONE);
				holder.pBar.setVisibility(View.VISIBLE);
				holder.pBar.setProgress(data.getProgress());
			}
	
			setIcon(holder.icon, data.getIconUrl());
			holder.tvLeft.setText(data.getLeftText());
			holder.tvRight.setText(data.getRightText());
			holder.tvAppName.setText(data.getAppName());
	
			// Only the selected row shows its menu. The else branch hides it on every other row,
			// which matters because reused views may still show it.
			if (groupPosition == currentGroup && childPosition == currentPosition) {
				holder.menuItem1.setVisibility(View.VISIBLE);
				holder.menuItem2.setVisibility(View.VISIBLE);
				holder.menuItem1.setClickable(true);
				holder.menuItem2.setClickable(true);
				// Tags differ by group: finished rows carry the DownloadBean and in-progress rows
				// the DownLoadItemInfo, and the listeners below cast them to match.
				if (groupPosition == 1) {// 下载完成
					holder.menuItem1.setTag(db);
					holder.menuItem2.setTag(db);
				} else if (groupPosition == 0) {// 正在下载
					holder.menuItem1.setTag(data);
					holder.menuItem2.setTag(data);
				}
				holder.menuItem1.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Log.e(TAG, "onClick():左边");
						// Setting currentPosition to -1 closes the menu on the next redraw.
						if (groupPosition == 1) {
							currentPosition = -1;
							DownloadBean db = (DownloadBean) v.getTag();
							// Removes the record by URL and reloads the over map the list is built
							// from, then deletes the local file if a path is set.
							dao.delete(db.getUrl());
							app.setOverMap(AppPackageUtils.loadOverApp(context));
							
							Log.e(TAG, "onClick()~~path:"+db.getLocalPath());
							if (db.getLocalPath()!=null) {
								File file = new File(db.getLocalPath());
								file.delete();
							}
						} else if (groupPosition == 0) {
							// Re-reads the bean from the database by unique id, so the pause or
							// resume choice uses the stored status and the stored URL.
							DownLoadItemInfo item = (DownLoadItemInfo) v.getTag();
							DownloadBean mDownloadBean = dao
									.getByUniqueId(item.getUniqueId());
							if (mDownloadBean != null) {
								String url = mDownloadBean.getUrl();
								String packageName = mDownloadBean.getResourceId();
								
								Log.e(TAG, "onClick()~~url:"+url);
								Log.e(TAG, "onClick()~~packageName:"+packageName);
								// The row's own status picks the action: a paused row (4) resumes,
								// any other pauses.
								if (mDownloadBean.getStatus() != DownloadStatus.PAUSED) {
									isPause = false;
									try {
										downloadFacade.pause(url, packageName);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								} else {
									isPause = true;
									try {
										downloadFacade.resume(url, packageName);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
				holder.menuItem2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e(TAG, "onClick():右边");
						if (groupPosition == 1) {
							DownloadBean db = (DownloadBean) v.getTag();
							Log.e(TAG, "onClick()~~查看详情"+db.getLocalPath());
							// Details open only when a serialized ApplicationInfo exists for this
							// unique id.
							ApplicationInfo info = objectIO
									.readAppInforObject(db.getUniqueId());
							if (info != null) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("appinfomation", info);
								intent.putExtras(bundle);
								// Starts the details screen in a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(DownloadManageActivity.this,
										AppDetailsTab.class);
								startActivity(intent);
							}
						} else if (groupPosition == 0) {
							DownLoadItemInfo item = (DownLoadItemInfo) v.getTag();
							DownloadBean mDownloadBean = dao
									.getByUniqueId(item.getUniqueId());
							if (mDownloadBean != null) {
								try {
									// Cancels by the stored URL and resource id, the same pair
									// pause and resume use.
									downloadFacade.cancel(mDownloadBean.getUrl(), mDownloadBean.getResourceId());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	
				// The menu icons and labels follow the group: pause or continue plus cancel for
				// in-progress rows, delete plus details for finished rows.
				if (groupPosition == 0) {
					if (data.getState() != DownloadStatus.PAUSED) {
						holder.iv1.setBackgroundResource(R.drawable.action_bar_pause);
						holder.tv1.setText("暂停");
					} else {
						holder.iv1.setBackgroundResource(R.drawable.mrg_goon);
						holder.tv1.setText("继续");
					}
					holder.iv2.setBackgroundResource(R.drawable.mrg_cancel);
					holder.tv2.setText("取消");
				} else if (groupPosition == 1) {// 完成
					holder.iv1.setBackgroundResource(R.drawable.mrg_delete);
					holder.tv1.setText("删除");
	
					holder.iv2.setBackgroundResource(R.drawable.mrg_detail_selector);
					holder.tv2.setText("查看详情");
				}
			} else {
				holder.menuItem1.setVisibility(View.GONE);
				holder.menuItem2.setVisibility(View.GONE);
			}
			return convertView;
		}
	
		/**
		 * Caches one row's child views; it is kept in the row view's tag.
		 */
		class Holder {
			RelativeLayout showLayout;
			RelativeLayout menuLayout;
	
			LinearLayout menuItem1;
			LinearLayout menuItem2;
	
			ImageView icon;
	
			TextView tvAppName;
			TextView tvLeft;
			TextView tvRight;
			TextProgressBar pBar;
	
			ImageView iv1;
			ImageView iv2;
			TextView tv1;
			TextView tv2;
	
			LinearLayout actionLayout;
			TextView tvAction;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
	
			// Gives the child count for the group at this index of the shared childs list.
			return this.items.get(groupPosition).size();
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return this.groups.get(groupPosition);
		}
	
		@Override
		public int getGroupCount() {
			return this.groups.size();
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates a new header on every call and ignores convertView; the title text includes
			// the count set in onPostExecute.
			String group = this.groups.get(groupPosition).get("group");
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.manager_download_group, null);
			TextView groupTextView= (TextView)linearLayout.findViewById(R.id.groupTitle2);
			groupTextView.setText(group);
			groupTextView.setTextColor(Color.BLACK);
			groupTextView.setTypeface(Typeface.SERIF);
			return linearLayout;
		}
	
		/**
		 * Shows the cached drawable at once, or the default icon when the cache has none. The
		 * loader callback then posts the loaded drawable onto the same ImageView.
		 */
		private void setIcon(final ImageView icon,String url) {
			Drawable cacheDrawable = mImageAsyncLoader.loadDrawable(
					DownloadManageActivity.this, url, new ImageAsyncLoader.ImageLoadCallback() {
						@Override
						public void imageLoaded(final Drawable drawable) {
							if(icon!=null && drawable!=null){
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										icon.setImageDrawable(drawable);
									}
								});
							}
						}
					});
			if (cacheDrawable == null) {
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.market_appdefalut));
			} else {
				icon.setImageDrawable(cacheDrawable);
			}
		}
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across refreshes.
			return false;
		}
	    @Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
		    return true;
		}   
	}
	/**
	 * 按任意键时的处理 退出界面
	 */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Any key closes the screen, and returning true consumes the event.
    	DownloadManageActivity.this.finish();
        return true;
    } 
	//true表示暂停，false表示继续
	private Boolean isPause = true;

	/**
	 * Clicks alternate between opening and closing. The first opens the menu on the clicked row
	 * with a 30 ms vibration; the next, on any row, closes it. Returning true consumes the click.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (isFirstClick) {
			isFirstClick = false;
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
			currentPosition = childPosition;
			currentGroup = groupPosition;
			myAdapter.notifyDataSetChanged();
		} else {
			isFirstClick = true;
			currentPosition = -1;
			currentGroup = -1;
			myAdapter.notifyDataSetChanged();
		}
		return true;
	}
}
