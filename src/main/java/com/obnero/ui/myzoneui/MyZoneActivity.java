/*
 * Hosts one pager page, MyZoneDetailActivity, in the base pager activity with its tab bar and
 * cursor hidden, and refreshes the update and download counts on creation.
 */
package com.obnero.ui.myzoneui;

import android.os.Bundle;
import android.view.View;

import com.obnero.Config;
import com.obnero.ui.BaseViewPagerActivity;

public class MyZoneActivity extends BaseViewPagerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		mTabCursor.setVisibility(View.GONE);
		mTabView.setVisibility(View.GONE);
		mUpdateNums.updateBoxAndDownloadNum();
	}

	@Override
	protected void setTabView() {
	}

	@Override
	protected void setViewPager() {
		
		mViews.add(activityToView("MyZoneDetailActivity",
				MyZoneDetailActivity.class, new int[] { Config.CHANNEL_TYPE.MY_ZONE, Config.TAB_TYPE.TAB_MY_ZONE }));
		
	}

}
