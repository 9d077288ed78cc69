/*
 * ViewPager that does not intercept touches in the top 100 pixels while the first page is current,
 * so the child views there keep those gestures instead of the pager taking them as swipes.
 */
package com.obnero;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class BetterViewPager extends ViewPager {
	private static final String TAG = "BetterViewPager";
	
	public BetterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v(TAG, "onInterceptTouchEvent()-ev" + ev);
		// 只对可见的第一个有效
		return getCurrentItem() == 0 && ev.getY() < 100 ? false
				: super.onInterceptTouchEvent(ev);
	}
}
