/*
 * Reads download settings: the folder under the external storage root, plus two integers stored as
 * strings in the app's default shared preferences file.
 */
package com.obnero.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obnero.util.Constants;

import java.io.File;

/**
 * 系统基本设置类
 */
public class Settings {
	private static final String TAG = "Settings";

	/**
	 * 获取下载保存目录
	 */
	public static String getDownloadDir(Context mContext) {// 手机sd卡根目录下的文件夹
		String saveDirName = Constants.DOWN_LOCAL_PATH;
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Log.d(TAG, "getDownloadDir()~~~sdcardPath:" + sdcardPath);
		return sdcardPath + File.separator + saveDirName;
	}
	/**
	 * 获取最大同时下载数量
	 */
	public static int getMaxDownloadingCount(Context mContext) {
		// The package name plus "_preferences" is the file PreferenceManager uses by default. A
		// missing key gives 5, and a non-numeric value makes parseInt throw NumberFormatException.
		String strMaxDownloadCount = mContext.getSharedPreferences(
				mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getString(
						"max_download_count",
						"5");
		return Integer.parseInt(strMaxDownloadCount);
	}
	/**
	 * 获取下载完成后的提示开关
	 */
	public static int getDownloadCompeleteTip(Context mContext) {
		// Same file and parsing as above, with a default of 1.
		String strDownloadCompleteTip = mContext.getSharedPreferences(
				mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getString(
						"download_complete_tip",
						"1");
		return Integer.parseInt(strDownloadCompleteTip);
	}
}
