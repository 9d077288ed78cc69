/*
 * Base class for the collection module's activities. It binds to DownloadService in onResume and
 * unbinds in onPause through the application context, and keeps the facade from the connection
 * callback in a private field. onCreate caches the application object for subclasses.
 */
package com.obnero.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obnero.MarketApplication;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;

/**
 * 收藏模块下Activity基类
 * 
 */

public class CollctionBaseActivity extends Activity {
	protected MarketApplication app;
	/**
	 * Final, so the bind and the unbind always receive the same connection instance.
	 */
	private final ServiceConnection serviceConn = new MarketServiceConnection();// 下载后台服务连接对象
	/**
	 * Set only when the service connects, and not visible to subclasses.
	 */
	private IDownloadFacade downloadFacade;// 下载服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException unless the app's Application class is
		// MarketApplication.
		this.app= (MarketApplication) this.getApplication();
	}
	@Override
	protected void onPause() {
		super.onPause();

		/**
		 * 退出应用程序的时候,需要解绑服务
		 */
		this.getApplicationContext().unbindService(serviceConn);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * 用户回到应用程序的时候,需要到服务
		 */
		Intent intent = new Intent(this, DownloadService.class);
		// Rebinds on every resume, paired with the unbind in onPause.
		this.getApplicationContext().bindService(intent, serviceConn,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 内部类：监听服务的状态
	 * 
	 */
	private class MarketServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadFacade = IDownloadFacade.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
