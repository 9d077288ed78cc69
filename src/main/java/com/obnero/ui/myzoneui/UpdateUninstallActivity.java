/*
 * Lists installed apps, with apps that have an available update placed first. onCreate registers
 * this activity for refresh callbacks and starts LoadMyAppinfoTask, whose callbacks show and
 * dismiss the loading dialog. On success, the update map is posted to mHandler, which merges it
 * with app.getInstalledAppMap() into resultBeans and creates or refreshes InstalledAdapter.
 * Tapping a row toggles an action panel (detail, uninstall, update all) through currentPosition
 * and isFirstClicked. Update buttons queue downloads through downloadFacade. refresh reloads the
 * data on later resumes and on app notifications until onDestroy unregisters the activity.
 */
package com.obnero.ui.myzoneui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.MarketApplication;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.task.LoadMyAppinfoTask;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.downloadui.DownInfoComparator;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateUninstallActivity extends TabPageBaseActivity implements
		AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {
	public static final String TAG = "Stone-UpdateUninstallActivity";

	private ListView installedlist;
	/**
	 * Index of the expanded row, or -1 for none. onItemClick sets it to position - 1 because row
	 * clicks pass position + 1.
	 */
	private int currentPosition = -1;
	/**
	 * Alternates between taps: true means the next tap expands a row, false means the next tap
	 * collapses, whichever row is tapped.
	 */
	private boolean isFirstClicked = true;
	/**
	 * Becomes true after "update all". From then on, rebinding draws every update button with the
	 * no_update background and leaves allUpdate unclickable.
	 */
	private boolean isClicked = false;
	
	/**
	 * 需要更新的应用Map
	 */
	private Map<String, DownloadBean> updateMap;
	/**
	 * 列表显示的应用（需要更新的在前）
	 */
	private List<DownloadBean> resultBeans = new ArrayList<DownloadBean>();
	private boolean isFrist;
	private InstalledAdapter installedAdapter;
	/**
	 * Snapshot taken at each rebuild. getView reads installed versions and fallback icons from it.
	 */
	private Map<String, DownloadBean> installMap;
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apk_manage_layout);

		initView();
		// Paired with the unregister call in onDestroy.
		app.registerRefreshListInterface(this);
		isFrist = true;
		loadDatas();
	}

	@Override
	protected void onResume() {//onCreate()---onStart()-----onResume()
		super.onResume();
		// isFrist is true after onCreate, so the first onResume skips this (onCreate's loadDatas
		// loads then) and every later one refreshes.
		if (!isFrist) {
			refresh();
		}
		isFrist = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unRegisterRefreshListInterface(this);
	}

	private void initView() {
		installedlist = (ListView) findViewById(R.id.app_manage_list);
		installedlist.setDivider(this.getResources().getDrawable(R.drawable.listview_line));//设置divider
		installedlist.setDividerHeight(1);//设置divider的高度
		
		View v = findViewById(R.id.back_head);
		TextView tvBack = (TextView) v.findViewById(R.id.textView1);
		tvBack.setTextSize((float) (25 * scaleY));// 文字大小
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "退出");
				finish();
			}
		});
	}

	private void loadDatas() {
		// This activity is passed in together with app, and it overrides the onPreExecute and
		// onPostExecute callbacks used below.
		LoadMyAppinfoTask loadMyAppinfoTask = new LoadMyAppinfoTask(app, this);
		loadMyAppinfoTask.execute();
	}

	@Override
	public void onPostExecute(int state, Object result) {
		Log.e(TAG, "state:" + state+",result:"+result);
		// The dialog is dismissed for every state. Only LOADDATA_SUCCESS does more, and its toast
		// shows even when the result is null.
		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
		switch (state) {
		case LOADDATA_SUCCESS://获取有更新的应用成功后的数据
			if (result != null) {
				Message msg = new Message();
				msg.what = ADAPTER_DATA;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
			Toast.makeText(this, R.string.load_data_success, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	private static final int ADAPTER_DATA = 10;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADAPTER_DATA:
					// Unchecked cast: the result is looked up by getResourceId() below, so its
					// keys are resource ids.
					updateMap = (Map<String, DownloadBean>) msg.obj;
					installMap = app.getInstalledAppMap();
					// count is the number of apps with an update; it is reset on every rebuild and
					// becomes the adapter's upMax.
					count = 0;
					// With no installed-app map, nothing is rebuilt and the list keeps its
					// previous contents.
					if (installMap != null) {
						List<DownloadBean> installList = new ArrayList<DownloadBean>();
						
						Set<Map.Entry<String, DownloadBean>> entrys = installMap
								.entrySet();
						Iterator<Map.Entry<String, DownloadBean>> iter = entrys
								.iterator();
						while (iter.hasNext()) {
							Map.Entry<String, DownloadBean> entry = iter.next();
							DownloadBean val = entry.getValue();
							installList.add(val);
						}
						DownInfoComparator comparator = new DownInfoComparator(0);
						// Sorting happens before the split, so both the update group and the rest
						// keep DownInfoComparator(0)'s order.
						Collections.sort(installList, comparator);
						
			
						resultBeans.clear();
						if (updateMap != null) {
							// Each installed bean that has an update entry is moved out. The
							// update bean takes the installed icon, is appended, and i-- stops the
							// element that shifted into slot i from being skipped. Example: for
							// [A,B,C] with an update for B, removing B at i=1 shifts C to slot 1
							// and i returns to 1. The result is [B', A, C] with count 1.
							for (int i = 0; i < installList.size(); i++) {
								DownloadBean db = installList.get(i);
								DownloadBean upDB = updateMap.get(db.getResourceId());
								if(upDB != null) {
									upDB.setIcon(db.getIcon());
								
									resultBeans.add(upDB);
									installList.remove(i);
									i--;
									count++;
								}
							}
						}
						resultBeans.addAll(installList);

						Log.e(TAG, installedAdapter + "resultBeans:" + resultBeans.size());
						// Later builds clear and refill the same resultBeans list the adapter
						// holds, so updating upMax and notifying is enough.
						if (installedAdapter == null) {
							installedAdapter = new InstalledAdapter(UpdateUninstallActivity.this, resultBeans, count);
							installedlist.setAdapter(installedAdapter);
						} else {
							installedAdapter.upMax = count;
							installedAdapter.notifyDataSetChanged();
						}
					}
				break;
			}
		};
	};

	@Override
	public void onProgressUpdate(Object... values) {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onPreExecute() {
		if (dialogLoading != null && !dialogLoading.isShowing()) {
			dialogLoading.show();
		}
	}

	@Override
	public void refresh() {
		loadDatas();
		// The reload finishes asynchronously and rebuilds through mHandler. This posted notify
		// only redraws the current data after the current callback returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (installedAdapter != null) {
					installedAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	class InstalledAdapter extends BaseAdapter {
		private List<DownloadBean> fileTypeList;
		private LayoutInflater inflater;
		private Context context;
		private PackageManager pm;
		private int upMax;

		/*
		 * 构造函数
		 * 
		 * upMax 列表前部需要更新的应用个数
		 */
		public InstalledAdapter(Activity activity,
				List<DownloadBean> fileTypeList, int upMax) {
			this.context = activity;
			// Keeps the list passed in, which is the activity's resultBeans, so the activity's
			// clear and refill are what the adapter shows.
			this.fileTypeList = fileTypeList;
			inflater = LayoutInflater.from(context);
			this.upMax = upMax;
			pm = context.getPackageManager();
		}

		@Override
		public int getCount() {

			return fileTypeList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {

			return fileTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Log.e(TAG, "1position：" + position);
			final DownloadBean bean = fileTypeList.get(position);

			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.mrg_item_common, parent, false);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.tvInstalled = (TextView) convertView
						.findViewById(R.id.item_intalled);
				holder.tvUpdate = (TextView) convertView
						.findViewById(R.id.item_update);
				holder.tvWhere = (TextView) convertView
						.findViewById(R.id.item_where);
				holder.ivUpdate = (ImageView) convertView
						.findViewById(R.id.updateButton);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_other);
				holder.detail = (ImageButton) convertView
						.findViewById(R.id.detail);
				holder.unstalled = (ImageButton) convertView
						.findViewById(R.id.uninstall);
				holder.allUpdate = (ImageButton) convertView
						.findViewById(R.id.allupdata);

				holder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.e(TAG, "2position：" + position);

			// Both update controls are hidden first because views are recycled. Only rows below
			// upMax show them again; with upMax 2, only positions 0 and 1 do.
			holder.ivUpdate.setVisibility(View.INVISIBLE);
			holder.tvUpdate.setVisibility(View.INVISIBLE);

			if (upMax > position) {
				// The bean is tagged so the shared listener queues this row's update, then it
				// greys the button at once.
				holder.ivUpdate.setTag(bean);
				holder.ivUpdate.setVisibility(View.VISIBLE);
				if(isClicked){
					holder.ivUpdate.setBackgroundResource(R.drawable.no_update);
				}
				holder.ivUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToDownload((DownloadBean) v.getTag());
						v.setBackgroundResource(R.drawable.no_update);
					}
				});
				holder.tvUpdate.setVisibility(View.VISIBLE);
				String vname;
				if (bean.getAppVersionName() != null) {
					if (bean.getAppVersionName().length() > 4) {
						vname = bean.getAppVersionName().substring(0, 3);
						holder.tvUpdate.setText("更新： V" + vname);
					}

					holder.tvUpdate.setText("更新： V" + bean.getAppVersionName());
				} else {
					holder.tvUpdate.setText("更新：未知");
				}

			}

			Log.e(TAG, "3position：" + position + "," + bean);

			Bitmap btp;
			// Update beans received the installed icon during the merge, so they normally take
			// this branch.
			if (bean.getIcon() != null) {
				holder.ivIcon.setBackgroundDrawable(new BitmapDrawable(bean
						.getIcon()));						
			} else {
				// With no icon on the bean, the icon is read from the installed-app map this list
				// was built from, which has an entry for every listed app.
				btp = installMap
						.get(bean.getResourceId()).getIcon();
				holder.ivIcon.setBackgroundDrawable(new BitmapDrawable(
						btp));
			}
			// Row taps go through onItemClick with a null view and position + 1, which onItemClick
			// undoes with position - 1.
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					UpdateUninstallActivity.this.onItemClick(null, null,
							position + 1, 0);

				}
			});

			Log.e(TAG, "5position：" + position);
			// When the bean carries PackageInfo, setIcon may replace the background just set with
			// the package's own icon.
			setIcon(holder.ivIcon, bean);
			holder.tvName.setText(bean.getFilename());
			String name;
			// The installed version always comes from installMap, even on update rows whose bean
			// holds the newer version.
			name = installMap
					.get(bean.getResourceId()).getAppVersionName();
			Log.e(TAG, "6position：" + position);
			if (name != null) {
				if (name.length() > 4) {
					String vname = name.substring(0, 3);
					holder.tvInstalled.setText("已安装： V" + vname);
				}
				holder.tvInstalled.setText("已安装： V" + name);
			} else {
				holder.tvInstalled.setText("已安装：未知");
			}
			Log.e(TAG, "4position：" + position);
			// Only the expanded row shows the panel with clickable buttons. Other rows hide it and
			// disable the buttons, so recycled views do not keep them active.
			if (position == currentPosition) {
				holder.linearLayout.setVisibility(View.VISIBLE);
				holder.detail.setClickable(true);
				holder.unstalled.setClickable(true);
				holder.allUpdate.setClickable(true);

				holder.detail.setTag(bean);
				holder.detail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The selection is cleared before the details are opened.
						currentPosition = -1;
						goToDetail(v);
					}
				});
				holder.unstalled.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppPackageUtils.uninstallApp(context,
								bean.getResourceId());

					}
				});
				holder.allUpdate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Queues every entry in updateMap, not only the visible rows. isClicked
						// then takes effect on the next bind.
						Set<Map.Entry<String, DownloadBean>> entrys = updateMap
								.entrySet();
						Iterator<Map.Entry<String, DownloadBean>> iter = entrys
								.iterator();
						while (iter.hasNext()) {
							Map.Entry<String, DownloadBean> entry = iter.next();
							DownloadBean value = entry.getValue();
							goToDownload(value);
						}
						isClicked = true;

					}
				});
				if(isClicked){
					holder.allUpdate.setClickable(false);
				}
			} else {

				holder.linearLayout.setVisibility(View.GONE);
				holder.detail.setClickable(false);
				holder.unstalled.setClickable(false);
				holder.allUpdate.setClickable(false);
			}
			return convertView;
		}

		private void setIcon(ImageView ivIcon, DownloadBean bean) {
			// Loads the icon through the PackageManager from the package's applicationInfo. The
			// view stays unchanged when PackageInfo or the icon is null.
			PackageInfo pi = bean.getPackageInfo();
			Log.e(TAG, "pi:" + pi);
			if (pi != null) {
				Drawable icon = pi.applicationInfo
						.loadIcon(pm);
				if (icon != null)
					ivIcon.setBackgroundDrawable(icon);
			}

		}

		class ViewHolder {
			public ImageView ivIcon;
			public TextView tvName;
			public TextView tvInstalled;
			public TextView tvUpdate;
			public TextView tvWhere;
			public ImageView ivUpdate;
			public LinearLayout linearLayout;
			public ImageButton detail;
			public ImageButton unstalled;
			public ImageButton allUpdate;
			public RelativeLayout relativeLayout;

		}

		protected void goToDetail(View v) {
			DownloadBean bean = (DownloadBean) v.getTag();
			ObjectIO objectIO = new ObjectIO();
			ApplicationInfo appInfo = objectIO
					.readAppInforObject(bean.getUniqueId());
			// No stored ApplicationInfo for the unique id means the app has no market details, so
			// a toast says local apps cannot show details.
			if (appInfo == null) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "本地应用不能查看详情",
								Toast.LENGTH_LONG).show();
					}
				});

			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// AppDetailsTab receives the ApplicationInfo as a Serializable under the key
				// "appinfomation".
				bundle.putSerializable("appinfomation", appInfo);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(UpdateUninstallActivity.this, AppDetailsTab.class);
				startActivity(intent);
			}

		}

		/**
		 * 跳转到下载队列中
		 * 
		 * @param dataBean
		 */
		public void goToDownload(DownloadBean dataBean) {
			try {

				// Queues the bean's id, url, name, resource id, version code, size and icon url.
				// On RemoteException the failure is only logged and the item is not queued.
				downloadFacade.add(dataBean.getUniqueId(),
						dataBean.getUrl(), dataBean.getFilename(),
						dataBean.getResourceId(),
						dataBean.getAppVersionCode(), dataBean.getFileSize(),
						null, dataBean.getIconDownloadUrl());
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG + "异常：", " getView（）~~~~" + e.toString());
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position,
			long id) {
		Log.e(TAG, "view:" + view);
		// Example: tapping row 3 passes 4, so the device vibrates for 40 ms and currentPosition
		// becomes 3. The next tap on any row collapses it.
		if (isFirstClicked) {
			isFirstClicked = false;
			Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			myVibrator.vibrate(40);
			currentPosition = position - 1;
			Log.e(TAG, "onItemClick:position" + position);
			installedAdapter.notifyDataSetChanged();
		} else {
			isFirstClicked = true;

			Log.e(TAG, "onItemClick:isFirstClicked" + isFirstClicked);
			currentPosition = -1;
			installedAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return true;
	}

}
