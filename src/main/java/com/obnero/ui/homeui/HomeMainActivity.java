/*
 * Hosts HomeActivity as the only page of a BaseViewPagerActivity pager and hides the tab cursor,
 * tab view and include bar. The cursor is hidden again on every resume, and on destroy the home
 * callback is removed from ViewCallBack.
 */
package com.obnero.ui.homeui;

import android.os.Bundle;
import android.view.View;

import com.obnero.ViewCallBack;
import com.obnero.ui.BaseViewPagerActivity;

public class HomeMainActivity extends BaseViewPagerActivity {

	@Override
	protected void setTabView() {
		
	}

	@Override
	protected void setViewPager() {
		int[] params = new int[2];
		mViews.add(activityToView("homeActivity", HomeActivity.class, params));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		mTabCursor.setVisibility(View.GONE);
		mTabView.setVisibility(View.GONE);
		include.setVisibility(View.GONE);
		mUpdateNums.updateBoxAndDownloadNum();
	}
	@Override
	public void onResume() {
		super.onResume();
		mTabCursor.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewCallBack.getInstance().removeHomeCallBack();
	}	
}
