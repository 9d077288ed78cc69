/*
 * Runs the home tab: a list headed by a swipeable banner and channel buttons, and a paged list
 * that takes over when a channel button is tapped. Cached home data read from io under "home" is
 * shown first, and fresh data from onPostExecute goes through mHandler, which writes it back to
 * the cache and calls setViewData. While the activity is resumed, a Timer sends MSG_WHAT_CHANGE
 * every 3 seconds after a 1-second delay, and banner swipes send the same message, so mHandler
 * alone moves picID over topAppDataList. Channel buttons set which and a fresh adapter, then
 * btnClick shows cached page data and starts ListPageDataTask; loadPagedData, as the PagedListView
 * DataLoader, uses which to pick the network call.
 */
package com.obnero.ui.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnero.InterfaceFactory;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.adapter.HomeAdapter;
import com.obnero.adapter.MyPagedListAdapter;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.CRDataItems;
import com.obnero.common.PagedListView;
import com.obnero.common.TextViewDownloadHandler;
import com.obnero.netInterface.GotResultInterface;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.task.ListPageDataTask;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.classify.ClassifyItemsActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HomeActivity extends TabPageBaseActivity implements MarketApplication.RefreshListInterface,PagedListView.DataLoader {
	private final String TAG = "Rowan-HomeActivity";
	/**
	 * Sent to ClassifyItemsActivity inside a CRDataItems when the big-game button is tapped.
	 */
	public static final String bigGameUrl = "http://games.example/game.php?act=list&order=kw&kid=124";
	public static final String newServiceUrl="http://games.example/netgame.php?act=timetable&type=1";
	/**
	 * Sent to ClassifyItemsActivity the same way when the game-rank button is tapped.
	 */
	public static final String gameRankUrl = "http://games.example/game.php?act=list&order=hot";
	/**
	 * ADD and MINUS travel in msg.arg1 of MSG_WHAT_CHANGE. A timer message carries arg1 0, so every
	 * automatic tick counts as ADD and steps forward.
	 */
	private static final int ADD = 0;
	private static final int MINUS = 1;
	private ListView listView;
	private ImageView standaloneBtn , netgameBtn , bigGame, newServe, gameRank ;
	private View listheader;
	//---------------添加图片区代码---------------------------
	protected MyImageView showImageView;//图片显示区
	/**
	 * Index into topAppDataList of the banner item shown; mHandler wraps it at both ends.
	 */
	private int  picID ;//当前图片ID
	private final static int MSG_WHAT_CHANGE = 2;//是信息变更的标示
	private final static int MSG_WHAT_GOT = 3; //获取到有效数据的标示
	protected TextViewDownloadHandler tvDownloadHandler;
	/**
	 * Set from the "top" entry in setViewData; while null or empty, banner messages change
	 * nothing.
	 */
	private List<ApplicationInfo> topAppDataList =null;
	private HomeAdapter listAdapter;//图片切换效果ADAPTER
	private Timer mTimer ;
	/**
	 * X positions of ACTION_DOWN and ACTION_UP on the banner; their difference tells a tap from a
	 * swipe.
	 */
	private float start = 0 ,end= 0;//触摸的起始位置
	/**
	 * Distance in pixels below which a finished touch counts as a tap.
	 */
	private static final int length = 30;//触摸的控制点
	//--------------图片区结束代码-----------------------------
	private int currentLoadPage;//当前页
	private AppContainer newContainer;

	//------------不同频道列表所需资源----------------
	private MyPagedListAdapter adapter;
	private PagedListView pagedListView;
	/**
	 * Stays -1 until a channel button is tapped (5 stand-alone, 6 net game); for any other value
	 * loadPagedData returns an empty container.
	 */
	private int which = -1;//用于判断读取什么频道的资源标示
	//-------------单机游戏、网络游戏---------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_layout);

		currentLoadPage = 1;

		which = -1;

		// 设置ListView属性
		listView = (ListView) findViewById(R.id.homeListView);
		listView.setDivider(getResources()
				.getDrawable(R.drawable.listview_line));// 设置间隔线的图片
		listView.setDividerHeight(1);// 设置间隔线高度
		listView.setSelector(R.drawable.list_layout_color); // 选项按下时的背景色
		// 添加ListView的头
		listheader = LayoutInflater.from(this).inflate(R.layout.home_head, null);
		listView.addHeaderView(listheader);

		findButtonAndSetListener();
		
		//---------------不同频道程序列表listview所需属性---------------
		pagedListView = (PagedListView) findViewById(R.id.pagedListView);
		pagedListView.setDataLoader(this);
		pagedListView.setOnItemClickListener(this);
		pagedListView.setDivider(R.drawable.listview_line);
		pagedListView.setDividerHeight(1);// 设置间隔线高度
		pagedListView.setSelector(R.drawable.list_layout_color); // 选项按下时的背景色
		// The same header view heads the paged list, so the banner and channel buttons stay on
		// screen when setViewDatas hides listView.
		pagedListView.listView.addHeaderView(listheader);
		//---------------不同频道程序列表listview属性设置结束----------------

		//---------------添加图片区代码---------------------------
		showImageView = (MyImageView) listheader.findViewById(R.id.showImageView);
		showImageView.setOnTouchListener(onTouchListener);
		
		app.registerRefreshListInterface(this);
		this.tvDownloadHandler = new TextViewDownloadHandler();
		
		loadData();
		
		// 先显示本地缓存的数据
		Map<String, List<ApplicationInfo>> appMap = io.readMapAppinfoObject("home");
		// With no cache or an empty map the loading dialog is left showing here.
		if (appMap != null && appMap.size() > 0) {
			setViewData(appMap);
			this.dialogLoading.dismiss();
		}
		app.registerRefreshListInterface(this);
		
	}
	/**
	 * 获取按钮并设置监听器
	 */
	private void findButtonAndSetListener() {
		this.standaloneBtn = (ImageView)listheader.findViewById(R.id.btnStandAlone);
		standaloneBtn.setOnClickListener(this);
		
		this.netgameBtn = (ImageView)listheader.findViewById(R.id.btnNet);
		netgameBtn.setOnClickListener(this);
		
		// Unlike the two channel buttons, these three are looked up in the activity layout, not in
		// listheader.
		this.bigGame = (ImageView) findViewById(R.id.btnBigGame);
		bigGame.setOnClickListener(this);
		
		this.newServe =(ImageView) findViewById(R.id.btnNewServe);
		newServe.setOnClickListener(this);
		
		this.gameRank = (ImageView)findViewById(R.id.btnGameRank);
		gameRank.setOnClickListener(this);
	}
	
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()"+downloadFacade);
			// A new Timer is made on each resume because onPause cancels and drops the old one,
			// and a cancelled Timer cannot be scheduled again.
			mTimer = new Timer();
			//动画切换图片
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer thread only sends a message; the view changes happen in mHandler
					// on the thread that created it.
					mHandler.sendEmptyMessage(MSG_WHAT_CHANGE);
				}
			}, 1000L, 3000L);
		refresh();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		//以下是单机游戏与网络游戏按钮被点击响应事件
		switch (v.getId()) {
		case R.id.btnStandAlone:
			Log.d(TAG, "单机按钮。。。");
			// A new adapter for each tap means rows from the other channel are not kept. It must
			// be set before btnClick, because setViewDatas reads it.
			adapter = new MyPagedListAdapter(this,downloadFacade,mUpdateNums);
			// Set before btnClick so that later pages from loadPagedData come from this channel.
			this.which = 5;
			netgameBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.home_netgame));
			standaloneBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.home_stanealone_down));
			btnClick(5);
			break;
		case R.id.btnNet:
			Log.d(TAG, "网游按钮。。。");
			adapter = new MyPagedListAdapter(this,downloadFacade,mUpdateNums);
			this.which = 6;
			netgameBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.home_netgame_down));
			standaloneBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.home_stanealone));
			btnClick(6);
			break;
		case R.id.showImageView:
			// Reached when onTouch treats a short touch as a tap; the handler works on the view
			// whose tag mHandler set to the shown ApplicationInfo.
			tvDownloadHandler.onLayoutClick(this, v);
			break;	
		case R.id.btnBigGame://大型游戏
			Log.i(TAG, "biggame");
			CRDataItems bigGameItem = new CRDataItems();
			bigGameItem.setName("大型游戏");
			bigGameItem.setItemListUrl(bigGameUrl);
			this.bigGame.setBackgroundResource(R.drawable.home_biggame_down);
			goToClassifyItemsActivity(bigGameItem);
			break;
		case R.id.btnNewServe://新服预告
			Log.i(TAG, "new_serve");
			Intent intent = new Intent(this , NewServiceMainActivity.class);
			startActivity(intent);
			break;
		case R.id.btnGameRank://游戏排行
			CRDataItems item = new CRDataItems();
			item.setName("游戏排行");
			item.setItemListUrl(gameRankUrl);
			Log.i(TAG, "gamerank");
			this.goToClassifyItemsActivity(item);
			break;	
		default:
			break;
		}
	}
		
	
	
	/**
	 * 点击游戏排行、大型游戏时候，启动ClassifyItemsActivity。
	 */
	private void goToClassifyItemsActivity(CRDataItems item) {
		Intent mIntent = new Intent(this, ClassifyItemsActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CRDataItems", item);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}
	
	//----------------网络请求数据---------------------
	/**
	 * 获取不同频道程序列表
	 */
	private void btnClick(final int channel) {
		// 处理读取本地历史数据
		AppContainer oldContainer = this.io.readAppContainerObject(""+channel+currentLoadPage);
		if (oldContainer != null) {
			setViewDatas(oldContainer);
		}
		
		// The result is applied through runOnUiThread because setViewDatas changes views.
		ListPageDataTask task = new ListPageDataTask(this,channel,0,currentLoadPage , new GotResultInterface() {
			
			@Override
			public void getResult(final Object obj) {
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// A null result leaves any cached container already on screen.
						if (obj != null) {// 如果获得网络数据
							AppContainer newContainer = (AppContainer) obj;
							// Overwrites the cache so the next tap on this channel shows this data
							// first.
							io.writeAppContainerObject(newContainer, ""+channel+currentLoadPage);
							Log.e(TAG, "newContainer:" + newContainer + ",url:"+channel+currentLoadPage );
							setViewDatas(newContainer);
						}
					}
				});
			}

		});
		task.execute();
	}

	private void setViewDatas(AppContainer container) {
		// The container the adapter already holds is reset before the new one is added; a freshly
		// made adapter returns null and this step is skipped.
		AppContainer oldContainer = adapter.getContainer();
		if (oldContainer != null) {
			oldContainer.reset();
		}
		// 添加最新搜索列表数据
		adapter.addData(container);
		pagedListView.setAdapter(adapter);
		// No path in this class makes listView visible again.
		listView.setVisibility(View.GONE);
		pagedListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostExecute(int state, Object result) {
		super.onPostExecute(state, result);
		
		// Only a successful, non-null result is passed on; the handler casts it to a map of lists.
		if (state == LOADDATA_SUCCESS) {
			if (result != null) {
				Message msg = new Message();
				msg.what = MSG_WHAT_GOT;//获取到有效数据的标示
				msg.arg1 = 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	//------------------线程通信（与图片切换效果有关）-------------
	 /**
     * 消息处理的handler
     */
	protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
                        //当获取到有效数据时，开始加载界面
        	if (msg.what == MSG_WHAT_GOT) {
        		@SuppressWarnings("unchecked")
				Map<String, List<ApplicationInfo>> appMap = (Map<String, List<ApplicationInfo>>) msg.obj;
        		// Written before it is displayed, so the next onCreate can show it from the cache.
        		io.writeMapAppinfoObject(appMap, "home");
	            Log.v(TAG, "收到服务器数据：appMap：" + appMap);
        		setViewData(appMap);
        	}
        	//否则开始加载图片或移动图片
            else if(msg.what == MSG_WHAT_CHANGE){
            	int state = msg.arg1;
            	// Ticks are ignored until a non-empty "top" list arrives.
            	if(topAppDataList != null && !topAppDataList.isEmpty()) {
	            	//向前移动
	            	if (state == ADD) {
	                    // With 3 items, ADD at picID 2 goes to 3 and wraps to 0; MINUS at 0 goes
	                    // to -1 and wraps to 2.
	                    picID ++;
	                    if (picID >= topAppDataList.size()) {
	                        picID = 0;
	                    }
	                }
	            	//向后移动
	                else if (state == MINUS) {
	                    picID --;
	                    if (picID < 0) {
	                        picID = topAppDataList.size() - 1;
	                    }
	                }
	                ApplicationInfo appInfo = topAppDataList.get(picID);
	                showImageView.setTag(appInfo);
	        		// 判断当前的状态,并更安装状态图片
	        		tvDownloadHandler.setIconBg(showImageView,appInfo ,HomeActivity.this);
	                showImageView.setTag(appInfo);
	                // MyImageView counts its dots from 1 while picID starts at 0, hence picID + 1.
	                showImageView.num = topAppDataList.size();
	                showImageView.which = picID + 1;
	                Log.v(TAG, "handleMessage()-picID:" +picID);
	                showImageView.text = appInfo.getAppName(); 
	                listView.findFocus();
            	}
            }
        };
    };
  
	/**
	 * 解析服务器返回的图片数据，并显示出来。
	 */
	private void setViewData(Map<String, List<ApplicationInfo>> appMap) {
		// The map must hold "top" for the banner and "bottom" for the list. Without "top" nothing
		// changes. The adapter is created once from the first bottom list; later calls hand it the
		// new bottom list and notify.
		List<ApplicationInfo> bottomAppDataList = appMap.get("bottom");
		topAppDataList = appMap.get("top");
		
		if (topAppDataList != null) {
			if (listAdapter == null) {//listAdapter未初始化，初始化
				listAdapter = new HomeAdapter(this, bottomAppDataList,downloadFacade,mUpdateNums);
				listView.setAdapter(listAdapter);
			} else {//已经初始化，直接刷新数据
				TextViewDownloadHandler.downloadFacade = downloadFacade;
				listAdapter.datasList = bottomAppDataList;
				listAdapter.notifyDataSetChanged();
			}
		}
	}
    //-----------图片切换效果代码-------------
    //-----------图片切换的监听与事件处理
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			Message msg = new Message();
			// Example: down at x 100 and up at x 160 gives len 60, a forward swipe; up at x 80
			// gives -20, a tap; up at x 40 gives -60, a step back.
			float len = 0;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Touching the banner disables listView so the list does not take the horizontal
				// swipe. ACTION_UP and ACTION_CANCEL re-enable it.
				start = e.getX();
				// The matching re-enable is under ACTION_UP and ACTION_CANCEL below.
				listView.setEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listView.setEnabled(true);
				end = e.getX();
				len = end - start;
				Log.i(TAG, "onTouch()~~len:" + len);
				if (Math.abs(len) < length) {// 表示是点击不是左右拖动
					// The tap goes to onClick with the banner view, which reaches the
					// showImageView case.
					onClick(v);
				}
				else if(len > length) {			
					msg.arg1 = ADD;
					msg.what = MSG_WHAT_CHANGE;
					mHandler.sendMessage(msg);
				}
				else {					
					msg.arg1 = MINUS;
					msg.what = MSG_WHAT_CHANGE;
					mHandler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
			// coming to this listener.
			return true;
		}
	};

	@Override
	public void refresh() {
		
		// Posted to mHandler, so callers on any thread have the adapters notified on the handler's
		// thread.
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				if (adapter != null) {
					adapter.addData(newContainer);
					adapter.notifyDataSetChanged();
				}
			}
			
		});
	
	}
	
	@Override
	public AppContainer loadPagedData(int pageNo) {
		
		// This empty container is returned when which is neither 5 nor 6, or when the call throws;
		// the exceptions are only printed.
		AppContainer container = new AppContainer();
		try {
			switch(which) {
			case 5://单机游戏
				NetHomeInterface netStandAloneInterface = InterfaceFactory
				.getInstannce().getHomeInterface();
				// pageNo is passed one higher, so pageNo 0 asks for page 1.
				container = netStandAloneInterface.getGameChannleList(this,
				tabType, pageNo + 1);
				break;
				
			case 6://网络游戏
				NetHomeInterface netGameInterface = InterfaceFactory
				.getInstannce().getHomeInterface();
				container = netGameInterface.getNetGameChannleList(this,
				tabType, pageNo + 1);
				break;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return container;
	}
	
}
