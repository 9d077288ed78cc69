/*
 * Tabbed pager screen with four ButtonListDataActivity pages, all on channel 5 with positions 1 to
 * 4 in the order they are added. It reports its page index to the shared home callback with an
 * offset of 20. It also listens for task results, and result code 91 returns the pager to its
 * first page.
 */
package com.obnero.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.homeui.ButtonListDataActivity;

/**
 * This class is button-bar activity.
 */
public class ButtonActivity extends BaseViewPagerActivity implements ViewCallBack.TaskCallBack {

	/** TAG **/
	private static final String TAG = "stone-ButtonActivity";

	/** 最新数据参数 */
	private int[] newParams;
	/** 必备数据参数 */
	private int[] mustParams;
	/** 分类数据参数 */
	private int[] classifyParams;
	/** 第四页参数 */
	private int[] fourthParams;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("软件应用");
		init();
	}

	@Override
	protected void onDestroy() {
		ViewCallBack.getInstance().removeHomeCallBack();
		super.onDestroy();
	}

	@Override
	protected void setCallBack() {
		// Current page index plus 20, so the third page is reported as 22.
		ViewCallBack.getInstance().homeCallBack(mPosition + 20);
	}

	@Override
	protected void setTabView() {
		mTitles = getResources().getStringArray(R.array.stanealone_tab_items);
	}

	@Override
	protected void setViewPager() {
		// 参数说明：Channel、位置
		this.newParams = new int[] { 5, 1 };
		// Second values 1 to 4 follow the order in which the pages are added.
		this.mustParams = new int[] { 5, 2 };
		this.classifyParams = new int[] { 5, 3 };
		this.fourthParams = new int[] { 5, 4 };
		mViews.add(activityToView("new", ButtonListDataActivity.class, newParams));
		mViews.add(activityToView("must", ButtonListDataActivity.class, mustParams));
		mViews.add(activityToView("classify", ButtonListDataActivity.class, classifyParams));
		mViews.add(activityToView("fourth", ButtonListDataActivity.class, fourthParams));
	}

	@Override
	public void taskCallBack(int position, int resultCode) {
		// Only code 91 has an effect, moving the pager back to page 0; every other code is
		// ignored.
		if (91 == resultCode) {
			mViewPager.setCurrentItem(0);
		}
	}

	/**
	 * No action when a task finishes.
	 */
	@Override
	public void taskFinish(int event) { }

}
