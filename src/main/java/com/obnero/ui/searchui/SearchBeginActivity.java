/*
 * Shows a grid of sixteen keyword tags for the search screen. onCreate starts a worker thread that
 * fetches keyword names and urls from the server, then posts message 17 to mHandler, which fills
 * the tags on the UI thread. The tags and the change button share the names list and a random
 * color palette. A tag click hands its text to the parent SearchMainActivity, which runs the
 * search. The tag views and colors are set up in onCreate before the handler message can be
 * handled, since the main thread is still busy in onCreate.
 */
package com.obnero.ui.searchui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.obnero.NetConnectFactory;
import com.obnero.R;
import com.obnero.common.BaseActivity;
import com.obnero.parseUtil.JsonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;

/**
 * 点击某一个关键字之后，直接掉转到搜索结果
 */

public class SearchBeginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "Stone-SearchActivity";

	// * url对应name
	private List<String> urls;
	/**
	 * Stays null until loadNetDatas finishes; every reader checks for null or empty first.
	 */
	private List<String> names;

	private Button btnChange; // * 换一换按钮
	/**
	 * Indexed in step with tagsID, so both arrays keep the same order and length of 16.
	 */
	private TextView[] tvTags; // * 展示关键字的tv集合

	// * 关键字tv资源ID集合
	private int[] tagsID = { R.id.ib1, R.id.ib2, R.id.ib3, R.id.ib4, R.id.ib5,
			R.id.ib6, R.id.ib7, R.id.ib8, R.id.ib9, R.id.ib10, R.id.ib11,
			R.id.ib12, R.id.ib13, R.id.ib14, R.id.ib15, R.id.ib16, };

	/**
	 * Palette for tag backgrounds; loadColors must fill it before getRandomColor is called.
	 */
	private int[] colors;
	private Random random = new Random();

	/** 定义handler接收界面跟新消息 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 17 is the one the loader thread sends when it ends. Starting at index 0
			// gives the first tag the second name, because setKeyNameAndUrls advances the index
			// before reading.
			if (msg.what == 17) {
				setKeyNameAndUrls(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_begin_layout);

		// * 1、加载网络数据-->获取16个关键字对应url\name
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadNetDatas(); // * 加载网络数据
				// Sent whether or not the request succeeded; the handler relies on the names check
				// to skip filling.
				mHandler.sendEmptyMessage(17);
			}
		});
		thread.start();

		// * 2、加载颜色
		loadColors();

		// * 3、显示16个关键字
		btnChange = (Button) findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);

		tvTags = new TextView[tagsID.length];
		for (int i = 0; i < tagsID.length; i++) {
			tvTags[i] = (TextView) findViewById(tagsID[i]);
			tvTags[i].setTextColor(Color.BLACK);
			tvTags[i].setOnClickListener(this);
			tvTags[i].setBackgroundColor(getRandomColor());
		}

	}

	/**
	 * Fills the 16 tags from names, starting one past index and wrapping to 0 at the end of the
	 * list. With 20 names and index 18 the tags get names 19, 0, 1, … 14. With fewer than 16 names
	 * the names repeat, so 5 names from index 0 give 1, 2, 3, 4, 0, 1, … The text is also stored
	 * as the view tag that onClick reads.
	 */
	private void setKeyNameAndUrls(int index) {
		if (names != null && !names.isEmpty()) {
			for (int i = 0; i < tagsID.length; i++) {
				index++;
				if (index >= names.size()) {
					index = 0;
				}
				tvTags[i].setText(names.get(index));
				tvTags[i].setTag(names.get(index));
				tvTags[i].setBackgroundColor(getRandomColor());

				// * 按钮动态效果
				RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				// A random duration from 0 to 999 ms lets the tags finish spinning at different
				// times. Fill-after false returns each tag to its normal angle.
				rotateAnimation.setDuration(random.nextInt(1000));
				rotateAnimation.setFillAfter(false);
				tvTags[i].startAnimation(rotateAnimation);
			}
		}
	}

	// * 初始化颜色数据
	private void loadColors() {
		colors = new int[] {

				getResources().getColor(R.color.search_color1),
				getResources().getColor(R.color.search_color2),
				getResources().getColor(R.color.search_color3),
				getResources().getColor(R.color.search_color4),
				getResources().getColor(R.color.search_color5),
				getResources().getColor(R.color.search_color6),
				getResources().getColor(R.color.search_color7),
				getResources().getColor(R.color.search_color8),
				getResources().getColor(R.color.search_color11),
				getResources().getColor(R.color.search_color12),
				getResources().getColor(R.color.search_color13),
				getResources().getColor(R.color.search_color14),
				getResources().getColor(R.color.search_color15),
				getResources().getColor(R.color.search_color16),
				getResources().getColor(R.color.search_color9),
				getResources().getColor(R.color.search_color10), };
	}

	/**
	 * 加载网络数据
	 */
	private void loadNetDatas() {
		String result = "";
		try {
			// Runs on the worker thread; on an exception, result stays the empty string and is
			// still passed to the parser.
			result = NetConnectFactory.createConnect(this,
					"http://search.example/index.php?act=search_index");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.v(TAG, "loadNetDatas()--result:" + result);
		// The two lists are parsed separately from the same response, so entries pair up only by
		// index.
		urls = JsonUtil.getObjectStringResult(result, "url");
		names = JsonUtil.getObjectStringResult(result, "name");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.e(TAG, "onClick()-" + v.getTag());

		if (v.getId() == R.id.btnChange) {
			if (names != null && !names.isEmpty()) {
				// A random start in [0, size) shifts the window of names shown on each press.
				int index = random.nextInt(names.size());
				Log.e(TAG, "onClick()--index" + index);
				setKeyNameAndUrls(index);
			}

		} else {
			// 点击其中一个tag然后搜索
			Activity act = getParent();
			// A tag click does nothing unless the parent is a SearchMainActivity.
			if (act != null) {

				if (act instanceof SearchMainActivity) {
					SearchMainActivity searchMainActivity = (SearchMainActivity) act;
					// The tag is the name set by setKeyNameAndUrls. Before names load it is null,
					// and loadSearchResultActivity then shows the input prompt instead of
					// searching.
					String keywords = (String) v.getTag();
					searchMainActivity.loadSearchResultActivity(keywords);
				}
			}
		}

	}

	/**
	 * 获取一个随机颜色
	 */
	private int getRandomColor() {
		return colors[random.nextInt(colors.length)];
	}

}
