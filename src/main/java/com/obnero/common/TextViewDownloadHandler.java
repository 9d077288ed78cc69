/*
 * Drives a download/install button, a TextView with an icon on top, for an app list item.
 * textViewStateHandler looks up the app's download record by unique id, sets the icon and text,
 * and stores the next operation in the ApplicationInfo. textViewClickHandler later reads that
 * operation back from the ApplicationInfo in the view's tag, then calls the shared download facade
 * (add, pause or resume) or starts an install, and redraws the button for the expected next state.
 * The click path needs the activity, update callback and facade from the three-argument
 * constructor. onLayoutClick opens the details screen, and setIcon and setIconBg show a default
 * image until a loaded icon arrives.
 */
package com.obnero.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.download.IDownloadFacade;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ImageAsyncLoader;

import java.util.Map;

public class TextViewDownloadHandler {
	private static final String TAG="TextViewDownloadHandler";
	private static final boolean Debug=false;
	/**
	 * Static, so every instance shares it; each call to the three-argument constructor replaces it
	 * for all handlers.
	 */
	public static IDownloadFacade downloadFacade;
	private Activity act;
	private UpdateBoxAndDownloadDatas update;
	ImageAsyncLoader imageAsyncLoader=new ImageAsyncLoader();
	/**
	 * Used to save the app info under its unique id before a new download task is added.
	 */
	private ObjectIO objectIO=new ObjectIO();

	public TextViewDownloadHandler(){
	}
	/**
	 * The activity supplies resources for icons and runs the error toast; update is called on
	 * every click.
	 */
	public TextViewDownloadHandler(Activity act, IDownloadFacade facade, UpdateBoxAndDownloadDatas update) {
		super();
		this.act = act;
		TextViewDownloadHandler.downloadFacade = facade;
		this.update = update;
	}
	/**
	 * 处理textview的当前状态（按钮的状态）
	 * @param info  该view和应用有关的所有信息
	 * @param v  textview具体显示的内容
	 * @param dbBeans  数据库中关于该应用的记录信息
	 */
	public void textViewStateHandler(ApplicationInfo info, TextView v,Map<String,DownloadBean> dbBeans){
		// If the info, its id or the map is null, nothing changes: the button keeps its old look
		// and the info keeps its old operation.
		if(info!=null&&info.getUniqueId()!=null&&dbBeans!=null){
			DownloadBean db= dbBeans.get(info.getUniqueId());
			if(db!=null){
				// Statuses with no case here (QUEUE, UPDATEAPP, CANCEL) leave the view and the
				// operation as they were.
				switch (db.getStatus()) {
				case DownloadStatus.INSTALLED:				//安装完毕的状态
				case DownloadStatus.LOCALINSTALLED:			//本地存在的状态
					// A newer version from the list than the one recorded gives update, e.g. 12
					// against a recorded 10; an equal or lower version shows installed.
					if(info.getVersionCode()> db.getAppVersionCode()){
						Drawable upgradeIcon  = act.getResources().getDrawable(R.drawable.upgrade);
						v.setCompoundDrawablesWithIntrinsicBounds(null,upgradeIcon,null,null);
						v.setText(R.string.soft_tab_update);
						info.setOperationAbled(AppPackageUtils.Operation.UPDATE);
					}else{
						Drawable installedIcon  = act.getResources().getDrawable(R.drawable.installed);
						v.setCompoundDrawablesWithIntrinsicBounds(null,installedIcon,null,null);
						v.setText(R.string.download_installed);
						info.setOperationAbled(AppPackageUtils.Operation.INSTALLED);
						
					}
					break;
				case DownloadStatus.DOWNLOADED://下载完毕的状态
					Drawable downloadedIcon  = act.getResources().getDrawable(R.drawable.action_bar_install);
					v.setCompoundDrawablesWithIntrinsicBounds(null,downloadedIcon,null,null);
					v.setText(R.string.download_install);
					// Copies the record's local path so the INSTALL click can hand that file to
					// the installer.
					info.setFilePath(db.getLocalPath());
					info.setOperationAbled(AppPackageUtils.Operation.INSTALL);
					break;
				// After an error the button offers download again, so the click adds the task
				// anew.
				case DownloadStatus.ERROR:
					Drawable errorIcon  = act.getResources().getDrawable(R.drawable.action_bar_download);
					v.setCompoundDrawablesWithIntrinsicBounds(null,errorIcon,null,null);
					v.setText(R.string.download);
					info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
					break;
				case DownloadStatus.DOWNLOADING:
					Drawable downloadingIcon  = act.getResources().getDrawable(R.drawable.action_bar_pause);
					v.setCompoundDrawablesWithIntrinsicBounds(null,downloadingIcon,null,null);
					v.setText(R.string.download_pause);
					info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD_PAUSE);
					break;
				case DownloadStatus.PAUSED:
					Drawable pausedIcon  = act.getResources().getDrawable(R.drawable.action_bar_start);
					v.setCompoundDrawablesWithIntrinsicBounds(null,pausedIcon,null,null);
					v.setText(R.string.download_resume);
					info.setOperationAbled(AppPackageUtils.Operation.RESUME_DOWNLOAD);
					break;
				// Handled the same as DOWNLOADED: the kept file can be installed again from its
				// local path.
				case DownloadStatus.UNINSTALLED:
					Drawable uninstalledIcon  = act.getResources().getDrawable(R.drawable.action_bar_install);
					v.setCompoundDrawablesWithIntrinsicBounds(null,uninstalledIcon,null,null);
					v.setText(R.string.download_install);
					info.setFilePath(db.getLocalPath());
					info.setOperationAbled(AppPackageUtils.Operation.INSTALL);
					break;
				}
				
			}else{
				// With no record (never downloaded, or cancelled), the button shows download and
				// the click downloads.
				Drawable tvDrawable  = act.getResources().getDrawable(R.drawable.action_bar_download);
				v.setCompoundDrawablesWithIntrinsicBounds(null,tvDrawable, null, null);
				v.setText(R.string.download);
				info.setOperationAbled(AppPackageUtils.Operation.DOWNLOAD);
			}
			
		}
	}
	/**
	 * 处理textview的点击事件（即不同按钮的功能处理）
	 * @param v 当前被点击的按钮的控件
	 */
	public void textViewClickHandler(View v){
		
		// Called before the tag is read and outside the try, so it runs on every click, even one
		// whose action later fails.
		update.updateBoxAndDownloadNum();//	更新提示框和下载数。
		
		Log("点击事件发生了，少年");
		// This cast is outside the try, so a clicked view that is not a TextView is not caught
		// below.
		final TextView btn = (TextView)v;
		try{
			// The tag must hold the ApplicationInfo that textViewStateHandler filled in; a null
			// tag fails on the next line and ends in the catch and toast.
			final ApplicationInfo info = (ApplicationInfo)v.getTag();
			AppPackageUtils.Operation action=info.getOperationAbled();
			android.util.Log.e("TextViewDownloadHandlerKai", "onMyClick()--"+action+",info."+info.getState());
			// No operation means the state handler never set one, so the click is treated as a
			// first download.
			if(action==null){
				objectIO.writeAppInforObject(info, info.getUniqueId());
				downloadFacade.add(info.getUniqueId(), info.getAppDownloadUrl(), info.getAppName(), info.getAppPackageName(), info.getVersionCode(), info.getAppFileSize(), null, info.getIconDownloadUrl());
				Drawable tvDrawable  = act.getResources().getDrawable(R.drawable.action_bar_pause);
				btn.setCompoundDrawablesWithIntrinsicBounds(null,tvDrawable, null, null);
				btn.setText(R.string.download_pause);
			}else{
				android.util.Log.e("TextViewDownloadHandlerKai", "onMyClick()--"+action);
				switch (action) {
					// Only the text changes to installed; the stored operation stays INSTALL until
					// the next state refresh redraws the button.
					case INSTALL:
						AppPackageUtils.installApp(act, info.getFilePath());
						btn.setText(R.string.download_installed);
						break;
					case DOWNLOAD:
						objectIO.writeAppInforObject(info, info.getUniqueId());
						Log.e(TAG, "downloadFacade:"+downloadFacade);
						downloadFacade.add(info.getUniqueId(), info.getAppDownloadUrl(), info.getAppName(), info.getAppPackageName(), info.getVersionCode(), info.getAppFileSize(), null, info.getIconDownloadUrl());

						Drawable tvDrawable  = act.getResources().getDrawable(R.drawable.action_bar_pause);
						btn.setCompoundDrawablesWithIntrinsicBounds(null,tvDrawable, null, null);
						btn.setText(R.string.download_pause);
						break;
					// Pause and resume find the task by download URL and package name, while add
					// takes the unique id.
					case DOWNLOAD_PAUSE:
						android.util.Log.e("TextViewDownloadHandlerKai", "onMyClick()~~~INFO:"+info.getAppDownloadUrl()+",name:"+info.getAppPackageName());
						downloadFacade.pause(info.getAppDownloadUrl(), info.getAppPackageName());

						btn.setCompoundDrawablesWithIntrinsicBounds(null, act.getResources().getDrawable(R.drawable.action_bar_start), null, null);
						btn.setText(R.string.download_resume);
						break;
					case RESUME_DOWNLOAD:
						downloadFacade.resume(info.getAppDownloadUrl(), info.getAppPackageName());

						btn.setCompoundDrawablesWithIntrinsicBounds(null, act.getResources().getDrawable(R.drawable.action_bar_pause), null, null);
						btn.setText(R.string.download_pause);
						break;
					// Unlike DOWNLOAD, the app info is not written again before the task is added.
					case UPDATE:
						downloadFacade.add(info.getUniqueId(), info.getAppDownloadUrl(), info.getAppName(), info.getAppPackageName(), info.getVersionCode(), info.getAppFileSize(), null, info.getIconDownloadUrl());
						btn.setCompoundDrawablesWithIntrinsicBounds(null, act.getResources().getDrawable(R.drawable.action_bar_pause), null, null);
						btn.setText(R.string.download_pause);
						break;
				}
			}	
		}catch (Exception e) {
			// Any exception inside the try is logged and reported with a toast posted to the UI
			// thread.
			Log.e(TAG+"异常：", e.getMessage(),e);
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(act, "下载错误", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * 处理外面包着textview的Layout的点击事件
	 * @param activity 引用该layout的Activity
	 * @param v  layout控件
	 */
	public void onLayoutClick(Activity activity,View v){
		// The tag is sent whole as a Serializable extra under the key appinfomation; with no tag
		// nothing is started.
		@SuppressWarnings("deprecation")
		ApplicationInfo applicationInfo = (ApplicationInfo)v.getTag();
		if (applicationInfo != null) {
		    Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("appinfomation", applicationInfo);
		    intent.putExtras(bundle);
		    // Starts the details activity in a new task.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在新的任务栈中启动
		    intent.setClass(activity, AppDetailsTab.class);
		    activity.startActivity(intent);
		}
	}
	
	/**
	 * Prints only when Debug is true; as Debug is a false constant, these calls print nothing.
	 */
	private void Log(String message) {
		if(Debug)
			Log.e(TAG, message);
	}
	/**
	 * 
	 * @param iv  需要设置图标的imageview控件
	 * @param info  应用信息bean
	 * @param con  上下文，就是Activtiy
	 */
	public void setIcon(final ImageView iv,ApplicationInfo info,final Context con){
					
			// Set first, so a view with no info or no icon URL still shows the default.
			iv.setImageResource(R.drawable.market_appdefalut);
			if(info!=null&&info.getIconDownloadUrl()!=null){
				// The returned drawable is used at once below; the callback may deliver a drawable
				// later, which then replaces it.
				Drawable cacheDrawable = imageAsyncLoader.loadDrawable(con, info.getIconDownloadUrl(), new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable imageDrawable) {
						if(iv!=null&&imageDrawable!=null){
							// Posts the change through a Handler created on the thread that runs
							// the callback.
							new Handler().post(new Runnable() {
								public void run() {
									iv.setImageDrawable(imageDrawable); 
								}
							});
						}
					}
				});
				// No drawable returned keeps the default until the callback delivers one.
				if(cacheDrawable==null)
					iv.setImageResource(R.drawable.market_appdefalut);
				else
					iv.setImageDrawable(cacheDrawable);
			}
		
	}
	/**
	 * 
	 * @param iv 需要设置背景的imageview
	 * @param info 应用程序的详细信息bean
	 * @param con 上下文， 就是引用的Activity
	 */
	public void setIconBg(final ImageView iv,ApplicationInfo info,final Context con){

		// Unlike setIcon, nothing is set when there is no info or URL, so the view keeps its
		// current background.
		if(info!=null&&info.getIconDownloadUrl()!=null){
			iv.setBackgroundResource(R.drawable.market_appdefalut);
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(con, info.getIconDownloadUrl(), new ImageAsyncLoader.ImageLoadCallback() {
				@Override
				public void imageLoaded(final Drawable imageDrawable) {
					if(iv!=null&&imageDrawable!=null){
					new Handler().post(new Runnable() {
							public void run() {
								// Sets the loaded icon as the view's background, not its image.
								iv.setBackgroundDrawable(imageDrawable); 
								
							}
						});
						
					}
				}
			});
			if(cacheDrawable==null)
				iv.setBackgroundResource(R.drawable.market_appdefalut);
			else{
				
						// A drawable returned at once is used straight away; the callback may
						// replace it later.
						iv.setBackgroundDrawable(cacheDrawable);
					
					
			}
				
		}
	
}
}
