/*
 * Shows downloads in a two-group expandable list. Group 0 holds downloads in progress with a
 * progress bar, and group 1 holds finished ones with an install action. A self-repeating runnable
 * starts LoadManageDownloadTask every 500 ms. Its onPostExecute rebuilds the shared groups and
 * childs lists, then posts a message so mHandler binds or refreshes the adapter and re-expands
 * open groups. Tapping a row toggles a two-button menu under it, tracked by currentGroup and
 * currentPosition. In group 0 the buttons pause or resume and cancel through downloadFacade; in
 * group 1 they delete the record and file or open the details screen.
 */
package com.obnero.ui.downloadui;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.DownloadBean;
import com.obnero.task.LoadManageDownloadTask;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ImageAsyncLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class DownloadmanageActivity extends TabPageBaseActivity implements
		MarketApplication.RefreshListInterface, ExpandableListView.OnChildClickListener {

	private static final String TAG = "DownloadmanageActivity";
	private ExpandableListView eListView;
	private List<DownloadBean> loadingApps;
	private List<DownloadBean> loadedApps;
	/**
	 * One flag per group, index 0 for downloading and 1 for finished. Both start true so both
	 * groups open expanded, and each header click flips its flag.
	 */
	private boolean[] groupIsClicked = { true, true };
	private MyListAdapter myAdapter;
	private DBDownloadDao dao;
	private Dialog dialogLoading;
	/**
	 * onPostExecute clears and refills these lists in place, and mHandler hands the same objects
	 * to the adapter.
	 */
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private List<Map<String, Object>> child1;
	private List<Map<String, Object>> child2;
	/**
	 * The two header maps are reused across reloads; only their "group" title value is
	 * overwritten.
	 */
	private Map<String, String> group1 = new HashMap<String, String>();
	private Map<String, String> group2 = new HashMap<String, String>();
	/**
	 * Together with currentPosition, names the row whose menu is open; -1 means no menu is open.
	 */
	private int currentGroup;
	private int currentPosition = -1;
	/**
	 * Message code that onPostExecute sends to mHandler once new data is in place.
	 */
	private static final int WHAT = 18;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The runnable reschedules itself after starting each load, so reloads continue every
			// 500 ms until onDestroy removes it.
			loadData();
			handler.postDelayed(this, 500);
		}
	};

	private Boolean isFirst = true;
	private Boolean isPause = true;

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == WHAT) {
				// The adapter is created on the first message only; later messages swap its data
				// lists and notify it.
				if (isFirst) {
					isFirst = false;
					myAdapter = new MyListAdapter(DownloadmanageActivity.this,
							groups, childs);
					eListView.setAdapter(myAdapter);
				} else {
					myAdapter.groups = groups;
					myAdapter.items = childs;
					myAdapter.notifyDataSetChanged();
				}

				// Expands each group whose flag is still true, so groups the user left open stay
				// open across reloads.
				for (int i = 0; i < 2; i++) {
					if (groupIsClicked[i]) {
						eListView.expandGroup(i);
					}
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_download_main);
		dao = new DBDownloadDao(this);
		initView();
		app.registerRefreshListInterface(this);
		// The first timed reload comes one second after creation; onResume already starts an
		// immediate load.
		handler.postDelayed(runnable, 1000);

	}

	private void initView() {
		eListView = (ExpandableListView) findViewById(R.id.myEListView);

		eListView.setCacheColorHint(Color.TRANSPARENT);
		eListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int pos, long id) {
						// Returning false lets the list do its default expand or collapse, so the
						// flag follows the new state.
						groupIsClicked[pos] = !groupIsClicked[pos];
						return false;
					}
				});
		eListView.setOnChildClickListener(this);
	}

	/**
	 * Builds one child map per in-progress bean under the key "child". Sizes are in megabytes and
	 * progress is a percentage; icon URL and name are read from the database row with the same
	 * unique id.
	 */
	private List<Map<String, Object>> getLoadingInfo(List<DownloadBean> data) {
		List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.size(); i++) {
			DownloadBean bean = data.get(i);
			Log.d(TAG, "bean.id:" + bean.getUniqueId());
			DownLoadItemInfo downItem = new DownLoadItemInfo();
			downItem.setUniqueId(bean.getUniqueId());
			downItem.setState(bean.getStatus());
			// Bytes are divided by 1048576 and the text is cut to three characters, e.g. 1572864
			// bytes gives 1.5 and shows "1.5M".
			Double currentSize = (bean.getCurrentDownloadSize()) / (1024 * 1024d);
			Double totalSize = (bean.getFileSize()) / (1024 * 1024d);
			String cSize = String.valueOf(currentSize);
			if (String.valueOf(currentSize).length() >= 3) {
				cSize = cSize.substring(0, 3);
			}
			String tSize = String.valueOf(totalSize);
			if (String.valueOf(totalSize).length() >= 3) {
				tSize = tSize.substring(0, 3);
			}
			String show = cSize + "M" + "/" + tSize + "M";
			downItem.setLeftText("" + show);
			DownloadBean ddb = dao.getByUniqueId(bean.getUniqueId());
			// 10 is used when the total size is zero; otherwise it is a whole percentage, e.g. 1.5
			// of 6.0 MB gives 25.
			int progress = 10;
			if (totalSize != 0)
				progress = (int) (currentSize * 100 / totalSize);
			downItem.setProgress(progress);
			if (ddb != null && ddb.getIconDownloadUrl() != null) {
				downItem.setIconUrl(ddb.getIconDownloadUrl());
			}
			if (ddb != null && ddb.getFilename() != null) {
				downItem.setAppName("" + ddb.getFilename());
			}
			Map<String, Object> edItem = new HashMap<String, Object>();
			edItem.put("child", downItem);
			child.add(edItem);
		}
		return child;
	}

	/**
	 * Builds child entries for finished downloads. Each holds the bean's icon object if it has
	 * one, else its icon URL, plus size text, name and version split from the file name, local
	 * path and id.
	 */
	private List<Map<String, Object>> getLoadedInfo(List<DownloadBean> data) {
		List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.size(); i++) {
			DownloadBean bean = data.get(i);
			DownLoadItemInfo downItem = new DownLoadItemInfo();
			downItem.setUniqueId(bean.getUniqueId());
			if (bean.getIcon() == null) {
				downItem.setIconUrl(bean.getIconDownloadUrl());
			} else {
				downItem.setIcon(bean.getIcon());
			}
			Double size = (bean.getFileSize()) / (1024 * 1024d);

			Log.d(TAG, "size:" + size);
			String tvSize = String.valueOf(size);
			// Only the first two characters are kept, e.g. a size of 23.4 MB shows "23M".
			if (!TextUtils.isEmpty(tvSize) && tvSize.length() >= 3) {
				tvSize = tvSize.substring(0, 2);
				Log.d(TAG, "tvSize:" + tvSize);
			}
			downItem.setLeftText("大小：" + tvSize + "M");
			String name = bean.getFilename();
			// the file name is split at a "v" before a digit, as in "v1.2", into app name and version
			Scanner tokens = new Scanner(name).useDelimiter("v(?=\\d)");
			// Holds at most two pieces, e.g. "Appv1.2" gives "App" and "1.2"; any further pieces
			// are counted but dropped.
			String token[] = new String[2];
			int i_token = 0;
			while (tokens.hasNext()) {
				String nextToken = tokens.next();
				if (i_token < token.length) {
					token[i_token] = nextToken;
				}
				i_token++;
			}
			// If the name carries no version, the record's version code is shown. A null file name
			// makes the Scanner throw.
			downItem.setRightText("---版本号：" + (token[1] != null ? token[1] : bean.getAppVersionCode()));
			downItem.setAppName("" + token[0]);
			downItem.setFilePath(bean.getLocalPath());
			downItem.setID(bean.getUniqueId());

			Map<String, Object> edItem = new HashMap<String, Object>();
			edItem.put("child", downItem);

			child.add(edItem);
		}
		return child;
	}

	/**
	 * Serves group headers from groups and rows from items, one inner list per group. mHandler
	 * replaces both fields on each reload.
	 */
	class MyListAdapter extends BaseExpandableListAdapter {
		private List<Map<String, String>> groups;
		private List<List<Map<String, Object>>> items;
		private Context context;
		private DBDownloadDao dao;

		public MyListAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, Object>>> childs) {
			super();
			this.groups = groups;
			this.items = childs;
			this.context = context;
			dao = new DBDownloadDao(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null only while items holds no groups.
			return items.size() > 0 ? items.get(groupPosition).get(
					childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			DownloadBean db = null;

			// Each row's DownLoadItemInfo is stored in its map under "child", as built by
			// getLoadingInfo and getLoadedInfo.
			DownLoadItemInfo data = (DownLoadItemInfo) ((Map) getChild(
					groupPosition, childPosition)).get("child");
			Holder holder;
			// Views are inflated and cached in a Holder only for new rows. Recycled rows reuse the
			// holder from the tag, so each branch below resets the visibility of every view it
			// toggles.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.manage_download_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvAppName = (TextView) convertView
						.findViewById(R.id.tvAppName);
				holder.tvLeft = (TextView) convertView
						.findViewById(R.id.tvLeft);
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
				holder.iv2 = (ImageView) convertView
						.findViewById(R.id.ivCancel);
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
			// 已下载
			if (groupPosition == 1) {
				// For finished rows the bean is looked up by id in the map from
				// AppPackageUtils.loadOverApp. It is stored as the action button's tag for the
				// click handler.
				holder.pBar.setVisibility(View.INVISIBLE);
				holder.actionLayout.setVisibility(View.VISIBLE);
				String uniqueID = data.getID();
				db = AppPackageUtils.loadOverApp(app).get(uniqueID);
				holder.tvAction.setTag(db);
				// INSTALLED or LOCALINSTALLED rows show the installed label; other rows show the
				// install icon, with the literal text then replaced by the string resource.
				if (db.getStatus() == DownloadStatus.INSTALLED
						|| db.getStatus() == DownloadStatus.LOCALINSTALLED) {
					holder.tvAction.setText("已安装");
					holder.tvAction.setCompoundDrawablesWithIntrinsicBounds(
							null,
							app.getResources().getDrawable(R.drawable.installed),
							null, null);
				} else {
					holder.tvAction.setText("安装");
					holder.tvAction
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									app.getResources()
											.getDrawable(
													R.drawable.action_bar_install),
									null, null);
					holder.tvAction.setText(R.string.download_install);
				}
				holder.tvAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The handler reads the bean from the view's tag, so it uses whichever
						// bean the last bind stored there.
						DownloadBean db = (DownloadBean) v.getTag();
						if (db.getStatus() != DownloadStatus.INSTALLED)
							AppPackageUtils.installApp(app, db.getLocalPath());
					}
				});
			}
			if (groupPosition == 0) {
				holder.actionLayout.setVisibility(View.GONE);
				holder.pBar.setVisibility(View.VISIBLE);
				holder.pBar.setProgress(data.getProgress());
			}
			setIcon(holder.icon, data.getIconUrl());
			holder.tvLeft.setText(data.getLeftText());
			holder.tvRight.setText(data.getRightText());
			holder.tvAppName.setText(data.getAppName());
			// The menu appears only on the row matching currentGroup and currentPosition, both set
			// by onChildClick.
			if (groupPosition == currentGroup
					&& childPosition == currentPosition) {
				holder.menuItem1.setVisibility(View.VISIBLE);
				holder.menuItem2.setVisibility(View.VISIBLE);
				holder.menuItem1.setClickable(true);
				holder.menuItem2.setClickable(true);
				// Group 1 buttons carry the DownloadBean and group 0 buttons carry the
				// DownLoadItemInfo; the click handlers cast the tag accordingly.
				if (groupPosition == 1) {
					holder.menuItem1.setTag(db);
					holder.menuItem2.setTag(db);
				} else if (groupPosition == 0) {
					holder.menuItem1.setTag(data);
					holder.menuItem2.setTag(data);
				}

				holder.menuItem1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e(TAG, "onClick():左边");
						// Delete removes the database row first, reloads the over map the list is
						// built from, and then deletes the file. Setting currentPosition to -1 hides
						// the menu on the next refresh.
						if (groupPosition == 1) {
							currentPosition = -1;
							DownloadBean db = (DownloadBean) v.getTag();
							dao.delete(db.getUrl());
							app.setOverMap(AppPackageUtils.loadOverApp(context));
							Log.e(TAG, "onClick()~~path:" + db.getLocalPath());
							if (db.getLocalPath() != null) {
								File file = new File(db.getLocalPath());
								file.delete();
							}
						} else if (groupPosition == 0) {
							// The row is read again from the database by unique id, so the status
							// and URL used are current rather than taken from the last reload.
							DownLoadItemInfo item = (DownLoadItemInfo) v.getTag();
							DownloadBean mDownloadBean = dao
									.getByUniqueId(item.getUniqueId());
							if (mDownloadBean != null) {
								String url = mDownloadBean.getUrl();
								String packageName = mDownloadBean
										.getResourceId();
								Log.e(TAG, "onClick()~~url:" + url);
								Log.e(TAG, "onClick()~~packageName:"
										+ packageName);
								// The row's own status picks the action: a paused row (4) resumes,
								// any other pauses.
								if (mDownloadBean.getStatus() != DownloadStatus.PAUSED) {
									isPause = false;
									try {
										downloadFacade
												.pause(url, packageName);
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
							ObjectIO objectIO = new ObjectIO();
							DownloadBean db = (DownloadBean) v.getTag();
							Log.e(TAG, "onClick()~~查看详情" + db.getLocalPath());
							ApplicationInfo apl = objectIO
									.readAppInforObject(db.getUniqueId());
							if (apl != null) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("appinfomation", apl);
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(app, AppDetailsTab.class);

								app.startActivity(intent);
							}
						} else if (groupPosition == 0) {
							DownLoadItemInfo item = (DownLoadItemInfo) v.getTag();
							DownloadBean mDownloadBean = dao
									.getByUniqueId(item.getUniqueId());
							if (mDownloadBean != null) {
								Log.e(TAG, "downloadFacade:"
										+ String.valueOf(downloadFacade));
								Log.e(TAG, "mDownloadBean:" + mDownloadBean.getUrl());
								Log.e(TAG, "getResourceId:" + mDownloadBean.getResourceId());
								// A download is named by its URL and resource id, the same pair
								// that pause and resume receive.
								try {
									downloadFacade.cancel(
											mDownloadBean.getUrl(),
											mDownloadBean.getResourceId());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});

				// The left button label follows the row's status, so it names the action the next
				// click will take.
				if (groupPosition == 0) {
					if (data.getState() != DownloadStatus.PAUSED) {

						holder.iv1
								.setBackgroundResource(R.drawable.action_bar_pause);
						holder.tv1.setText("暂停");
					} else {
						holder.iv1.setBackgroundResource(R.drawable.mrg_goon);
						holder.tv1.setText("继续");
					}
					holder.iv2.setBackgroundResource(R.drawable.mrg_cancel);
					holder.tv2.setText("取消");
				} else if (groupPosition == 1) {
					holder.iv1.setBackgroundResource(R.drawable.mrg_delete);
					holder.tv1.setText("删除");
					holder.iv2
							.setBackgroundResource(R.drawable.mrg_detail_selector);
					holder.tv2.setText("查看详情");
				}
			} else {
				holder.menuItem1.setVisibility(View.GONE);
				holder.menuItem2.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Copies a DownloadBean's detail URL, icon URL, name, package, version and download URL
		 * into a new ApplicationInfo. The type and star rating are fixed values.
		 */
		protected ApplicationInfo applicationToBean(DownloadBean db) {
			ApplicationInfo apl = new ApplicationInfo();
			apl.setDappDetailsUrl(db.getAppDetailUrl());
			apl.setIconDownloadUrl(db.getIconDownloadUrl());
			apl.setAppName(db.getFilename());
			apl.setAppType("??");
			apl.setStarRating(5.0f);
			apl.setAppPackageName(db.getResourceId());
			apl.setVersionName(db.getAppVersionName());
			apl.setAppDownloadUrl(db.getUrl());
			return apl;
		}

		/**
		 * Shows the loader's cached drawable at once, or the default icon if it returns none. A
		 * drawable delivered later by the callback is posted through a Handler to the same image
		 * view.
		 */
		private void setIcon(final ImageView icon, String url) {
			final ImageView ivIcon = icon;
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(
					DownloadmanageActivity.this, url,
					new ImageAsyncLoader.ImageLoadCallback() {
						public void imageLoaded(final Drawable drawable) {
							if (ivIcon != null && drawable != null) {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										ivIcon.setImageDrawable(drawable);

									}
								});
							}

						}
					});
			if (cacheDrawable == null)
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.market_appdefalut));
			else
				icon.setImageDrawable(cacheDrawable);

		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return items.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The title comes from the "group" key, e.g. "正在下载(3)". A new header is inflated on
			// every call and convertView is not reused.
			String text = groups.get(groupPosition).get("group");
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(
					R.layout.manager_download_group, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.groupTitle2);
			textView.setText(text);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Typeface.SERIF);
			return linearLayout;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift as rows come and go between reloads.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Holder {
			ImageView icon;
			TextView tvLeft;
			TextView tvRight;
			TextView tvAppName;
			TextProgressBar pBar;
			LinearLayout menuItem1, menuItem2;
			RelativeLayout showLayout, menuLayout;
			ImageView iv1, iv2;
			TextView tv1, tv2;
			TextView tvAction;
			LinearLayout actionLayout;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and removing the runnable stops both refresh paths once the activity is
		// gone.
		app.unRegisterRefreshListInterface(this);
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads at once, then resets the menu state: isFirstClick true and both positions -1, so
		// the next tap opens a menu.
		loadData();
		isFirstClick = true;
		isPause = true;
		currentGroup = -1;
		currentPosition = -1;
		Log.e(TAG, "onResume()~~~~");
	}

	private void loadData() {
		LoadManageDownloadTask loadManageDownloadTask = new LoadManageDownloadTask(
				this, app, this);
		loadManageDownloadTask.execute();

	}

	/**
	 * datas is a list of two lists, index 0 in progress and index 1 finished. Groups and child
	 * lists are rebuilt in that order so indices match the 0 and 1 checks in getChildView. States
	 * other than LOADDATA_SUCCESS are ignored.
	 */
	public void onPostExecute(int state, Object datas) {
		if (dialogLoading != null && dialogLoading.isShowing())
			dialogLoading.dismiss();

		switch (state) {

		case LOADDATA_SUCCESS:
			if (datas != null) {
				List<List<DownloadBean>> datasList = (List<List<DownloadBean>>) datas;
				loadingApps = datasList.get(0);
				loadedApps = datasList.get(1);

				// Clearing first keeps exactly two groups after each reload.
				if (!groups.isEmpty())
					groups.clear();
				if (!childs.isEmpty())
					childs.clear();

				group1.put("group", "正在下载(" + loadingApps.size() + ")");
				groups.add(group1);
				child1 = getLoadingInfo(loadingApps);
				childs.add(child1);
				group2.put("group", "下载完成(" + loadedApps.size() + ")");
				groups.add(group2);
				child2 = getLoadedInfo(loadedApps);
				childs.add(child2);

				// Binding is deferred to mHandler, which also re-expands groups.
				Message msg = new Message();
				msg.what = WHAT;
				mHandler.sendMessage(msg);
			}
			break;
		}
	}

	@Override
	public void onProgressUpdate(Object... values) {
	}

	public void onCancelled() {
	}

	public void onPreExecute() {
		if (dialogLoading != null && !dialogLoading.isShowing())
			dialogLoading.show();
	}

	@Override
	public void refresh() {
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Alternates on every tap. Odd taps open the menu on the tapped row; even taps close any open
	 * menu, whichever row is tapped. E.g. tapping row 2 opens its menu, and tapping row 5 next
	 * closes it rather than moving it.
	 */
	private boolean isFirstClick = true;

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.d(TAG, "onChildClick()????????????");
		if (isFirstClick) {
			isFirstClick = false;
			((android.os.Vibrator) getSystemService(VIBRATOR_SERVICE))
					.vibrate(30);
			currentPosition = childPosition;
			currentGroup = groupPosition;
			myAdapter.notifyDataSetChanged();
		} else {
			isFirstClick = true;
			currentPosition = -1;
			currentGroup = -1;
			myAdapter.notifyDataSetChanged();
		}

		// Returning true consumes the click.
		return true;
	}
}
