/*
 * Shows two lists of apps and two advertisement images on a tab page. onCreate wires the views,
 * starts the first list load through the base class's loadData, and fetches the ads on a
 * background thread. onPostExecute passes each loaded list to mHandler, which orders it, caches it
 * as hotList or testList according to whichBtn, and installs a new adapter. The first tap on
 * btnHot loads from another url; later taps only swap cached lists into the adapter. refresh lets
 * the application redraw the list on the handler's thread.
 */
package com.obnero.ui.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnero.MarketApplication;
import com.obnero.NetConnectFactory;
import com.obnero.R;
import com.obnero.adapter.HomeAdapter;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewServiceView extends TabPageBaseActivity implements
		MarketApplication.RefreshListInterface {

	private static final String tag = "stone-NewServiceView";

	/**
	 * Assigned to the inherited url only on the first btnHot tap, so the second list is fetched
	 * once.
	 */
	private static final String hotNewServiceUrl = "http://c.gamecenter.example/netgame.php?act=timetable&type=1";

	private static final int msgWhatResult = 1;

	private ListView mListView;

	private List<ApplicationInfo> hotList;
	private List<ApplicationInfo> testList;

	private ImageView ad1;
	private ImageView ad2;
	private ImageView btnTest;
	private ImageView btnHot;
	/**
	 * 0 while the first list loads and 1 once btnHot has started its load; mHandler reads it to
	 * pick which cache receives the result.
	 */
	private int whichBtn;

	/**
	 * True until the first btnHot tap; later taps reuse testList instead of loading again.
	 */
	private Boolean hotFirst;
	private HomeAdapter ha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		whichBtn = 0;
		hotFirst = true;

		findViewAndSetListener();
		loadData();

		// The network call runs off the main thread, and message 17 hands the result to mHandler
		// so the image views are touched only there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlImagad = "http://c.gamecenter.example/netgame.php?act=timetable_ad";
					String result = NetConnectFactory.createConnect(
							NewServiceView.this, urlImagad);
					mADs = parseResult(result);
					mHandler.sendEmptyMessage(17);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		app.registerRefreshListInterface(this);
	}

	/**
	 * Replaced as a whole by the background thread and read by mHandler after message 17.
	 */
	List<NewServiceADBean> mADs = new ArrayList<NewServiceADBean>();

	/**
	 * Each array element becomes one bean, and a missing or null key leaves that field null. On a
	 * JSONException the beans parsed before the bad element are returned, so unparseable text
	 * gives an empty list.
	 */
	protected List<NewServiceADBean> parseResult(String result) {
		List<NewServiceADBean> ads = new ArrayList<NewServiceADBean>();

		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				NewServiceADBean bean = new NewServiceADBean();
				if (!object.isNull("name"))
					bean.setName(object.getString("name"));
				if (!object.isNull("pic"))
					bean.setPic(object.getString("pic"));
				if (!object.isNull("url"))
					bean.setUrl("http://c.gamecenter.example/" + object.getString("url"));
				ads.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ads;
	}

	public class NewServiceADBean {
		private String name;
		private String pic;
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

 

	private void findViewAndSetListener() {

		ad1 = (ImageView) findViewById(R.id.iv1);
		ad1.setOnClickListener(this);

		ad2 = (ImageView) findViewById(R.id.iv2);
		ad2.setOnClickListener(this);

		btnTest = (ImageView) findViewById(R.id.ivTest);
		// Starts with btnTest drawn as pressed, matching whichBtn 0 for the first load.
		btnTest.setImageResource(R.drawable.home_newservice_test_down);
		btnTest.setOnClickListener(this);

		btnHot = (ImageView) findViewById(R.id.ivHot);
		btnHot.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_line));
	

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgWhatResult) {
				@SuppressWarnings("unchecked")
				List<ApplicationInfo> temp = (List<ApplicationInfo>) msg.obj;
				// Sorting and then reversing leaves the list in the opposite of DataComparator's
				// order.
				Collections.sort(temp, new DataComparator());
				Collections.reverse(temp);

				if (whichBtn == 0) {

					hotList = temp;

				} else {

					testList = temp;
				}
				Log.e(tag, "temp:" + temp);
				// A new adapter is built for every result, so ha always holds the latest one,
				// which onClick reuses by swapping its datasList.
				ha = new HomeAdapter(NewServiceView.this, temp,
						downloadFacade, mUpdateNums);
				mListView.setAdapter(ha);

			} else if (msg.what == 17) {
				// both ad slots need an entry; the list is empty when parsing failed
				if (mADs.size() < 2)
					return;
				ad1.setTag(mADs.get(0));
				ad2.setTag(mADs.get(1));
				setIconBg(ad1, mADs.get(0).getPic(), NewServiceView.this);
				setIconBg(ad2, mADs.get(1).getPic(), NewServiceView.this);
			}

		}

	};

	@Override
	public void onPostExecute(int state, Object result) {

		super.onPostExecute(state, result);

		// Only a successful load is forwarded, and it goes through mHandler so sorting and adapter
		// changes run in message order on the handler's thread.
		if (state == LOADDATA_SUCCESS) {
			dialogLoading.dismiss();

			AppContainer container = (AppContainer) result;
			List<ApplicationInfo> resultList = container.appLists;

			Message msg = new Message();
			msg.what = msgWhatResult;
			msg.obj = resultList;
			mHandler.sendMessage(msg);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnTest) {
			// Until the first result arrives, ha is null and a tap only changes the button images.
			if (hotList != null && ha != null) {
				ha.datasList = hotList;
				mListView.setAdapter(ha);
			}

			btnHot.setImageResource(R.drawable.home_newservice_hot);
			btnTest.setImageResource(R.drawable.home_newservice_test_down);

		} else if (v == btnHot) {
			if (hotFirst) {
				hotFirst = false;

				// Set before loadData so that the coming result is stored in testList rather than
				// hotList.
				whichBtn = 1;
				url = hotNewServiceUrl;
				loadData();
			} else {

				if (testList != null && ha != null) {
					ha.datasList = testList;
					mListView.setAdapter(ha);

				}
			}
			btnHot.setImageResource(R.drawable.home_newservice_hot_down);
			btnTest.setImageResource(R.drawable.home_newservice_test);

		} else if (v == ad1 || v == ad2) {
			// The tag stays null until message 17 sets it, so taps before the ads load are
			// ignored.
			NewServiceADBean ad = (NewServiceADBean) v.getTag();
			if (ad == null)
				return;
			ApplicationInfo inf = new ApplicationInfo();
			inf.setAppName(ad.getName());
			inf.setDappDetailsUrl(ad.getUrl());
			inf.setIconDownloadUrl(ad.getPic());

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("appinfomation", inf);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, AppDetailsTab.class);
			this.startActivity(intent);
		}
	}

	@Override
	public void refresh() {

		// refresh may be called from another thread, and posting to mHandler moves the adapter
		// update onto the thread that created the handler.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (ha != null) {
					ha.notifyDataSetChanged();
				}
			}
		});

	}

}
