/*
 * Shows the installed apps in a list, with apps that have an available update moved to the top.
 * LoadMyAppinfoTask does the loading and calls back onPreExecute and onPostExecute; a successful
 * non-null result, a map of update beans keyed by resource id, goes to mHandler. mHandler merges
 * that map with the application's installed-app map into resultBeans and counts the updates. The
 * adapter uses that count (upMax) to choose which rows get the update button and text, and
 * currentPosition to choose the one row that shows the detail, uninstall and update-all bar.
 * Refresh callbacks from the application run the same load again.
 */
package com.obnero.ui.downloadui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.MarketApplication;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadBean;
import com.obnero.task.LoadMyAppinfoTask;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstalledManageActivity extends TabPageBaseActivity implements
        AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface {

    public static final String TAG = "InstalledManageActivity";

    private ListView installedlist;

    private Dialog dialogLoading;

    private InstalledAdapter installedAdapter;

    /**
     * The message code mHandler switches on; onPostExecute is the only sender.
     */
    private static final int ADAPTER_DATA = 10;
    
    /**
     * Holds the installed-app snapshot taken at the last rebuild; getView looks up each row's
     * resource id in it for the installed version and a fallback icon.
     */
    private Map<String, DownloadBean> installMap;
    
    /**
     * Holds the task's last result; the update-all button goes through every value in it, not only
     * the rows on screen.
     */
    private Map<String, DownloadBean> updateMap;
    
    /**
     * Holds the index of the single row whose action bar is open; -1 means every row is collapsed.
     */
    private int currentPosition = -1;
    
    /**
     * Flips on every item click, whatever row is tapped. For example, tapping row 2 opens it
     * (currentPosition 2, flag false); tapping row 5 next takes the else branch and collapses
     * everything instead of opening row 5.
     */
    private boolean isFirstClicked = true;
    
    /**
     * Set true by the update-all button. From then on, update rows get the no_update background
     * and the open row's update-all button is made unclickable.
     */
    private boolean isClicked = false;
    
    /**
     * This list is the same one the adapter holds, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<DownloadBean> resultBeans= new ArrayList<DownloadBean>();

    /**
     * Counts the update beans at the front of resultBeans; the adapter copies it into upMax.
     */
    private int count = 0;
    
    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch the
     * list view and adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADAPTER_DATA:
                // A message is only sent from onPostExecute when the task result is non-null. The
                // installed map is taken here, in the same step as the rows are rebuilt, so every
                // listed app has an entry in it.
                updateMap = (Map) msg.obj;
                installMap = app.getInstalledAppMap();
                count = 0;
                if(installMap !=null&&updateMap != null){
                    List<DownloadBean> installList = new ArrayList<DownloadBean>();
                    Iterator iter = installMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, DownloadBean> entry = (Map.Entry<String, DownloadBean>) iter.next();
                        DownloadBean val = entry.getValue();
                        installList.add(val);
                    }

                    // DownInfoComparator(0) sets the base order. Updates are pulled out in that
                    // order, so they keep it at the top, and the remaining installed apps keep it
                    // below them.
                    Collections.sort(installList, new DownInfoComparator(0));
                    resultBeans.clear();
                    for (int i = 0; i < installList.size(); i++) {
                        DownloadBean db = installList.get(i);
                        DownloadBean upDB = updateMap.get(db.getResourceId());
                        if (upDB != null) {
                            upDB.setIcon(db.getIcon());
                            resultBeans.add(upDB);
                            // After the removal the next bean shifts into index i, so i-- makes
                            // the loop look at it instead of skipping it. Example: [A,B,C] with
                            // updates for A and B gives resultBeans [A',B'], installList [C],
                            // count 2.
                            installList.remove(i);
                            i--;
                            count++;
                        }
                    }
                    
                    // Installed apps with no update follow the update beans, so the first count
                    // rows are the update rows.
                    resultBeans.addAll(installList);
                    
                    if (installedAdapter == null) {
                        // The adapter keeps this same resultBeans list, so later refreshes only
                        // clear and refill it, set upMax to the new number of updates and call
                        // notifyDataSetChanged.
                        installedAdapter = new InstalledAdapter(InstalledManageActivity.this, resultBeans, count); 
                        installedlist.setAdapter(installedAdapter);
                    } else {
                        // upMax is set before notifyDataSetChanged so the redraw uses the new
                        // boundary between update rows and plain rows.
                        installedAdapter.upMax = count;
                        installedAdapter.notifyDataSetChanged();
                    }
                }
              
                break;
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built on the parent activity, since this activity runs as a tab page
        // inside it.
        setContentView(R.layout.apk_manage_layout);
        initView();
        // This registration lets the application call refresh(); onDestroy removes it.
        app.registerRefreshListInterface(this);
        Log.i(TAG, "onCreate～～～～");
        loadDatas();
        dialogLoading = new Dialog(getParent(), R.style.Dialog);
        View view = getParent().getLayoutInflater().inflate(R.layout.loading,
                null);
        dialogLoading.setContentView(view);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        app.unRegisterRefreshListInterface(this);
    }

    private void initView() {
        installedlist = (ListView) findViewById(R.id.app_manage_list);
        installedlist.setOnItemClickListener(this);
    }
  
    private void loadDatas() {
        // 异步加载已安装应用数据
        LoadMyAppinfoTask loadMyAppinfoTask = new LoadMyAppinfoTask(app, this);
        loadMyAppinfoTask.execute();
    }

    public void onProgressUpdate(Object... values) {
    }

    /**
     * The loading dialog is dismissed for every state. Only LOADDATA_SUCCESS with a non-null
     * result reaches the handler, and the success toast shows even when the result is null.
     */
    public void onPostExecute(int state, Object result) {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
        switch (state) {
        case LOADDATA_SUCCESS:
            if (result != null) {
                Message msg = new Message();
                msg.what = ADAPTER_DATA;
                msg.obj = result;
                // The rows are rebuilt when the handler processes this message, after this
                // callback has returned.
                mHandler.sendMessage(msg);
                Log.e(TAG,"onPostExecute()~~~result:"+result);
                Log.e(TAG,"onPostExecute()~~~installList.size():"+app.getInstalledAppMap().size());
            }
            Toast.makeText(this, R.string.load_data_success, Toast.LENGTH_SHORT)
                    .show();
            break;
        default:
            break;
        }
    }

    public void onCancelled() {
    }

    public void onPreExecute() {
        // This shows the loading dialog only if onCreate has already created it.
        if (dialogLoading != null && !dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    // 刷新数据回调接口方法
    public void refresh() {
        // 异步加载已安装应用数据
        loadDatas();
        // 更新页面内容
        new Handler().post(new Runnable() {
            // Runs on the looper of whatever thread called refresh and redraws the rows with the
            // data they have now; the reloaded data reach the rows later through onPostExecute and
            // mHandler.
            public void run() {
                if (installedAdapter != null)
                    installedAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> listview, View view,
            int position, long id) {
        // Each tap gives a short vibration and then a redraw, because getView decides from
        // currentPosition which row shows its bar.
        if(isFirstClicked){
            isFirstClicked = false;      
            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
            currentPosition = position;
            installedAdapter.notifyDataSetChanged();
        }else{
            isFirstClicked = true;
            currentPosition = -1;
            installedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds resultBeans to rows. Rows below upMax are update beans with an update button and the
     * new version; every row shows the installed version taken from installMap.
     */
    class InstalledAdapter extends BaseAdapter {
        private Context context;
        private List<DownloadBean> fileTypeList;
        private LayoutInflater inflater;
        /**
         * The number of leading rows that are update rows. The handler sets it directly on each
         * rebuild.
         */
        private int upMax;
        private PackageManager pm;

        public InstalledAdapter(Activity activity,
                List<DownloadBean> fileTypeList, int count) {
            this.context = activity;
            this.fileTypeList = fileTypeList;
            this.inflater = LayoutInflater.from(context);
            this.upMax = count;
            pm = context.getPackageManager();
        }

        public int getCount() {
           return fileTypeList.size();
        }

        public int getItemViewType(int position) {
            return position;
        }

        public Object getItem(int position) {
        	return fileTypeList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind resets every view that differs between rows, because a recycled view may last
         * have shown a different kind of row.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final DownloadBean bean = fileTypeList.get(position);
            final ViewHolder holder;
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.mrg_item_common, parent, false);
            	holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
                holder.tvInstalled = (TextView) convertView
                        .findViewById(R.id.item_intalled);
                holder.tvUpdate = (TextView) convertView
                        .findViewById(R.id.item_update);
                holder.tvWhere = (TextView) convertView
                        .findViewById(R.id.item_where);
                holder.ivUpdate = (ImageView) convertView
                        .findViewById(R.id.updateButton);
                holder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout_other);
                holder.detail = (ImageButton)convertView.findViewById(R.id.detail);
                holder.unstalled = (ImageButton)convertView.findViewById(R.id.uninstall);
                holder.allUpdate = (ImageButton)convertView.findViewById(R.id.allupdata);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            holder.ivUpdate.setVisibility(View.INVISIBLE);
            holder.tvUpdate.setVisibility(View.INVISIBLE);
            
            Log.d(TAG, "upMax:"+upMax);
            Log.d(TAG, "position:"+position);
            // With upMax 2, positions 0 and 1 get the update button and text, and position 2
            // onward keep them hidden.
            if (upMax>position) {
                // The click handler reads the bean from the view tag, so a recycled button always
                // queues the bean it was last bound to.
                holder.ivUpdate.setTag(bean);
                holder.ivUpdate.setVisibility(View.VISIBLE);
                if(isClicked)
                    holder.ivUpdate.setBackgroundResource(R.drawable.no_update);
                	holder.ivUpdate.setOnClickListener(new android.view.View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			Log.e(TAG,"onclick()~~~~~~");
                			goToDownload((DownloadBean) v.getTag());
                			// The button background changes right away to show the download was
                			// queued; a later redraw sets it again only if isClicked is true.
                			v.setBackgroundResource(R.drawable.no_update);
                		}
                	});
                	
                    holder.tvUpdate.setVisibility(View.VISIBLE);
                    
                	// A missing version name shows the unknown text instead of a version.
                	if (bean.getAppVersionName() != null){
                	    if(bean.getAppVersionName().length()>4){
                	        String vname = bean.getAppVersionName().substring(0, 3);
                	        holder.tvUpdate.setText("更新： V" + vname);
                	    }
                	    holder.tvUpdate.setText("更新： V" + bean.getAppVersionName());
                	}
                		
                	else
                		holder.tvUpdate.setText("更新：未知");
            }            

            // An update bean gets its icon from the installed bean in the handler; the installMap
            // lookup covers beans that still have none.
            if (null != bean.getIcon()) {
                holder.ivIcon.setBackgroundDrawable(new BitmapDrawable(bean
                        .getIcon()));
            } else {
                // With no icon on the bean, the installed-app map this list was built from supplies
                // it; it has an entry for every listed app.
                Bitmap btp = installMap.get(bean.getResourceId())
                        .getIcon();
                holder.ivIcon
                        .setBackgroundDrawable(new BitmapDrawable(btp));
            }
            holder.tvName.setText(bean.getFilename());
            // The installed version always comes from the installed map this list was built from,
            // even when the row shows an update bean.
            String name = installMap.get(bean.getResourceId()).getAppVersionName();
            if (name !=null){
                if(name.length()>4){
                    String vname = name.substring(0, 3);
                    holder.tvInstalled.setText("已安装： V" + vname);
                }
                holder.tvInstalled.setText("已安装： V" + name);
            }            
            else
                holder.tvInstalled.setText("已安装：未知");
            
            // This runs last and replaces the icon set above with the one loaded from the
            // package's PackageInfo, when the bean has one.
            setIcon(holder.ivIcon, bean);
            
            // The open row's listeners are attached again on every bind, so they always use this
            // row's bean.
            if(position == currentPosition){
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.detail.setClickable(true);
                holder.unstalled.setClickable(true);
                holder.allUpdate.setClickable(true);
                holder.detail.setTag(bean);
                holder.detail.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Clears the open row without a redraw, so the bar stays visible until the
                        // list next calls getView.
                        currentPosition = -1;
                        goToDetail(v);
                    }
                });
                holder.unstalled.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        currentPosition = -1;
                        // Starts uninstalling the package, identified by the bean's resource id,
                        // through AppPackageUtils.
                        AppPackageUtils.uninstallApp(context, bean.getResourceId());
                    }
                });
                holder.allUpdate.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Queues a download for every entry in the task's update map, then sets
                        // isClicked so later binds disable this button.
                        Iterator iter = updateMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, DownloadBean> entry = (Map.Entry<String, DownloadBean>) iter.next();
                            DownloadBean value = entry.getValue();
                            goToDownload(value);
                        }
                        isClicked = true;
                    }
                });
                if(isClicked){
                    holder.allUpdate.setClickable(false);
                }
            }else
                {holder.linearLayout.setVisibility(View.GONE);
                // Collapsed rows have their buttons made unclickable as well as hidden, so a
                // recycled view with stale listeners does not react.
                holder.detail.setClickable(false);
                holder.unstalled.setClickable(false);
                holder.allUpdate.setClickable(false);
            }
            
            return convertView;
        }

        /**
         * Sets the row icon from the installed package, whatever kind of drawable it is. An update
         * bean carries no PackageInfo and keeps the icon set before.
         */
        private void setIcon(ImageView ivIcon, DownloadBean bean) {
                PackageInfo pi = bean.getPackageInfo();
                if (pi != null) {
                    // The icon comes from the package manager for the installed application, so it
                    // is the icon the system shows for it.
                    Drawable icon = pi.applicationInfo.loadIcon(pm);
                    ivIcon.setBackgroundDrawable(icon);
                }
        }

        /**
         * Cached on each inflated view through setTag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            public ImageView ivIcon;
            public TextView tvName;
            public TextView tvInstalled;
            public TextView tvWhere;
            public TextView tvUpdate;
            public ImageView ivUpdate;
            public LinearLayout linearLayout;
            public ImageButton detail;
            public ImageButton unstalled;
            public ImageButton allUpdate;
        }
        
        protected void goToDetail(View v) {
            
            Log.e(TAG,"goToDetail()~~~");
            DownloadBean tag = (DownloadBean)v.getTag();

            new ObjectIO();
            // 详情数据未加载，appInfo 始终为空
            ApplicationInfo appInfo = null;

            // When detail data is present, it goes into a bundle under "appinfomation".
            // AppDetailsTab is then started with FLAG_ACTIVITY_NEW_TASK.
            if (appInfo != null) {
                Log.e(TAG,"goToDetail()~~~有数据了～～");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("appinfomation",appInfo);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(InstalledManageActivity.this, AppDetailsTab.class);
                startActivity(intent);
                
            } 
        }
        /**
         * Passes the bean's id, url, file name, resource id, version code, size and icon url to
         * downloadFacade.add, with null as the seventh argument.
         */
        public void goToDownload(DownloadBean dataBean) {
            try {
                    downloadFacade.add(dataBean.getUniqueId(), dataBean.getUrl(), dataBean.getFilename(),
                            dataBean.getResourceId(), dataBean.getAppVersionCode(), dataBean.getFileSize(),
                            null, dataBean.getIconDownloadUrl());
               
            } catch (RemoteException e) {
                // A RemoteException is logged and swallowed, so in the update-all loop the
                // remaining beans are still queued.
                e.printStackTrace();
                Log.e(TAG+"异常：", " getView（）~~~~"+e.toString());
            }
        }
    }
}
