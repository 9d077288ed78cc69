/*
 * Shows a paged list of applications for one channel. It draws a cached container first, stored
 * under the hash of the list address, and then fresh data from the network. onCreate restores the
 * cache, starts the first load and registers for list refreshes. onPostExecute passes each loaded
 * container to mHandler, which caches it, clears the adapter, turns on paging through
 * loadPagedData and binds the rows. loadPagedData picks the request by channelType and advances
 * currentLoadPage, which the optional two-button header resets when it switches lists.
 */
package com.obnero.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.Config;
import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.PagedListAdapter;
import com.obnero.common.PagedListView;
import com.obnero.common.TextViewDownloadHandler;
import com.obnero.download.DownloadBean;
import com.obnero.netInterface.NetClassifyInterface;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.util.ImageAsyncLoader;

import java.util.Map;

/**
 * Serves as the data loader of its own list, as the row click listener, and as a refresh target of
 * the application.
 */
public class ListPageDataActivity extends TabPageBaseActivity implements
        PagedListView.DataLoader, AdapterView.OnItemClickListener, MarketApplication.RefreshListInterface{
    private static final String TAG = "ListPageDataActivity";
    private PagedListView pagedListView;
    private MyPagedListAdapter adapter;
    /**
     * Rebuilt by every setViewDatas call. getView uses it for each app row's download button, and
     * the adapter is attached only after it exists.
     */
    TextViewDownloadHandler tvDownloadHandler;
    /**
     * Page counter starting at 1. Every network load increments it before fetching, so the first
     * fetch asks for page 2. The header buttons set it back to 0, so their lists start at page 1.
     */
    private int currentLoadPage = 1;
    /**
     * Marks the messages that onPostExecute sends to mHandler; handleMessage ignores any other
     * what value.
     */
    private static final int MSG_WHAT = 17;

    /**
     * The inherited url must be non-null after super.onCreate, since it is compared and hashed
     * here. The adapter is built before the header listeners are wired, because those listeners
     * reset its container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagedListView = (PagedListView) this.findViewById(R.id.pagedListView);
        adapter = new MyPagedListAdapter(this);
        // Only one exact list address gets the two-button header; every other address skips it.
        if (url.equals("http://c.appstore.example/game.php?act=list&order=hot")) {
            View headView = this.findViewById(R.id.twoButtons);
            headView.setVisibility(View.VISIBLE);
            // Each listener swaps both backgrounds, so exactly one of the two buttons looks
            // pressed at a time.
            final ImageView standalone = (ImageView) headView
                    .findViewById(R.id.iVStandAlone);
            final ImageView netGame = (ImageView) headView
                    .findViewById(R.id.iVNetGame);
            standalone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(TAG, "standalone");
                    standalone.setBackgroundResource(R.drawable.home_sa_down);
                    netGame.setBackgroundResource(R.drawable.home_ng);
                    // Both buttons clear the container and reload their own list from its first
                    // page. Without the reset, rows of the other category would be appended to
                    // the old ones.
                    url = "http://c.appstore.example/game.php?act=list&order=hot";
                    currentLoadPage = 0;
                    adapter.getContainer().reset();
                    pagedListView.loadData();
                }
            });
            netGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "netGame");
                    standalone.setBackgroundResource(R.drawable.home_sa);
                    netGame.setBackgroundResource(R.drawable.home_ng_down);
                    // Switching url changes the request only for channel type 2, which appends the
                    // page to url. It also changes the cache key and the list checks in getView.
                    url = "http://c.appstore.example/netgame.php?act=list&order=hot";
                    currentLoadPage = 0;
                    adapter.getContainer().reset();
                    pagedListView.loadData();
                }
            });
        }else  if(url.equals("http://c.appstore.example/game.php?act=list&order=kw&kid=124")){
        	Log.e(TAG, "要添加广告位");
        }
        
        pagedListView.setOnItemClickListener(this);
        pagedListView.setDivider(R.drawable.listview_line);
        pagedListView.setDividerHeight(1);
        pagedListView.setSelector(R.drawable.list_layout_color);

        // Gives the inherited dialog its loading layout before it may be shown below.
        View view = inflater.inflate(R.layout.loading, null);
        dialogLoading.setContentView(view);
        // Reads the cached container under the same key the handler writes with.
        AppContainer appContainer = io
                .readAppContainerObject(""+url.hashCode());
        // With no cache, the loading dialog is shown until onPostExecute dismisses it. With a
        // cache, the cached rows are shown at once and fresh data is still fetched below; paging
        // starts only when that first page is in (the handler sets the loader).
        if (!dialogLoading.isShowing() && appContainer == null) {
            dialogLoading.show();
        } else {
            setViewDatas(appContainer);
        }
        // Registered here and removed in onDestroy, so refresh calls stop once the screen is
        // destroyed.
        app.registerRefreshListInterface(this);
        // Starts the first load through the inherited loadData, passing the current page counter.
        this.loadData(currentLoadPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.unRegisterRefreshListInterface(this);
    }

    /**
     * Fetches one page for the channel type and returns its container. It returns null for any
     * other channel type, or when the request throws, after logging. Channel 2 builds the request
     * from url plus a page parameter; channels 6 and 7 pass tabType and the page number. Example:
     * after a header button sets the counter to 0, the next call raises it to 1, and channel 2
     * requests url with page=1.
     */
    @Override
    public AppContainer loadPagedData(int pageNo) {
        AppContainer container = null;
        try {
            switch (channelType) {
            case 2:  //"全部分类"跳转此进入
            	NetClassifyInterface netClassifyInterface = InterfaceFactory.getInstannce().getClassifyInterface();
            	// The counter is raised before the request, so it stays raised even if the request
            	// throws.
            	currentLoadPage++;
            	container = netClassifyInterface.getClassifyItemDatas(this, url+"&page="+currentLoadPage);
				break;
            case 6:  //"网络游戏"跳转此进入
            	NetHomeInterface netGameInterface = InterfaceFactory.getInstannce().getHomeInterface();
                container = netGameInterface.getNetGameChannleList(this,tabType,
                        ++currentLoadPage);
                break;
            case 7:  //"软件"跳转此进入
            	NetHomeInterface netSoftInterface = InterfaceFactory.getInstannce().getHomeInterface();
            	container = netSoftInterface.getSoftChannleList(this, tabType,
                        ++currentLoadPage);
                break;

            default:
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return container;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows built by the adapter store a Holder as tag and the row's ApplicationInfo on tvName;
        // the loading row at the end has no Holder and opens nothing.
        Holder holder = (Holder) view.getTag();
        if (holder == null) return;
        ApplicationInfo applicationInfo = (ApplicationInfo) holder.tvName.getTag();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("appinfomation", applicationInfo);
        intent.putExtras(bundle);
        intent.setClass(this, AppDetailsTab.class);
        this.startActivity(intent);
    }

    /**
     * A successful non-null result must be an AppContainer. It is forwarded through mHandler
     * instead of being bound here.
     */
    @Override
    public void onPostExecute(int state, Object result) {
        super.onPostExecute(state, result);
        Log.e(TAG, "onPostExecute()~~~result:" + result);
        // LOADDATA_SUCCESS is the state this screen handles. Null results leave the loading dialog
        // showing.
        if(state == LOADDATA_SUCCESS && result!=null){
            if (dialogLoading != null) {
                dialogLoading.dismiss();
            }
            AppContainer container = (AppContainer) result;
            // mHandler was created with the activity on the main thread, so the container is bound
            // there whatever thread this method runs on.
            Message msg = new Message();
            msg.obj = container;
            msg.what = MSG_WHAT;
            mHandler.sendMessage(msg);
        }
        
    }
    
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == MSG_WHAT){
                AppContainer container = (AppContainer) msg.obj;
                if(container!=null){
                    // Only the newest container is cached, overwriting the previous entry for this
                    // key; it also replaces the cached rows shown in onCreate.
                    io.writeAppContainerObject(container, ""+url.hashCode());
                    // The reset comes before setViewDatas so the fresh first page replaces the
                    // rows already shown, including cached ones, instead of joining them.
                    adapter.getContainer().reset();
                    pagedListView.setDataLoader(ListPageDataActivity.this);
                    setViewDatas(container);
                }
            }
        };
    };
    /**
     * Creates the download-button handler before the adapter is attached, because getView calls it
     * for every app row. It then adds the container's rows and attaches the adapter again. It is
     * used both for the cache in onCreate and for each fresh first page.
     */
    private void setViewDatas(AppContainer container){
        tvDownloadHandler = new TextViewDownloadHandler(this,
                downloadFacade,mUpdateNums);
        adapter.addData(container);
        pagedListView.setAdapter(adapter);
    }

    /**
     * Draws rows from the inherited container's appLists. A row whose app id is the header marker
     * shows the totals and page info; any other row shows an app with its icon, info line, rating
     * and download button.
     */
    class MyPagedListAdapter extends PagedListAdapter {
        public MyPagedListAdapter(Context context) {
            super(context);
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final Holder holder;
            // Child views are looked up only when a row is inflated; recycled rows reuse the
            // Holder stored as their tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.list_page_data_item,
                        null);
                holder.layoutHeader = (RelativeLayout) convertView
                        .findViewById(R.id.layoutHeader);
                holder.layoutItem = (RelativeLayout) convertView
                        .findViewById(R.id.layoutItem);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
                holder.rbRating = (RatingBar) convertView.findViewById(R.id.rb);
                holder.tvPageLeft = (TextView) convertView
                        .findViewById(R.id.tvPageLeft);
                holder.tvPageRight = (TextView) convertView
                        .findViewById(R.id.tvPageRight);
                holder.list_btnDownload = (TextView) convertView
                        .findViewById(R.id.operation);
                holder.tvInfo = (TextView) convertView
                        .findViewById(R.id.tvInfo);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ApplicationInfo appInfo = container.appLists.get(position);
            // The row's app is kept as tvName's tag so onItemClick can recover it through the
            // Holder.
            holder.tvName.setTag(appInfo);

            // For a header at position 20, the right text shows page 20 / 10 + 1 = 3 of totalPage,
            // and the left text shows totalItem.
            if ("$-HEADER-$".equals(appInfo.getAppId())) {
                holder.layoutHeader.setVisibility(View.VISIBLE);
                holder.layoutItem.setVisibility(View.GONE);
                holder.tvPageLeft.setText(getString(R.string.page_all_update,
                        container.totalItem));
                holder.tvPageRight.setText(getString(R.string.page_info,
                        position / 10 + 1, container.totalPage));
            } else {
                holder.layoutHeader.setVisibility(View.GONE);
                holder.layoutItem.setVisibility(View.VISIBLE);
                String appName = appInfo.getAppName();
                // Names longer than ten characters keep only their first ten; a 12-character name
                // keeps characters 0 to 9.
                if (appName.length() > 10) {
                    appName = appName.substring(0, 10);
                }
                holder.tvName.setText(appName);
                // 游戏类型
                String gameIntroduce = appInfo.getCategoryId();
                // 如果是安卓手机的内部软件
                if (url.contains("http://c.appstore.example/soft.php?act=need")) {
                    if (gameIntroduce == null) {
                        gameIntroduce = "";
                    }else if(gameIntroduce.length() > 0 && TextUtils.isDigitsOnly(gameIntroduce)
                            && Integer.valueOf(gameIntroduce) >= 1
                            && Integer.valueOf(gameIntroduce) <= Config.softType.length){
                        gameIntroduce = Config.softType[
                                Integer.valueOf(gameIntroduce) - 1];
                    }
                } else {
                    // Other lists show the category id as given and use a single space for null.
                    if (gameIntroduce == null) {
                        gameIntroduce = " ";
                    }
                }
                // 语言
                String gameLanguage = appInfo.getAppLanguage();
                if (gameLanguage == null) {
                    gameLanguage = " ";
                }
                // 软件大小
                String gameSize = appInfo.getAppFileSizeStr();
                // A missing size, or a size of "0" after trimming, is left blank.
                if (gameSize == null || gameSize.trim().equals("0")) {
                    gameSize = "";
                }
                // The three parts are always joined with spaces, so a blank size still leaves a
                // trailing space.
                String showStr = gameIntroduce + " " + gameLanguage
                        + " " + gameSize;
                holder.tvInfo.setText(showStr);
                
                holder.rbRating.setRating(appInfo.getStarRating());
                
                setIcon(holder.ivIcon, appInfo);
                // The download map is read again for each row so the button shows the current
                // download state; refresh relies on this when it redraws the list.
                Map<String, DownloadBean> dbBeans = app
                        .getDownLoadAppMap();
                // Tags the button with this row's app, because textViewClickHandler is given only
                // the clicked view.
                holder.list_btnDownload.setTag(appInfo);
                tvDownloadHandler.textViewStateHandler(appInfo, holder.list_btnDownload, dbBeans);
                // A new listener is set on each bind, so a recycled button always acts through the
                // current tvDownloadHandler.
                holder.list_btnDownload.setOnClickListener(
                        new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                tvDownloadHandler.textViewClickHandler(v);
                            }
                    
                });
            }
            return convertView;
        }

        /**
         * Shows the default icon, tags the view with the icon url and asks the loader for the
         * drawable. A returned drawable is shown at once; otherwise the default stays until the
         * callback delivers one.
         */
        private void setIcon(final ImageView ivIcon, ApplicationInfo appInfo) {
            Log.v(TAG, "appInfo.getIconDownloadUrl():"
                    + appInfo.getIconDownloadUrl());
            ivIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.market_appdefalut));
            final String iconUrl = appInfo.getIconDownloadUrl();
            // The callback compares against this tag, so it must be set before loading starts.
            ivIcon.setTag(iconUrl);
            Drawable cacheDrawable = imageAsyncLoader
                    .loadDrawable(
                            ListPageDataActivity.this,
                            iconUrl,
                            new ImageAsyncLoader.ImageLoadCallback() {
                                @Override
                                public void imageLoaded(final Drawable drawable) {
                                    if (ivIcon != null && drawable != null) {
                                        // The callback posts to the handler of the thread it runs
                                        // on. A load that lands on a recycled row that now shows
                                        // a different app is dropped.
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (iconUrl.equals(ivIcon.getTag())) {
                                                    ivIcon.setImageDrawable(drawable);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
            if (cacheDrawable == null) {
                ivIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.market_appdefalut));
            } else {
                ivIcon.setImageDrawable(cacheDrawable);
            }
        }
        
        /**
         * Passes straight to PagedListAdapter.addData; setViewDatas is its only caller.
         */
        protected void addData(AppContainer container) {
            super.addData(container);
        }
    }

    /**
     * View references for one row, found once on inflation and reused through the row's tag.
     */
    class Holder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;
        RatingBar rbRating;
        RelativeLayout layoutItem;
        RelativeLayout layoutHeader;
        TextView tvPageLeft;
        TextView tvPageRight;
        TextView list_btnDownload;
        TextView tvInfo;
    }

    /**
     * Redraws all rows on a later turn of the calling thread's looper, so the download buttons
     * pick up new states. Handler() needs the caller to have a Looper.
     */
    @Override
    public void refresh() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
