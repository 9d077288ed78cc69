/*
 * Shows the categories of one channel as a two-column list and opens a category's item list on
 * tap. onCreate reads the channel from the "key_tab_type" extra, and loadData turns parallel
 * arrays of pictures, names and type codes into CRDataItems in resDatas. Each item's list url is
 * the channel's host prefix with the type code appended. MyAdapter reads that same list and packs
 * two entries into each row. Tapping either half of a row starts ClassifyItemsActivity with that
 * half's CRDataItems as a serializable extra under "CRDataItems".
 */
package com.obnero.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.classify.ClassifyItemsActivity;
import com.obnero.util.ImageAsyncLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 */
public class ListClassifyDataActivity extends BaseViewPagerActivity implements
		AdapterView.OnItemClickListener {
	private ListView pageListView;
	protected int tabType;
	private static final String TAG = "Stone-ListClassifyDataActivity";
	/**
	 * Host prefixes, one per channel; loadData appends a type code from the matching code array to
	 * build each category's list url.
	 */
	private String saUrl = "http://c.155.cn/game.php?act=list&type=";
	private String ngUrl = "http://c.155.cn/netgame.php?act=list&type=";
	private String sUrl = "http://c.155.cn/soft.php?act=list&type=";

	/**
	 * Software pictures; loadData loops over the picture array's length, so the names and codes
	 * paired with it must be at least as long and in the same order.
	 */
	private final int[] softLocatePics = { R.drawable.classify_safe_1,
			R.drawable.classify_chat_2, R.drawable.classify_net_3,
			R.drawable.classify_system_4, R.drawable.classify_fun_5,
			R.drawable.classify_edu_6, R.drawable.classify_eco_7,
			R.drawable.classify_medio_8, R.drawable.classify_office_9,
			R.drawable.classify_theme_10 };

	private final String[] softText = new String[] { "安全杀毒", "聊天工具", "网络通讯",
			"系统管理", "生活娱乐", "阅读教育", "金融理财", "媒体播放", "办公学习", "主题美化" };

	private final int[] netGameLocatePics = { R.drawable.ng_1, R.drawable.ng_2,
			R.drawable.ng_3, R.drawable.ng_4, R.drawable.ng_5 };

	private final int[] standaloneLocatePics = { R.drawable.sa_1,
			R.drawable.sa_2, R.drawable.sa_3, R.drawable.sa_4, R.drawable.sa_5,
			R.drawable.sa_6, R.drawable.sa_7, R.drawable.sa_8, R.drawable.sa_9,
			R.drawable.sa_10 };

	private final String[] standaloneText = new String[] { "角色扮演", "动作格斗",
			"策略塔防", "射击飞行", "模拟经营", "冒险解密", "益智游戏", "休闲养成", "棋牌游戏",
			"其它游戏" };
	/**
	 * Standalone type codes, matched by index to standaloneText, so index 2 "策略塔防" gets code "5".
	 * The codes are not in index order, so reordering the names means reordering these too.
	 */
	private final String[] standaloneUrl = new String[] { "1", "2", "5", "4",
			"11", "9", "7", "6", "8", "10" };

	private final String[] netGameText = new String[] { "回合", "策略", "棋牌", "即时",
			"休闲" };
	private final String[] netGameUrl = new String[] { "2", "5", "8", "1", "6" };

	private final String[] softUrl = new String[] { "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10" };

	private MyAdapter adapter;
	/**
	 * Filled once by loadData and shared with MyAdapter, which reads it through its own field and
	 * also directly through this one.
	 */
	private List<CRDataItems> resDatas = new ArrayList<CRDataItems>();
	private LayoutInflater inflater;
	private Context context;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_data);
		// With no extra the channel falls back to 10, the online game list.
		tabType = getIntent().getIntExtra("key_tab_type", 10);
		Log.e(TAG, "onCreate()..tabType:"+tabType);
		context = this.getApplicationContext();
		inflater = getLayoutInflater();
		pageListView = (ListView) findViewById(R.id.list_data_listView);
		pageListView.setOnItemClickListener(this);
		pageListView.setDividerHeight(1);
		pageListView.setSelector(R.drawable.list_layout_color);
		// The list is filled before the adapter is attached, so the first layout already sees
		// every entry and no change notification is needed.
		loadData(tabType);
		adapter = new MyAdapter(resDatas);
		pageListView.setAdapter(adapter);
		Log.d(TAG, "onCreate()~~~over");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Fills the category items for the given channel.
	 * 
	 * @param channel 5 software, 6 standalone games, 10 online games
	 */
	protected void loadData(int channel) {
		String host = null;
		String[] text;
		String[] urls;
		int[] pics;
		Log.e(TAG,"loadData()~~channel:"+channel);
		switch (channel) {
		case 6:
			pics = standaloneLocatePics;
			text = standaloneText;
			urls = standaloneUrl;
			host = saUrl;
			break;
		case 10:
			pics = netGameLocatePics;
			text = netGameText;
			urls = netGameUrl;
			host = ngUrl;
			break;
		case 5:
			pics = softLocatePics;
			text = softText;
			urls = softUrl;
			host = sUrl;
			break;
		// Any other channel shows the software pictures and names, paired with the standalone type
		// codes.
		default:
			pics = softLocatePics;
			text = softText;
			urls = standaloneUrl;
			break;
		}
		String tempUrl;
		// Builds one entry per picture. For channel 10 that gives 5 entries, the first named "回合"
		// with url ngUrl + "2".
		for (int i = 0; i < pics.length; i++) {
			CRDataItems data = new CRDataItems();
			data.setLocatePic(pics[i]);
			data.setName(text[i]);
			tempUrl = host + urls[i];
			data.setItemListUrl(tempUrl);
			// The list is only appended to and never cleared, so calling loadData a second time
			// would add a second copy of every entry.
			resDatas.add(data);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void setCallBack() {
		

	}

	@Override
	protected void setTabView() {

	}

	@Override
	protected void setViewPager() {
		

	}

	
	/**
	 * Reads the entry from the layout's tag when the click happens, not when the listener is set.
	 * A recycled row therefore opens whatever entry getView tagged most recently.
	 */
	private void itemsClick(View iView) {
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout layout = (LinearLayout) v;
				CRDataItems item = (CRDataItems) layout.getTag();
				Log.d(TAG, "onClick()-name:" + item.getName());
				Log.d(TAG, "onClick()-1:" + "url:" + item.getItemListUrl());
				Intent mIntent = new Intent(ListClassifyDataActivity.this,
						ClassifyItemsActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("CRDataItems", item);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});

	}

	/**
	 * @Title: loadImage
	 * @Description: 异步加载图片，未缓存时先显示默认图标
	 * @param url图片地址
	 * @param iv加载图片的控件
	 * @return void
	 */
	public void loadImage(ImageView iv, String url) {
		// Asks the loader for the drawable. A cached copy comes back at once and is shown
		// directly; otherwise the default icon is shown until the callback posts the loaded
		// drawable onto the view. The loader is created on first use and reused by later calls.
		final ImageView ivIcon = iv;
		if (imageAsyncLoader == null) {
			imageAsyncLoader = new ImageAsyncLoader();
		}
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(context, url,
				new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable drawable) {
						if (ivIcon != null && drawable != null) {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									ivIcon.setBackgroundDrawable(drawable);
								}
							});
						}
					}

				});
		if (cacheDrawable == null) {
			iv.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.market_appdefalut));
		} else {
			iv.setBackgroundDrawable(cacheDrawable);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 软件分类适配器，每行显示两个分类
	 */
	private class MyAdapter extends BaseAdapter {
		private List<CRDataItems> resDataItems;

		/**
		 * Entries per row; getCount and getView both derive row contents from it.
		 */
		private int column = 2;

		public MyAdapter(List<CRDataItems> resDataItems) {

			this.resDataItems = resDataItems;
		}


		@Override
		public int getCount() {
			// Ceiling division, so an odd count still gets a final row: 5 entries give (5 + 1) / 2
			// = 3 rows, and 10 give 5.
			return (resDatas.size() + column - 1) / column;
		};

		@Override
		public Object getItem(int position) {
			return resDatas.get(position);
		};

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			// The left entry of row n is entry 2n.
			CRDataItems dataItems1 = resDataItems.get((column * position));
			// The right entry is clamped to the last entry. With 5 entries, row 2 gets left index
			// 4 and right index min(5, 4) = 4, so both halves hold the same object.
			CRDataItems dataItems2 = resDataItems
					.get(Math.min(position * column + column - 1, resDataItems.size() - 1));


			// View holder pattern: the child views are looked up once per inflated row and reused
			// through the tag when a row is recycled.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.classify_listview_item, null);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Identity comparison detects the clamped case above. INVISIBLE rather than GONE keeps
			// the left half at its normal width.
			holder.layout2.setVisibility(dataItems2 == dataItems1 ? View.INVISIBLE : View.VISIBLE);
			holder.tv1.setText(dataItems1.getName());
			holder.tv2.setText(dataItems2.getName());
			// These tags are what itemsClick reads at click time, so they must be set for every
			// bind, recycled rows included.
			holder.layout1.setTag(dataItems1);
			holder.layout2.setTag(dataItems2);
			
			holder.iv1.setBackgroundResource(dataItems1.getLocatePic());
			holder.iv2.setBackgroundResource(dataItems2.getLocatePic());
			
			itemsClick(holder.layout1);
			itemsClick(holder.layout2);
			return convertView;

		}
	}

	/**
	 * Caches the picture, text and clickable layout of both halves of one row.
	 */
	private class Holder {
		ImageView iv1, iv2;
		TextView tv1, tv2;
		LinearLayout layout1, layout2;
	}
}
