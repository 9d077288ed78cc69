package com.obnero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class ConnectivityUtil {

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// An active network that is not yet connected counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Returns the lower-case APN name, e.g. "cmwap" or "cmnet", on a mobile network, "wifi" on
	 * Wi-Fi, and "" when offline or when the APN is not known.
	 */
	public static String getAPNType(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		if (networkInfo == null) {
			return "";
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				return extraInfo.toLowerCase();
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return "";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		// A null context is treated as offline instead of throwing.
		if (context == null) {
			return null;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is also treated as offline.
		if (connectivityManager == null) {
			return null;
		}
		return connectivityManager.getActiveNetworkInfo();
	}
}
