/*
 * Wraps android.util.Log with switches for each level and the default tag MAM_Market.
 */
package com.obnero.util;

import android.util.Log;

public class LogUtil {
	public static final String ZBKCTAG = "MAM_Market";
	static final boolean INFO = true;
	static final boolean ERROR = true;
	/**
	 * While this is false, every d overload returns without logging; INFO and ERROR are on.
	 */
	static final boolean DEBUG = false;

	public static void i(String msg) {
		i(ZBKCTAG, msg);
	}

	public static void d(String msg) {
		d(ZBKCTAG, msg);
	}

	public static void e(String msg) {
		e(ZBKCTAG, msg);
	}

	public static void i(String msg, Throwable th) {
		i(ZBKCTAG, msg, th);
	}

	public static void d(String msg, Throwable th) {
		d(ZBKCTAG, msg, th);
	}

	public static void e(String msg, Throwable th) {
		e(ZBKCTAG, msg, th);
	}

	public static void i(String tag, String msg, Throwable th) {
		if (INFO) {
			Log.i(tag, msg, th);
		}
	}

	public static void e(String tag, String msg, Throwable th) {
		if (ERROR) {
			Log.e(tag, msg, th);
		}
	}

	public static void d(String tag, String msg, Throwable th) {
		if (DEBUG) {
			Log.d(tag, msg, th);
		}
	}

	public static void i(String tag, String msg) {
		if (INFO) {
			Log.i(tag, msg, null);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR) {
			Log.e(tag, msg, null);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// A null message is replaced with placeholder text before it is passed to Log.d.
			if (null == msg) {
				msg = "msg is null";
			}
			Log.d(tag, msg);
		}
	}
}
