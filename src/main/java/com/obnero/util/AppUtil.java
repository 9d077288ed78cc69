/*
 * Small shared helpers that convert dp to pixels and read the screen width from the application
 * instance's display metrics.
 */
package com.obnero.util;

import android.content.Context;

import com.obnero.MarketApplication;

/**
 * 应用可共用的一些小方法
 * @Package com.obnero.util
 * @classNmae AppUtil
 */
public class AppUtil {
	
	/**
	 * 根据手机的分辨率从 dp(独立像素) 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// The scale comes from the application instance, not from the context argument; for
		// example, 10 dp at density 1.5 gives 10*1.5+0.5 = 15.5, which becomes 15.
		float scale = MarketApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获得屏幕宽度
	 */
	public static int getWidth(Context context) {
		Context appContext = MarketApplication.getInstance().getApplicationContext();
		return appContext.getResources().getDisplayMetrics().widthPixels;
	}

}
