/*
 * Home screen pager with a single HomeActivity page, kept in a static field, and the tab cursor
 * hidden. A Timer fires every 7 seconds after a 2-second delay and posts message MSG_WHAT to this
 * screen's handler unless isGlide is set. The screen registers the home callback with offset 10 on
 * each resume and cancels the timer and removes the callback on destroy.
 */
package com.obnero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.homeui.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HomeMainActivity extends BaseViewPagerActivity implements
		ViewCallBack.TaskCallBack {

	private final String TAG = "HomeMainActivity";
	/** homebar */
	protected static View homeView;
	private Timer mTimer;
	/**
	 * Timer period; the first run waits 2000 ms, then every 7000 ms.
	 */
	private final long periodMillis = 7000L;
	/**
	 * While true, each timer tick returns without sending a message.
	 */
	private boolean isGlide;
	/**
	 * Created when the activity is constructed on the main thread, so its messages are handled on
	 * that thread rather than on the timer thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		textView.setText(R.string.home); // 设置标题名称
		mTabCursor.setVisibility(View.GONE); // 去掉下面的多页切换标签条
		// 定时发送滚动图切换消息
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isGlide) {
					return;
				}
				Message msg = new Message();
				msg.arg1 = 0;
				// Message 89 with arg1 0 goes to this screen's own mHandler, which handles no message;
				// the home page (HomeActivity) switches its banner itself.
				msg.what = MSG_WHAT;
				mHandler.sendMessage(msg);
			}
		}, 2000l, periodMillis);
		Log.d(TAG, "onCreate()..3-1");
	}

	/**
	 * 设置标签标题
	 */
	protected void setTabView() {
		mTitles = getResources().getStringArray(R.array.home_tab_items);
	}

	protected void setViewPager() {
		// Channel 0, position 0; the only page this screen shows.
		homeView = activityToView("recommend", HomeActivity.class,
				new int[] { 0, 0 });
		mViews.add(homeView);
	}

	public void taskCallBack(int position, int resultCode) {
		Log.d(TAG, "taskCallBack()~~~resultCode:" + resultCode);
		// Code 91 moves the pager to page 0; other codes are only logged.
		if (91 == resultCode) {
			mViewPager.setCurrentItem(0);
		}
	}

	public void taskFinish(int position) {
		Log.d(TAG, "taskFinish()~~~position:" + position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback is registered again on each resume; onDestroy removes it.
		setCallBack();
		// Hidden again here as well as in onCreate.
		mTabCursor.setVisibility(View.GONE);
		Log.i(TAG, "onResume()..3-2");
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread from posting messages after the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		ViewCallBack.getInstance().removeHomeCallBack();
		Log.d(TAG, "onDestroy()--3-3");
	}

	protected void setCallBack() {
		ViewCallBack.getInstance().homeCallBack(mPosition + 10);
	}
}
