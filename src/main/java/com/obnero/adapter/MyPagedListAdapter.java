/*
 * Binds a paged list of apps to list rows. getView takes the entry at each position from the
 * inherited container's appLists and shows either a page header or an app row, reusing inflated
 * rows through a holder kept as the row's tag. App rows get a shortened name, a rating, an info
 * line, an icon loaded through ImageAsyncLoader, and an operation label. One
 * TextViewDownloadHandler, shared by every row, sets that label and handles its clicks. Before the
 * handler sets the label, the download map is reloaded from the device each time an app row is
 * bound.
 */
package com.obnero.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.HomeHolder;
import com.obnero.common.PagedListAdapter;
import com.obnero.common.TextViewDownloadHandler;
import com.obnero.common.UpdateBoxAndDownloadDatas;
import com.obnero.download.DownloadBean;
import com.obnero.download.IDownloadFacade;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ImageAsyncLoader;
import com.obnero.util.StringUtils;

import java.util.Map;

public class MyPagedListAdapter extends PagedListAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "MyPagedListAdapter";

	private LayoutInflater inflater;

	/**
	 * Adds the header and item layouts and the two page labels to the shared holder, since one
	 * inflated layout serves both kinds of row.
	 */
	class Holder extends HomeHolder {
		RelativeLayout layoutHeader, layoutItem;
		TextView tvPageLeft, tvPageRight;
	}

	/**
	 * Built once in the constructor from the facade and the data passed in; every row's layout
	 * clicks and operation clicks go through it.
	 */
	private TextViewDownloadHandler tvDownloadHandler;
	private Activity act;

	private MarketApplication app;
	private ImageAsyncLoader imageAsyncLoader = new ImageAsyncLoader();

	public MyPagedListAdapter(Activity act, IDownloadFacade downloadFacade,
			UpdateBoxAndDownloadDatas updateBoxAndDownloadDatas) {
		super(act);
		this.act = act;
		act.getSharedPreferences("settingConfig",
				Context.MODE_PRIVATE);
		inflater = act.getLayoutInflater();
		app = MarketApplication.getInstance();
		tvDownloadHandler = new TextViewDownloadHandler(act, downloadFacade,
				updateBoxAndDownloadDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once; a recycled row gives back its holder from the tag instead.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_page_data_item, null);
			holder.layoutHeader = (RelativeLayout) convertView
					.findViewById(R.id.layoutHeader);
			holder.layoutItem = (RelativeLayout) convertView
					.findViewById(R.id.layoutItem);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

			holder.rbRating = (RatingBar) convertView.findViewById(R.id.rb);
			holder.tvPageLeft = (TextView) convertView
					.findViewById(R.id.tvPageLeft);
			holder.tvPageRight = (TextView) convertView
					.findViewById(R.id.tvPageRight);

			holder.operation = (TextView) convertView
					.findViewById(R.id.operation);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The position indexes appLists directly, so header entries take positions just like apps.
		final ApplicationInfo appInfo = container.appLists.get(position);
		// The entry is set as the tag of the views whose clicks are passed on, so the view that
		// reaches onLayoutClick or textViewClickHandler carries the app it shows.
		holder.tvName.setTag(appInfo);
		holder.operation.setTag(appInfo);
		holder.layoutItem.setTag(appInfo);

		// Listeners are set again on every bind; setOnClickListener replaces whatever listener a
		// recycled row had.
		holder.layoutItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				tvDownloadHandler.onLayoutClick(act, view);
			}
		});

		Log.i(TAG, "getView()~~appInfo.getAppId():" + appInfo.getAppId());
		// A header is an ApplicationInfo whose id is this marker; both layouts live in one row, so
		// one is shown and the other is gone.
		if ("$-HEADER-$".equals(appInfo.getAppId())) {
			holder.layoutHeader.setVisibility(View.VISIBLE);
			holder.layoutItem.setVisibility(View.GONE);
			holder.tvPageLeft.setText(act
					.getString(R.string.page_all_update, container.totalItem));
			// The page number uses integer division by ten: position 0 or 9 gives page 1, 10 gives
			// 2 and 25 gives 3.
			holder.tvPageRight.setText(act.getString(R.string.page_info,
					position / 10 + 1,
					container.totalPage));
		} else {
			holder.layoutHeader.setVisibility(View.GONE);
			holder.layoutItem.setVisibility(View.VISIBLE);

			String appName = appInfo.getAppName();
			// Truncation comes first, so only eight characters are searched below: "SuperGamev2"
			// becomes "SuperGam", and "ABCDEFGv1" becomes "ABCDEFGv", which keeps its 'v' because
			// the digit is already cut.
			if (appName.length() > 8) {
				appName = appName.substring(0, 8);
			}
			// Everything from the first lowercase 'v' followed by a digit on is dropped, e.g.
			// "Gamev1.2" becomes "Game"; a 'v' inside a word, as in "Survivor", stays.
			if (appName.contains("v")) {
				int end = appName.length();
				char[] appNameChar = appName.toCharArray();
				for (int i = 0; i < appNameChar.length; i++) {
					if (appNameChar[i] == 'v' && i + 1 < appNameChar.length && Character.isDigit(appNameChar[i + 1])) {
						end = i;
						break;
					}
				}
				appName = appName.substring(0, end);
			}
			holder.tvName.setText(appName);
			String size = appInfo.getAppFileSizeStr();
			Log.e("MyPagedListAdapter", "size~~" + size);

			// A size in bytes is converted for the info line below.
			if (StringUtils.isNumeric(size)) {
				size = StringUtils.ChnageB2KBAndM(Float.valueOf(size));
			}
			Log.e("MyPagedListAdapter",
					"appInfo.getStarRating()" + appInfo.getStarRating());
			holder.rbRating.setRating(appInfo.getStarRating());

			setIcon(holder.ivIcon, appInfo);

			// The category id, not a name, opens the info line, with a fixed placeholder when it
			// is null.
			String gameIntroduce = appInfo.getCategoryId();
			if (gameIntroduce == null) {
				gameIntroduce = "未知";
			}

			String gameLanguage = appInfo.getAppLanguage();
			Log.e("MyPagedListAdapter", "msg:" + appInfo.getAppLanguage());
			if (gameLanguage == null) {
				gameLanguage = "  ";
			}

			// A missing size or a size of 0 is replaced with a blank.
			String gameSize = size;
			Log.e("MyPagedListAdapter", "gameSize:" + gameSize);
			if (gameSize == null || gameSize.trim().equals("0")) {
				gameSize = " ";
			}

			// The parts are joined by three spaces; the fallbacks above keep a null part from
			// printing as "null".
			String showStr = gameIntroduce + "   " + gameLanguage + "   "
					+ gameSize;

			holder.tvInfo.setText(showStr);

			// The map of download records is reloaded and stored on the application object before
			// the handler reads it, so the label reflects the records found at this bind.
			app.setDownLoadAppMap(AppPackageUtils.loadAllDownloadApp(act));
			Map<String, DownloadBean> dbBeans = app.getDownLoadAppMap();
			tvDownloadHandler.textViewStateHandler(appInfo, holder.operation,
					dbBeans);
			holder.operation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvDownloadHandler.textViewClickHandler(v);
				}
			});
		}
		return convertView;
	}

	/**
	 * The view's tag is set to the icon URL before loading, so the callback can tell whether the
	 * row still shows this app; when loadDrawable returns null, the default icon stands in until a
	 * loaded drawable is posted.
	 */
	private void setIcon(final ImageView ivIcon, ApplicationInfo appInfo) {
		final String url = appInfo.getIconDownloadUrl();
		ivIcon.setTag(url);
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(act,
				url,
				new ImageAsyncLoader.ImageLoadCallback() {

					public void imageLoaded(final Drawable drawable) {
						if (ivIcon != null && drawable != null) {
							// The callback may run off the UI thread, so the drawable is posted
							// through a Handler on the thread that bound the row. A row bound to
							// another app since then keeps that app's icon.
							new Handler().post(new Runnable() {
								public void run() {
									if (url.equals(ivIcon.getTag())) {
										ivIcon.setImageDrawable(drawable);
									}
								}
							});
						}
					}
				});
		if (cacheDrawable == null) {
			ivIcon.setImageDrawable(act.getResources().getDrawable(
					R.drawable.market_appdefalut));
		} else {
			ivIcon.setImageDrawable(cacheDrawable);
		}
	}

	/**
	 * Only delegates to PagedListAdapter.addData.
	 */
	public void addData(AppContainer container) {
		super.addData(container);
	}

}
