/*
 * Tabbed pager screen titled with fixed text that hosts three ListAlbumDataActivity pages. Each
 * page gets a two-int array of channel and position. The screen registers the shared home callback
 * with its page position offset by 20 and removes it again on destroy.
 */
package com.obnero.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.ViewCallBack;

/**
 * 这是专辑的ACTIVITY类。 <br>
 * 
 */
public class AlbumActivity extends BaseViewPagerActivity {
	
	/** 最新专辑分类参数 */
	private int[] recParams;
	/** 精选专辑分类参数 */
	private int[] choiceParams;
	/** 开发者专辑分类参数 */
	private int[] develParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("专辑");
		init();
	}

	@Override
	protected void onDestroy() {
		ViewCallBack.getInstance().removeHomeCallBack();
		super.onDestroy();
	}

	@Override
	protected void setCallBack() {
		// Offset 20 is added to the current page index, so page 1 is reported as 21.
		ViewCallBack.getInstance().homeCallBack(mPosition + 20);
	}

	@Override
	protected void setTabView() {
		mTitles = getResources().getStringArray(R.array.album_tab_items);
	}

	@Override
	protected void setViewPager() {
		// 参数说明：Channel、位置
		recParams = new int[] { 3, -2 };
		// All three pages use channel 3 and differ only in the second value.
		choiceParams = new int[] { 3, 16 };
		develParams = new int[] { 3, 17 };
		mViews.add(activityToView("recParams",
				ListAlbumDataActivity.class, recParams));
		mViews.add(activityToView("choiceness",
				ListAlbumDataActivity.class, choiceParams));
		mViews.add(activityToView("developers",
				ListAlbumDataActivity.class, develParams));
	}
}
