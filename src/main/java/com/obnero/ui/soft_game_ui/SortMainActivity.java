/*
 * Hosts embedded child activities and swaps their views in a full-screen vertical LinearLayout,
 * showing either the sort screen or the item list screen. onCreate sets channelType from the
 * parent activity's type and then shows the sort screen. Each child is started once through the
 * LocalActivityManager under a fixed id, and its decor view is cached for reuse. A static loading
 * dialog is shown when the item list appears, and other classes close it through dismissDialog.
 */
package com.obnero.ui.soft_game_ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obnero.R;
import com.obnero.ui.AlbumActivity;
import com.obnero.ui.classify.ClassifyActivity;

public class SortMainActivity extends ActivityGroup implements View.OnClickListener {
	private final String TAG = "SortMainActivity";
	/**
	 * These ids are the keys the LocalActivityManager uses to look up or start each child, so
	 * reuse depends on them staying constant.
	 */
	private final String SORT_ITEM_LIST_ACTIVITY = "SortItemListActivity";
	private final String SORT_ACTIVITY = "SortActivity";
	/**
	 * Set to 1 under ClassifyActivity and 2 under AlbumActivity; any other parent leaves it at 0.
	 */
	private int channelType;

	private LinearLayout container;
	private LinearLayout.LayoutParams paramsFill;
	private View itemListView;
	private View sortView;
	/**
	 * Static so that dismissDialog works without an instance; each onCreate replaces it with a new
	 * dialog.
	 */
	private static Dialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new LinearLayout(this);
		paramsFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(paramsFill);
		container.setBackgroundResource(R.color.white);
		setContentView(container, paramsFill);

		// Built with the parent activity as context and filled with a view inflated by the
		// parent's inflater.
		dialogLoading = new Dialog(getParent(), R.style.Dialog);
		View view = getParent().getLayoutInflater().inflate(R.layout.loading,
				null);
		dialogLoading.setContentView(view);
		Activity act = getParent();
		if (act instanceof ClassifyActivity) {
			channelType = 1;// 加载分类信息
		} else if (act instanceof AlbumActivity) {
			channelType = 2;// 加载专题信息
		}
		Log.i(TAG, channelType + "");
		loadSortActivity();

	}

	/**
	 * Starts SortActivity and calls loadSortData only when no child exists under SORT_ACTIVITY;
	 * later calls only re-attach the cached sortView.
	 */
	public void loadSortActivity() {
		Activity act = getLocalActivityManager().getActivity(SORT_ACTIVITY);

		if (act == null) {
			Intent intent = new Intent();
			intent.putExtra("channelType", channelType);
			intent.setClass(this, SortActivity.class);
			sortView = getLocalActivityManager()
					.startActivity(SORT_ACTIVITY, intent).getDecorView();
			// 获取相应的Activty对象
			act = getLocalActivityManager().getActivity(SORT_ACTIVITY);
			if (act instanceof SortActivity) {
				SortActivity sortActivity = (SortActivity) act;
				sortActivity.loadSortData(channelType);
			}
		}
		// Clearing first keeps the container holding exactly one child view.
		container.removeAllViews();
		// 为Group容器中加入sortView
		container.addView(sortView, paramsFill);
	}

	/**
	 * The first call starts SortItemListActivity, caches its decor view and shows the loading
	 * dialog; later calls reuse itemListView.
	 */
	public void loadItemListActivity() {
		Activity act = getLocalActivityManager().getActivity(
				SORT_ITEM_LIST_ACTIVITY);
		if (act == null) {
			itemListView = getLocalActivityManager()
					.startActivity(SORT_ITEM_LIST_ACTIVITY,
							new Intent(this, SortItemListActivity.class))
					.getDecorView();
			// 获取相应的Activty对象
			act = getLocalActivityManager().getActivity(SORT_ITEM_LIST_ACTIVITY);
			if (dialogLoading != null) {
				dialogLoading.show();
			}
		}
		if (act instanceof SortItemListActivity) {
			SortItemListActivity activity = (SortItemListActivity) act;
			// 为Group容器中加入itemListView
			container.removeAllViews();
			container.addView(itemListView, paramsFill);
			dialogLoading.show();
		}
	}

	/**
	 * Does nothing when no dialog has been created or it is not showing.
	 */
	public static void dismissDialog() {
		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches this listener switches the container back to the sort view.
		loadSortActivity();
	}

}
