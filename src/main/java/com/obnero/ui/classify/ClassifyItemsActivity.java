/*
 * Single-page screen for one classification item taken from the launching intent. It shows a back
 * button and a shortened title and hides the tab bar and other header parts. It adds one list page
 * whose type depends on the item's name, passing the item's list URL. It registers for the
 * exit-application broadcast and unregisters on destroy.
 */
package com.obnero.ui.classify;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.obnero.ExitApplicationReceiver;
import com.obnero.R;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.BaseViewPagerActivity;
import com.obnero.ui.ListPageDataActivity;
import com.obnero.ui.ListTagDataActivity;

public class ClassifyItemsActivity extends BaseViewPagerActivity {
	
	String url = "";
	String name;
	private ExitApplicationReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		// The launching intent must carry a serializable CRDataItems under this key; without it
		// this line throws.
		CRDataItems data = (CRDataItems) (mIntent.getExtras()
				.getSerializable("CRDataItems"));
		url = data.getItemListUrl();
		this.name = data.getName();
		init();
		logoOrBack.setBackgroundResource(R.drawable.back);
		logoOrBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		String name = data.getName();
		// Names longer than 10 characters are cut to 10 plus "...", so a 12-character name shows
		// its first 10 characters and the dots.
		if(name.length()>10) {
			name = name.substring(0, 10) + "...";
		}
			
		textView.setText(name);
		title_bar.setVisibility(View.VISIBLE);
		showImageView.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.GONE);
		mTabView.setVisibility(View.GONE);
		mTabCursor.setVisibility(View.VISIBLE);
		include.setVisibility(View.GONE);
		
		// 注册退出广播
		receiver = new ExitApplicationReceiver(this);
		// Action string that must match the one the exit broadcast is sent with.
		IntentFilter intentFilter = new IntentFilter("action_exit_application");
		registerReceiver(receiver, intentFilter);
	}
	
	protected void setViewData() { 
		super.setViewData();
		// An exact match on the full, unshortened name selects the tag page with parameters 2 and
		// -3; any other name gets the page list with 2 and -1.
		if (name.equals("游戏标签排行")) {
			int[] parmas = { 2, -3 };
			mViews.add(activityToView("ListTagDataActivity",
					ListTagDataActivity.class, parmas, url));
		} else {
			int[] parmas = { 2, -1 };
			mViews.add(activityToView("ListPageDataActivity",
					ListPageDataActivity.class, parmas, url));
		}
	}

	/**
	 * Left empty so the page comes only from setViewData.
	 */
	protected void setViewPager() {	}
	
	protected void setTabView() { }
	
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver is unregistered once per instance.
		unregisterReceiver(receiver);
	}
}
