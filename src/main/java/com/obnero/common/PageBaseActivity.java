/*
 * Base activity that binds the download service while resumed and asks whether to exit when the
 * back key is pressed. Its exit button broadcasts an exit action and pauses every download that
 * the local database listed as downloading when the key was pressed. The pauses go through the
 * service interface received on connection.
 */
package com.obnero.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;

import java.util.List;

/**
 * 基础Activity
 * */
public class PageBaseActivity extends Activity {

	private static final String TAG = "BaseActivity";
	protected MarketApplication app;	
	/** 下载服务接口，用于暂停下载*/
	private IDownloadFacade downloadFacade;
	/**
	 * One connection instance, so the unbind in onPause matches the bind in onResume on the
	 * application context.
	 */
	private final ServiceConnection serviceConn = new MarketServiceConnection();
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		app=(MarketApplication) getApplication();		
	}
	
	@Override
	protected void onPause() {
		/**解绑服务生命周期*/
		super.onPause();
		getApplicationContext().unbindService(serviceConn);
	}

	@Override
	protected void onResume() {
		/**添加绑定服务生命周期*/
		super.onResume();
		getApplicationContext().bindService(new Intent(this,DownloadService.class), serviceConn, Context.BIND_AUTO_CREATE);
	}
	
	
	
	/**
	 * 全部暂停下载
	 * */
	public void pauseAll(List<DownloadBean> downloadingBeans){
		// A RemoteException on one item is printed and the loop continues with the rest; a null
		// list does nothing.
		if(null != downloadingBeans){
			for (DownloadBean db : downloadingBeans) {
				try {
					db.getUrl();
										
					String ResourceId = db.getResourceId();
					Log.i("ResourceId", ResourceId);
					downloadFacade.pause(db.getUrl(),db.getResourceId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * get click back
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "event===>"+event.getRepeatCount());
		boolean bre=true;
		DBDownloadDao dao = new DBDownloadDao(this);
		final List<DownloadBean> downloadingBeans = dao.getDownloadingBeans();
		// There is no flag to skip this, so every first back press is consumed and returns true.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Activity act=null;	
			// Builds the dialog on the outermost activity up to two levels up (grandparent, else
			// parent, else this), so it attaches to a top-level window when this activity is
			// embedded in an activity group.
			if(getParent()!=null){
				if(getParent().getParent()!=null){
					act=getParent().getParent();
				}else{
					act=getParent();
				}
			}		
			if(act==null){
				act=this;
			}
			final MessageDialog dialog = new MessageDialog(act);
			
			dialog.setTitle(R.string.exit_confirm);
			View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			 dialog.setBtn1BackgroundResource(R.drawable.selector_download);
			 dialog.setBtn2BackgroundResource(R.drawable.selector_download);
			dialog.setBtn1ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Broadcasts the exit action before pausing downloads, and leaves the
						// dialog open.
						Intent intent = new Intent("action_exit_application");
		        		sendBroadcast(intent);
						pauseAll(downloadingBeans);
				}
			});
			dialog.setBtn2ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
			
			
			
			
			final String[] items = {"退出后继续未完成下载"};   
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent("action_exit_application");
	        		sendBroadcast(intent);
					pauseAll(downloadingBeans);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		
					dialog.dismiss();
				}
			});
		}else{
			bre = super.onKeyDown(keyCode, event);
		}
		return bre;
		
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
			
	}
		
	/**
	 * 下载服务连接
	 * */
	private class MarketServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the interface pauseAll calls; disconnection leaves the last
            // proxy in place.
            downloadFacade = IDownloadFacade.Stub.asInterface(service);           
        }

        public void onServiceDisconnected(ComponentName name) {           
        }

    }
	
}
