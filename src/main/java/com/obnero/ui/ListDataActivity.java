/*
 * Shows a list of market applications and lets the user download, pause, resume, update or install
 * each one from its row. onCreate sets up the list and starts loading, and onPostExecute attaches
 * the adapter once the load succeeds. For each row, getView picks the button's label, icon and
 * pending Operation from the application-wide download map, or from the installed-app map when
 * there is no download record. Button clicks go to the download service, which is bound in
 * onResume and unbound in onPause. An install click stores the package name and unique id, and
 * onResume checks them when the user returns to mark the download as installed.
 */
package com.obnero.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.Constants;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class ListDataActivity extends TabPageBaseActivity implements
		AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {

	private ListView listView;
	private List<ApplicationInfo> appList;
	private MyListAdapter adapter;
	/**
	 * Null until onServiceConnected runs. A click before then throws inside onClick, which its
	 * catch block swallows, so the click does nothing.
	 */
	private IDownloadFacade downloadFacade;
	/**
	 * A single instance is kept so bindService and unbindService are given the same connection
	 * object.
	 */
	private final ServiceConnection serviceConn = new MarketServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) this.findViewById(R.id.list_data_listView);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(
				R.drawable.listview_line));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.list_layout_color);
		// The adapter is built here but attached only in onPostExecute, after appList has been
		// set, because getCount reads appList.
		adapter = new MyListAdapter();
		// Registration makes the application call refresh(). onDestroy removes it so no callbacks
		// reach a finished activity.
		app.registerRefreshListInterface(this);
		loadData();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding on every resume and unbinding on every pause keeps the bind and unbind calls
		// paired. The application context is used on both sides.
		getApplicationContext().bindService(
				new Intent(getApplicationContext(), DownloadService.class),
				serviceConn, Context.BIND_AUTO_CREATE);
		try {
			// If the package is not installed, this throws NameNotFoundException and the empty
			// catch skips the update. installPackageName and uniqueId then stay set, so the check
			// runs again on the next resume.
			PackageInfo info = getPackageManager().getPackageInfo(
					installPackageName, 0);
			if (!TextUtils.isEmpty(installPackageName) && info != null) {
				// uniqueId is the key stored by the INSTALL click, so this fetches the download
				// record for the app just handed to the installer.
				DownloadBean db = app.getDownLoadAppMap().get(uniqueId);
				db.setStatus(DownloadStatus.INSTALLED);
				db.setAppVersionCode(info.versionCode);
				// Clearing both fields stops later resumes from marking the app again.
				installPackageName = null;
				uniqueId=null;
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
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

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Holder is attached in getView, and its tvName carries the row's ApplicationInfo as a
		// tag.
		Holder holder = (Holder) view.getTag();
		ApplicationInfo applicationInfo = (ApplicationInfo) holder.tvName
				.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The details screen must read the extra under this same key.
		bundle.putSerializable("appinfomation", applicationInfo);
		intent.putExtras(bundle);
		intent.setClass(this, AppDetailsTab.class);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(int state, Object object) {
		super.onPostExecute(state, object);
		// The adapter is attached only on LOADDATA_SUCCESS with a non-null result. Otherwise the
		// list stays empty.
		if (state == LOADDATA_SUCCESS && object != null) {
			appList = (List<ApplicationInfo>) object;
			if (appList != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	class MyListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.list_data_item, null);
				holder.layoutHeader = (RelativeLayout) view
						.findViewById(R.id.layoutHeader);
				holder.layoutItem = (RelativeLayout) view
						.findViewById(R.id.layoutItem);
				holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
				holder.tvName = (TextView) view.findViewById(R.id.tvName);
				holder.tvSize = (TextView) view.findViewById(R.id.tvSize);
				holder.rbRating = (RatingBar) view.findViewById(R.id.rbRating);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			ApplicationInfo appInfo = appList.get(position);
			// The parity of the row alternates the background, for example position 0 gives colour
			// 0, 1 gives 1, 2 gives 0.
			int color_num = position % 2;
			// set background color
			holder.layoutItem
					.setBackgroundResource(Constants.LIST_ITEM_COLORS[color_num]);
			holder.tvName.setText(appInfo.getAppName());
			holder.tvSize.setText(appInfo.getAppFileSizeStr());
			holder.rbRating.setRating(appInfo.getStarRating());
			final ImageView ivIcon = holder.ivIcon;
			final String iconUrl = appInfo.getIconDownloadUrl();
			// The URL is tagged before loading so the delayed callback can tell whether this
			// ImageView now shows another row.
			ivIcon.setTag(iconUrl);
			// A cached icon is returned at once. Otherwise the placeholder is shown, and the
			// callback later sets the icon through a Handler post, unless the row has been bound
			// to another app since.
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(
					getApplicationContext(), iconUrl,
					new ImageAsyncLoader.ImageLoadCallback() {
						public void imageLoaded(final Drawable drawable) {
							if (ivIcon != null && drawable != null) {
								new Handler().post(new Runnable() {
									public void run() {
										if (iconUrl.equals(ivIcon.getTag())) {
											ivIcon.setImageDrawable(drawable);
										}
									}
								});
							}

						}
					});
			if (cacheDrawable == null) {
				holder.ivIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.market_appdefalut));
			} else {
				holder.ivIcon.setImageDrawable(cacheDrawable);
			}

			// Unlike the other views, the button is looked up on every bind instead of once at
			// inflation.
			holder.operation = (TextView) view.findViewById(R.id.operation);
			holder.operation.setTag(appInfo);
			// Download records are keyed by unique id. The installed-app map used below is keyed
			// by package name.
			DownloadBean db = (DownloadBean) app.getDownLoadAppMap().get(
					appInfo.getUniqueId());
			// read back in onItemClick
			holder.tvName.setTag(appInfo);
			if (db != null) {
				// Each status sets the button's icon and text and stores the Operation the click
				// listener will carry out. Cases 2 and 8 also copy the local file path that
				// INSTALL needs.
				switch (db.getStatus()) {
				case 2:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.action_bar_install), null,
							null);
					holder.operation.setText(R.string.download_install);
					appInfo.setFilePath(db.getLocalPath());
					appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
					break;
				case 3:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.action_bar_download), null,
							null);
					holder.operation.setText(R.string.download);
					appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
					break;
				case 4:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.action_bar_start), null, null);
					holder.operation.setText(R.string.download_resume);
					appInfo.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
					break;
				case 6:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.action_bar_pause), null, null);
					holder.operation.setText(R.string.download_pause);
					appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
					break;
				case 7:
					// A catalog version higher than the recorded one offers an update. For example
					// 12 against 10 gives UPDATE, while 10 against 10 gives INSTALLED.
					if (appInfo.getVersionCode() > db.getAppVersionCode()) {
						holder.operation
								.setCompoundDrawablesWithIntrinsicBounds(null,
										getApplicationContext()
												.getResources().getDrawable(
														R.drawable.upgrade),
										null, null);
						holder.operation.setText(R.string.soft_tab_update);
						appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
					} else {
						holder.operation
								.setCompoundDrawablesWithIntrinsicBounds(null,
										getApplicationContext()
												.getResources().getDrawable(
														R.drawable.installed),
										null, null);
						holder.operation.setText(R.string.download_installed);
						appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALLED);
					}
					break;
				case 8:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.install), null, null);
					holder.operation.setText(R.string.download_install);
					appInfo.setFilePath(db.getLocalPath());
					appInfo.setOperationAbled(AppPackageUtils.Operation.INSTALL);
					break;
				default:
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getApplicationContext().getResources().getDrawable(
									R.drawable.download), null, null);
					holder.operation.setText(R.string.download);
					appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
					break;
				}
			} else {
				// With no download record, only the installed version decides. A null entry or an
				// equal or higher installed version falls through to DOWNLOAD.
				DownloadBean installDB = (DownloadBean) app.getInstalledAppMap().get(appInfo.getAppPackageName());
				// For example, installed version 3 and catalog version 5 give UPDATE.
				if (installDB != null&& installDB.getAppVersionCode() < appInfo.getVersionCode()) {
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null, getApplicationContext().getResources()
									.getDrawable(R.drawable.upgrade), null,
							null);
					holder.operation.setText(R.string.soft_tab_update);
					appInfo.setOperationAbled(AppPackageUtils.Operation.UPDATE);
				} else {
					holder.operation.setCompoundDrawablesWithIntrinsicBounds(
							null, getApplicationContext().getResources()
									.getDrawable(R.drawable.action_bar_downloading),
							null, null);
					holder.operation.setText(R.string.download);
					appInfo.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
				}
			}
			// The action comes from the button's tag, so it reflects the state from the latest
			// bind or click. The label and the action are switched right away rather than waiting
			// for a refresh.
			holder.operation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final TextView btn = (TextView) v;
					try {
						final ApplicationInfo info = (ApplicationInfo) v
								.getTag();
						// INSTALLED and any other value go to default, so clicking does nothing.
						switch (info.getOperationAbled()) {
						case DOWNLOAD:
							// Starts a download through the service and switches the button to
							// pause at once. UPDATE below makes the same call.
							downloadFacade.add(info.getUniqueId(),
									info.getAppDownloadUrl(),
									info.getAppName(),
									info.getAppPackageName(),
									info.getVersionCode(),
									info.getAppFileSize(), null,info.getIconDownloadUrl());
							btn.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getApplicationContext().getResources()
											.getDrawable(
													R.drawable.action_bar_pause),
									null, null);
							btn.setText(R.string.download_pause);
							info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
							break;
						case DOWNLOAD_PAUSE:
							// Pause and resume identify the download by its URL and package name,
							// not by the unique id used by add.
							downloadFacade.pause(info.getAppDownloadUrl(),
									info.getAppPackageName());
							btn.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getApplicationContext().getResources()
											.getDrawable(
													R.drawable.action_bar_start),
									null, null);
							btn.setText(R.string.download_resume);
							info.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
							break;
						case RESUME_DOWNLOAD:
							downloadFacade.resume(info.getAppDownloadUrl(),
									info.getAppPackageName());
							btn.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getApplicationContext().getResources()
											.getDrawable(
													R.drawable.action_bar_pause),
									null, null);
							btn.setText(R.string.download_pause);
							info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
							break;
						case UPDATE:
							downloadFacade.add(info.getUniqueId(),
									info.getAppDownloadUrl(),
									info.getAppName(),
									info.getAppPackageName(),
									info.getVersionCode(),
									info.getAppFileSize(), null,info.getIconDownloadUrl());
							btn.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getApplicationContext().getResources()
											.getDrawable(
													R.drawable.action_bar_pause),
									null, null);
							btn.setText(R.string.download_pause);
							info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
							break;
						case INSTALL:
							// The two fields are stored after the installer is launched so that
							// onResume can check the package when the user comes back.
							AppPackageUtils.installApp(getApplicationContext(), info.getFilePath());
							installPackageName = info.getAppPackageName();
							uniqueId = info.getUniqueId();
							break;
						default:
							break;
						}
					} catch (Exception e) {
					}
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			// Safe only after onPostExecute has set appList, which is the only point where the
			// adapter gets attached.
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are not stable across data changes.
			return position;
		}

	}

	/**
	 * Cached as the tag of each inflated row so that recycled views skip the findViewById lookups.
	 */
	class Holder {
		RelativeLayout layoutHeader;
		RelativeLayout layoutItem;
		ImageView ivIcon;
		TextView tvName;
		TextView tvSize;
		RatingBar rbRating;
		TextView operation;
	}

	/***********************
	 * serviceconn
	 **********************/
	private String installPackageName;
	/**
	 * Set together with installPackageName by an INSTALL click, and cleared together by onResume
	 * once the package is found.
	 */
	private String uniqueId;
	private class MarketServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// onServiceDisconnected leaves this field as it is, so the last facade stays
			// referenced.
			downloadFacade = IDownloadFacade.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	public void refresh() {
		// The change notice is posted through a Handler rather than called directly. The adapter
		// exists because it is created in onCreate before registration.
		new Handler().post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
