/*
 * Hosts the gift section as a pager of three child activities: GiftView, AccountsView and BoxView.
 * Each page is tagged with the gift channel and its own tab type, and the tab titles come from a
 * string array resource.
 */
package com.obnero.ui.gift;

import android.os.Bundle;

import com.obnero.Config;
import com.obnero.R;
import com.obnero.ui.BaseViewPagerActivity;

public class GiftActivity extends BaseViewPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		mUpdateNums.updateBoxAndDownloadNum();
	}
	
	@Override
	protected void setTabView() {
		mTitles=getResources().getStringArray(R.array.gift_tab_items);
	}
	@Override
	protected void setViewPager() {
		// Pages are added in display order: gifts, accounts, box.
		mViews.add(activityToView("giftview", GiftView.class, new int[]{Config.CHANNEL_TYPE.GIFT,Config.TAB_TYPE.GIFT}));
		mViews.add(activityToView("accountsview", AccountsView.class, new int[]{Config.CHANNEL_TYPE.GIFT,Config.TAB_TYPE.ACCOUNTS}));
		mViews.add(activityToView("boxview", BoxView.class, new int[]{Config.CHANNEL_TYPE.GIFT,Config.TAB_TYPE.BOX}));
	}
}
