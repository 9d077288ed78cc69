/*
 * Management screen with two pager tabs, download management and installed-app management, titled
 * from manage_tab_items. On every resume it registers with the ViewCallBack singleton through
 * homeCallBack, passing the current page position plus 10, and it removes that registration in
 * onDestroy. As a task callback it jumps back to the first tab when the result code is 91.
 */
package com.obnero.ui;

import android.os.Bundle;
import android.util.Log;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.ui.downloadui.DownloadmanageActivity;
import com.obnero.ui.downloadui.InstalledManageActivity;

 public class ManageActivity
   extends BaseViewPagerActivity
   implements ViewCallBack.TaskCallBack
 {
   private static final String TAG = "ManageActivity";
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     init();
     this.textView.setText(R.string.manage);
     Log.d(TAG, "onCreate()---");
   }
 
   protected void onTabSelected(int tabId) {  }
 
   @Override
   protected void setTabView()
   {
     this.mTitles=getResources().getStringArray(R.array.manage_tab_items);
   }
 
   @Override
   protected void setViewPager() {
     // Page order must match the order of the titles in manage_tab_items.
     this.mViews.add(activityToView("download", DownloadmanageActivity.class));
     this.mViews.add(activityToView("uninstall", InstalledManageActivity.class));
   }
 
   @Override
   public void onResume() {
     super.onResume();
     // Registration repeats on every resume, so the value sent reflects whichever page is current.
     setCallBack();
   }
 
   @Override
   protected void onDestroy() {
     super.onDestroy();
     ViewCallBack.getInstance().removeHomeCallBack();
   }
 
   @Override
   protected void setCallBack() {
     ViewCallBack.getInstance().homeCallBack(this.mPosition + 10);
   }
 
   @Override
   public void taskCallBack(int position, int resultCode) {
     if (91 == resultCode)
       this.mViewPager.setCurrentItem(0);
   }

@Override
public void taskFinish(int taskId) {
	
}
 }
