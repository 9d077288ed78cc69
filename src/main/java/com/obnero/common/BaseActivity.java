/*
 * Base activity that keeps a link to DownloadService while the screen is in the foreground and
 * asks the user to confirm before exiting on the back key. It binds in onResume and unbinds in
 * onPause through the application context, both using one connection object. The connection
 * callback stores the AIDL proxy in downloadFacade. Confirming exit sends the
 * "action_exit_application" broadcast and pauses every download the database lists as in progress.
 * Subclasses also inherit an image loader, a loading dialog and the application instance.
 */
package com.obnero.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class BaseActivity extends Activity implements View.OnClickListener,
		Thread.UncaughtExceptionHandler {
	protected ImageAsyncLoader imageAsyncLoader;
	protected ServiceConnection serviceConn;
	/**
	 * Stays null until onServiceConnected runs, which happens asynchronously some time after the
	 * bind in onResume.
	 */
	protected IDownloadFacade downloadFacade;
	protected Dialog dialogLoading;
	protected MarketApplication app;
	private static final String TAG = "BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MarketApplication.getInstance();
		// Built once per activity so that the unbind in onPause receives the same object the bind
		// in onResume was given.
		serviceConn = new MarketServiceConnection();

		imageAsyncLoader = new ImageAsyncLoader();
		dialogLoading = new Dialog(this, R.style.Dialog);
	}

	@Override
	public void onClick(View v) {
	}

	protected void makeNoTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void makeFullScrell() {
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
		// Binding through the application context must be matched by an unbind on that same
		// context with the same connection, as onPause does.
		this.getApplicationContext().bindService(intent, serviceConn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 监听服务的状态
	 * 
	 */
	public class MarketServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into a typed facade: a proxy across processes, or
			// the local object within one process.
			downloadFacade = IDownloadFacade.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected()");
		}
	}

	/**
	 * 退出应用程序的时候,需要暂停当前正在下载的任务
	 */
	public void pauseAll(List<DownloadBean> downloadingBeans) {

		// A null list makes this a no-op.
		if (downloadingBeans != null) {
			for (DownloadBean db : downloadingBeans) {
				try {
					String url = db.getUrl();
					String ResourceId = db.getResourceId();
					Log.v(TAG, "pauseAll（）url：" + url);
					// Each task is paused by its url and resource id, and a RemoteException on one
					// task is logged so the loop goes on to the next.
					downloadFacade.pause(url, ResourceId);
				} catch (RemoteException e) {
					Log.e(TAG, "异常：" + e.toString());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()~~~event:" + event.getRepeatCount());
		DBDownloadDao dao = new DBDownloadDao(this);
 		// The list is read before the key code is checked, and it is final so the confirm listener
 		// below can capture it.
 		final List<DownloadBean> downloadingBeans = dao.getDownloadingBeans();
		// Only the first BACK event counts, so holding the key and generating repeats opens no
		// extra dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Walks up at most two getParent() levels so the dialog belongs to the outermost
			// hosting activity when this one is embedded, and falls back to this.
			Activity act = null;
			if (getParent() != null) {
				if (getParent().getParent() != null) {
					act = getParent().getParent();
				} else {
					act = getParent();
				}
			}
			if (act == null) {
				act = this;
			}
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitle(R.string.exit_confirm);
			View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
			dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			
			dialog.setBtn1BackgroundResource(R.drawable.btn_blue_bg);
			dialog.setBtn2BackgroundResource(R.drawable.btn_blue_bg);
			// Confirm sends the exit broadcast first, then pauses the downloads captured above.
			dialog.setBtn1ClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("action_exit_application");
					sendBroadcast(intent);
					pauseAll(downloadingBeans);
				}
			});
			dialog.setBtn2ClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// Returning true consumes the key, so the default back handling never runs and the
			// activity only closes if something else finishes it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Registers this activity as the process-wide default handler each time it is invoked,
		// then only logs the exception.
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.e(TAG, "ex:" + ex);
	}
}
