/*
 * Binds ApplicationInfo entries to home list rows showing a shortened name, a star rating, an info
 * line and an operation button whose state follows download status. Status comes from
 * MarketApplication's download map, which is read again on every getView so rows reflect changes
 * made elsewhere. TextViewDownloadHandler sets the icon and button state and handles both click
 * actions. When the hosting activity is a NewServiceView, the info line uses the category id
 * instead of the app type and adds currency and a type name.
 */
package com.obnero.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnero.Config;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.HomeHolder;
import com.obnero.common.TextViewDownloadHandler;
import com.obnero.common.UpdateBoxAndDownloadDatas;
import com.obnero.download.DownloadBean;
import com.obnero.download.IDownloadFacade;
import com.obnero.ui.homeui.NewServiceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends BaseAdapter {
	private static final String TAG = "stone-HomeAdapter";

	public List<ApplicationInfo> datasList;

	private LayoutInflater inflater;

	/**
	 * Replaced with the application's current map on every getView.
	 */
	private Map<String, DownloadBean> dbBeans = new HashMap<String, DownloadBean>();

	private MarketApplication app = MarketApplication.getInstance();

	private Activity act;

	private TextViewDownloadHandler tvHandler;

	private boolean isNewServce = false;

	public HomeAdapter(Activity act, List<ApplicationInfo> datasList,
			IDownloadFacade downloadFacade, UpdateBoxAndDownloadDatas update) {
		this.datasList = datasList;
		this.act = act;
		this.inflater = act.getLayoutInflater();
		this.tvHandler = new TextViewDownloadHandler(act, downloadFacade,
				update);
		// Decided once here from the type of the hosting activity.
		this.isNewServce = act instanceof NewServiceView;
		Log.e(TAG, "isNewServce:" + isNewServce);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ApplicationInfo appInfo = datasList.get(position);
		dbBeans = app.getDownLoadAppMap();

		HomeHolder holder = null;
		if (null == convertView) {
			holder = new HomeHolder();
			convertView = inflater.inflate(
					R.layout.home_listview_dataitem, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.rbRating = (RatingBar) convertView.findViewById(R.id.rb);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.operation = (TextView) convertView
					.findViewById(R.id.operation);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			convertView.setTag(holder);
		} else {
			holder = (HomeHolder) convertView.getTag();
		}

		String appName = appInfo.getAppName();
		// The name is cut to 8 characters, then at the first 'v' followed by a digit. For example,
		// "Hero v2.1" becomes "Hero v2." and then "Hero ". In "Survivor" no 'v' is followed by a
		// digit, so the name stays whole.
		if (appName.length() > 8) {
			appName = appName.substring(0, 8);
		}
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
		holder.rbRating.setRating(appInfo.getStarRating());

		String gameIntroduce = appInfo.getAppType();
		if (gameIntroduce == null) {
			gameIntroduce = "";
		} else if (isGameType(gameIntroduce)) {
			// A type of "3" shows Config.gameType[2]; text that is not an in-range number is shown
			// unchanged.
			gameIntroduce = Config.gameType[Integer.valueOf(gameIntroduce) - 1];
		}

		// 如果是新服则更改游戏信息的获取
		if (isNewServce) {
			// Replaces the app-type value completely rather than adding to it.
			gameIntroduce = appInfo.getCategoryId();
			if (gameIntroduce == null) {
				gameIntroduce = "";
			} else if (isGameType(gameIntroduce)) {
				gameIntroduce = Config.gameType[Integer.valueOf(gameIntroduce) - 1];
			}
		}

		String gameLanguage = appInfo.getAppLanguage();
		if (gameLanguage == null) {
			gameLanguage = " ";
		}

		String gameSize = appInfo.getAppFileSize() + "";
		// A size of 0 is shown as empty.
		if (gameSize == null || gameSize.trim().equals("0")) {
			gameSize = "";
		}

		String gameTime = "";
		String typeName = "";
		if (isNewServce) {
			gameTime = appInfo.getCurrency() + "";// 货币类型
			typeName = appInfo.getTypeName() + "";// 新服类别
		}
		// gameSize and gameTime are joined with no space between them. Outside new-service mode
		// the string ends in a space, for example "RPG 中文 12M ".
		String showStr = gameIntroduce + " " + gameLanguage + " " + gameSize
				+ gameTime + " " + typeName;
		holder.tvInfo.setText(showStr);
		tvHandler.setIcon(holder.ivIcon, appInfo, act);
		// The operation button, name and layout all carry the appInfo, so click handlers can find
		// the item from the clicked view.
		holder.operation.setTag(appInfo);
		holder.operation.findFocus();

		holder.tvName.setTag(appInfo);
		holder.layout.setTag(appInfo);
		tvHandler.textViewStateHandler(appInfo, holder.operation, dbBeans);

		// Listeners are set again on every bind, so a recycled row acts on its current item.
		clickButton(holder.operation);
		clickLayout(holder.layout);
		return convertView;
	}

	/** A type number from 1 to the number of game type names; any other text is shown as it is. */
	private static boolean isGameType(String type) {
		// The digits-only check keeps Integer.valueOf from failing on text such as "RPG", but a
		// digit string too large for an int still throws.
		return type.length() > 0 && TextUtils.isDigitsOnly(type)
				&& Integer.valueOf(type) >= 1 && Integer.valueOf(type) <= Config.gameType.length;
	}

	private void clickLayout(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvHandler.onLayoutClick(act, v);
			}
		});
	}

	private void clickButton(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvHandler.textViewClickHandler(v);
			}
		});
	}

	@Override
	public int getCount() {
		return this.datasList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datasList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
