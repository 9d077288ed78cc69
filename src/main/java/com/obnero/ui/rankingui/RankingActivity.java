/*
 * Shows a fixed list of ranking categories chosen by the tab type. loadData picks one of three
 * groups of parallel name, picture and path arrays, and toCRDataItemsList joins them into
 * CRDataItems with absolute URLs. The list is then handed through mHandler, whose handleMessage
 * builds a MyRankingAdapter and attaches it to the list view. onCreate must find exListView before
 * loadData runs, because the handler dereferences it.
 */
package com.obnero.ui.rankingui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.obnero.R;
import com.obnero.adapter.MyRankingAdapter;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.TabPageBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行总类
 * 
 */
public class RankingActivity extends TabPageBaseActivity{
	private static final String TAG = "RankingAcitivity";
	private ListView exListView;
	private static final int WHAT = 0;
	private MyRankingAdapter adapter;
	/**
	 * Each group of three arrays is parallel: index i of its names, paths and pictures describes
	 * one entry, so the arrays of a group must stay in step.
	 */
	private final String[] netGameNames = { "网游总排行"};
	private final String[] netGameUrls = { "/netgame.php?act=list&order=total"};
	private final int[] netGamePic = { R.drawable.r_g_5};
	
	private final String[] gameNames = { "中文游戏排行", "玩家热评", "游戏标签排行", "游戏总排行"};
	private final String[] gameUrls = { "/game.php?act=list&order=chn", "/game.php?act=star", "/game.php?act=mark", "/game.php?act=list&order=hot"};
	private final int[] gamePics = { R.drawable.r_g_1, R.drawable.r_g_2, R.drawable.r_g_3, R.drawable.r_g_4};

	private final String[] softNames = { "最多评分软件排行", "软件标签排行", "软件总排行" };
	private final String[] softUrls = {"/soft.php?act=star", "/soft.php?act=mark", "/soft.php?act=list&order=total" };
	private final int[] softPics = { R.drawable.r_s_1, R.drawable.r_s_2, R.drawable.r_s_3};
	
	/**
	 * Bound to the thread that created the activity, so the adapter is set from a queued message
	 * after loadData returns, not inside it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT) {
				List<CRDataItems> datas = (List<CRDataItems>) msg.obj;
				adapter = new MyRankingAdapter(datas, RankingActivity.this);
				exListView.setAdapter(adapter);
			}
		}
		
	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()..1,tabType:"+tabType);
		setContentView(R.layout.extend_listview);
		exListView = (ListView) findViewById(R.id.listView);
		exListView.setSelector(R.drawable.list_layout_color);
		exListView.setCacheColorHint(Color.TRANSPARENT);
		loadData(tabType);
	}

	protected void loadData(int tabType) {
		List<CRDataItems> list = null;
		// 20 selects the game arrays, 21 software and 22 online games; any other value falls back
		// to the game arrays.
		switch (tabType) {
		//游戏专区
		case 20:
			list = toCRDataItemsList(gameNames,gamePics,gameUrls);
			break;
		//软件专区
		case 21:
			list = toCRDataItemsList(softNames,softPics,softUrls);
			break;
		//网游专区
		case 22:
			list = toCRDataItemsList(netGameNames,netGamePic,netGameUrls);
			break;
		default:
			list = toCRDataItemsList(gameNames,gamePics,gameUrls);
			break;
		}
		Message msg = new Message();
		msg.what = WHAT;
		msg.obj = list;
		mHandler.sendMessage(msg);
	}
	private List<CRDataItems> toCRDataItemsList(String[] names,int[] pics,String[] urls) {
		List<CRDataItems> list = new ArrayList<CRDataItems>();
		// The loop length comes from pics, so names and urls must be at least as long; for the
		// software group it yields three items, the first URL being the host prefix joined with
		// /soft.php?act=star.
		for (int i = 0; i < pics.length; i++) {
			CRDataItems data = new CRDataItems();
			data.setLocatePic(pics[i]);
			data.setName(names[i]);
			data.setItemListUrl("http://catalog.example"+urls[i]);
			Log.d(TAG, "url:"+data.getItemListUrl());
			list.add(data);
		}
		return list;
	}
}
