/*
 * Classification pager screen with three ListClassifyDataActivity pages, all on channel 1 with
 * positions 6, 10 and 5. It reports its page index to the shared home callback offset by 20 and
 * removes the callback on destroy. Task result code 91 returns the pager to its first page.
 */
package com.obnero.ui.classify;

import android.os.Bundle;
import android.util.Log;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.BaseViewPagerActivity;
import com.obnero.ui.ListClassifyDataActivity;

public class ClassifyActivity extends BaseViewPagerActivity implements
		ViewCallBack.TaskCallBack {
	private static final String TAG = "ClassifyActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		textView.setText(R.string.classify);
		Log.d(TAG, "onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewCallBack.getInstance().removeHomeCallBack();
	}

	@Override
	protected void setCallBack() {
		// Third page (index 2) is reported as 22.
		ViewCallBack.getInstance().homeCallBack(mPosition + 20);
	}

	@Override
	protected void setTabView() {
		mTitles = getResources().getStringArray(R.array.classify_ranking_tab_items);
	}

	@Override
	protected void setViewPager() {
		// The second values are 6, 10 and 5 in page order, not sequential.
		mViews.add(activityToView("cstandalone",
				ListClassifyDataActivity.class, new int[] { 1, 6 }));
		mViews.add(activityToView("cnetgame",
				ListClassifyDataActivity.class, new int[] { 1, 10 }));
		mViews.add(activityToView("csoft", ListClassifyDataActivity.class,
				new int[] { 1, 5 }));
	}
	
	@Override
	public void taskCallBack(int position, int resultCode) {
		// Only code 91 acts, selecting page 0.
		if (91 == resultCode) {
			mViewPager.setCurrentItem(0);
		}
	}
	
	/**
	 * No action when a task finishes.
	 */
	public void taskFinish(int position) { }

}
