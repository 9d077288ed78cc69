/*
 * Ranking screen with three pager pages, each a RankingActivity given its own pair of ints, and
 * titles taken from classify_ranking_tab_items. It registers with ViewCallBack on every resume,
 * passing the page position plus 10, and removes the registration before its own teardown. A
 * result code of 91 returns the pager to the first page.
 */
package com.obnero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.rankingui.RankingActivity;

public class RankingMainActivity extends BaseViewPagerActivity implements
		ViewCallBack.TaskCallBack {
	private static final String TAG = "RankingMainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Comes before super.onCreate and init(), since window features have to be requested
		// before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		init();
		textView.setText("排行");
	}

	@Override
	protected void setTabView() {
		mTitles = getResources().getStringArray(R.array.classify_ranking_tab_items);

	}

	@Override
	protected void setViewPager() {
		// The pairs are passed unchanged to each page. Page order is tab order and must line up
		// with the title array.
		mViews.add(activityToView("ranking", RankingActivity.class, new int[] { 2, 20 }));
		mViews.add(activityToView("ranking", RankingActivity.class, new int[] { 2, 22 }));
		mViews.add(activityToView("ranking", RankingActivity.class, new int[] { 2, 21 }));
	}

	@Override
	public void taskCallBack(int taskType, int resultCode) {
		Log.i(TAG, "taskCallBack()--resultCode:" + resultCode);
		if (91 == resultCode) {
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	public void taskFinish(int taskId) {

	}

	@Override
	public void onResume() {
		super.onResume();
		setCallBack();
	}

	@Override
	protected void onDestroy() {
		ViewCallBack.getInstance().removeHomeCallBack();
		super.onDestroy();
	}

	@Override
	protected void setCallBack() {
		ViewCallBack.getInstance().homeCallBack(this.mPosition + 10);
	}

	
}
