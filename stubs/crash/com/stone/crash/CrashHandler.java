package com.stone.crash;

import android.util.Log;

/**
 * Stand-in for the maker's own crash library (com.stone.crash), which no package registry
 * serves. It keeps only what MarketApplication calls: getInstance() installs the handler once as
 * the default uncaught-exception handler; a crash is logged and then handed on to the handler
 * that was there before, so nothing is swallowed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
