/*
 * Holds app-wide constants that are read directly as static fields: preference names, a list
 * header marker, the relative download folder, list item color resources, a page size and a
 * broadcast action string.
 */
package com.obnero.util;

import com.obnero.R;

import java.io.File;

/**
 * 常量
 * 
 */
public class Constants {

	public static final boolean IS_SHOW_PAGE_INFO=true;
	public static final String IS_UPGRADE_SOFT = "IS_UPGRADE_SOFT";
	
	public static final String MARKET_PREFERENCE="market_preference";
	public static final String LIST_HEADER_TAG = "$-HEADER-$";

	/**
	 * The path has no root, so callers must join it to a base directory before use.
	 */
	public static final String DOWN_LOCAL_PATH = ".MGP"
			+ File.separator
			+ "Download";
	/**
	 * These are color resource ids, not color values, so resolve them through Resources before
	 * painting.
	 */
	public static final int[] LIST_ITEM_COLORS = {
			R.color.white,
			R.color.list_item_color
	};
	
	public static final class PreferenceKey{
		public static final String IS_LOAD_LOCATEDATA = "is_load_locate_data";
		//登录次数
		public static final String LOGIN_COUNT = "l_c";
		private static final String getHomeinfoMap = "getHomeinfoMap";
		private static final String getDayDataList = "getDayDataList";
		private static final String getWeekDataList = "getWeekDataList";
		private static final String getMonthDataList = "getMonthDataList";
		private static final String getUpdateList = "getUpdateList";
		public static final String SHORTCUT_INSTALLED = "shortcut_installed";
	}
	
	public static final int PAGE_SIZE = 10;
	public static final String DOWNLOAD_ACTION = "com.android.DOWNLOAD_ACTION";
	
	
}
