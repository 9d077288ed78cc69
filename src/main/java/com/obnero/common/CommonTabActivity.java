/*
 * Hosts several tab screens inside one activity group. Subclasses register tabs in initTabs
 * through addTab, which inflates a tab header into the tab bar and stores the header and its
 * content intent under the same integer key. setCurrentTab marks the matching header selected,
 * starts or brings back the embedded activity for that key through the local activity manager, and
 * swaps its window's decor view into the root layout at an index chosen by the orientation. A
 * download service is bound while the activity is resumed, so the exit button of the back-key
 * dialog can broadcast an exit action and pause running downloads through the service interface.
 */
package com.obnero.common;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.download.IDownloadFacade;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共Tab
 *
 */
public abstract class CommonTabActivity extends ActivityGroup {

    private MarketApplication app;
    protected View btnDownloading;
    /** tab上的标题 */
    private TextView tvTitle;
    /** Tab标题栏 */
    private TableRow mTabBar;
    /** 存放TabContent的布局 */
    private LinearLayout mTabRootView;
    /** 加载TabContent */
    private LocalActivityManager mLocalActivityManager;
    /** 填充器 */
    private LayoutInflater mInflater;
    /** 根布局 */
    private View mRootView;
    /** 下载服务接口，用于暂停下载*/
    private IDownloadFacade downloadFacade;
    /**
     * One connection instance, so the unbindService call in onPause matches the bindService call
     * in onResume.
     */
    private final ServiceConnection serviceConn = new MarketServiceConnection();
    
    
    /**
     * Tab标题垂直居上时的 ORIENTATION_UP=1
     */
    public static final int ORIENTATION_UP = 1;
    /**
     * Tab标题水平居下时的 ORIENTATION_DOWN=0
     */
    public static final int ORIENTATION_DOWN = 0;
    /**
     * BOTTOM_TEXT_SIZE
     */
    public static final int ORIENTATION_DOWN_TEXT_SIZE = 14;
    /**
     * TOP_TEXT_SIZE
     */
    public static final int ORIENTATION_UP_TEXT_SIZE = 18;
    /**
     * 标题位置
     */
    private int orientation = ORIENTATION_DOWN;
    /** 所有Tab标题 */
    private Map<Integer, LinearLayout> mTabMap = new HashMap<Integer, LinearLayout>();
    /** 所有Tab标题对应的TabContent */
    private Map<Integer, Intent> mTabContentMap = new HashMap<Integer, Intent>();
    /** 退出对话框 */
    private Dialog exitDialog;
    /** 是否是点击退出 */
    private boolean isfinfish=false;
    
    /**
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * @param orientation
     *            the orientation to set
     */
    public void setOrientation(int orientation) {
        // Must be set before initTabs runs in onCreate, because addTab reads it for text size and
        // bar background, and setCurrentTab uses it as the child index for content.
        this.orientation = orientation;
    }

    /**
     * @return the isfinfish
     */
    public boolean isIsfinfish() {
        return isfinfish;
    }

    /**
     * @param isfinfish the isfinfish to set
     */
    public void setIsfinfish(boolean isfinfish) {
        // When true, the back key skips the exit dialog and falls through to the default handling.
        this.isfinfish = isfinfish;
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		app = (MarketApplication) getApplication();
		mInflater = getLayoutInflater();
		mRootView = mInflater.inflate(R.layout.common_tab_activity, null);
		// Calls the superclass directly because this class's own setContentView overloads throw;
		// requestWindowFeature above must come before this call.
		super.setContentView(mRootView);
		//取 标题
		tvTitle = (TextView) findViewById(R.id.common_tab_title);
		//取 Tab布局
		mTabRootView = (LinearLayout) findViewById(R.id.common_tab_rootview);
		//取 存放标题的布局
		mTabBar = (TableRow) findViewById(R.id.common_tabs);
		//取LocalActivityManager
		mLocalActivityManager = getLocalActivityManager();
		//取所有Tab 此方法抽象的需各 Tab的子类实现
		initTabs();
		// Opens the tab with the smallest key. For example, keys added as 3, 1, 2 are sorted to 1,
		// 2, 3 and tab 1 is shown; with no tabs nothing is shown.
		if (!mTabMap.values().isEmpty()) {
			Object[] keysArray = mTabMap.keySet().toArray();
			Arrays.sort(keysArray);
			int tabKey = (Integer) keysArray[0];
			setCurrentTab(tabKey);
		}
	}

	/**
	 * 取所有Tab
	 */
	protected abstract void initTabs();
	

    /**
     * 设置Tab的title
     * 
     * @param tabKey
     * @param tabTextId
     * @param textColor
     * @param iconId
     * @param select
     * @param tabContent
     */
    protected void addTab(final int tabKey, int tabTextId, int textColor, int iconId, int select, final Intent tabContent) {
        // Resolves the string resource and delegates to the text overload, so both share the -1
        // conventions below.
        addTab(tabKey, getResources().getString(tabTextId), textColor, iconId, select, tabContent);
    }
    
    /**
     * add 标签到 布局 tabManager 里面
     * 
     * @param tabKey tag标签
     * @param tabText 标签的标题
     * @param textColor 字体颜色
     * @param iconId 图标
     * @param select 选中状态
     * @param tabContent 内容
     */
    protected void addTab(final int tabKey, String tabText, int textColor, int iconId, int select, final Intent tabContent) {
        //填充layout
        LinearLayout tab = (LinearLayout) mInflater.inflate(R.layout.common_tab, null);
        //设标题TextView
        final TextView tvTabText = (TextView) tab.findViewById(R.id.common_tab_text);
        //设标题图片
        final ImageView imageView = (ImageView) tab.findViewById(R.id.tab_icon);
        // 判断是否需要显示图片，-1时不显示图片
        if (iconId == -1) {
            // An iconId of -1 hides the icon view; any other value is shown and loaded as the
            // image further down.
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        //标题颜色
        if (textColor != -1) {
            // -1 keeps the color from the layout; as an int, opaque white also equals -1 and so
            // cannot be applied this way.
            tvTabText.setTextColor(textColor);
        }
        //标题内容
        tvTabText.setText(tabText);
        // 判断标题的位置
        if (orientation == ORIENTATION_DOWN) {
            // TextView.setTextSize(float) takes scaled pixels, so bottom tabs get 14sp and top
            // tabs 18sp.
            tvTabText.setTextSize(ORIENTATION_DOWN_TEXT_SIZE);// 底部标题
        } else {
            tvTabText.setTextSize(ORIENTATION_UP_TEXT_SIZE);
        }
        //设置图片
        if (iconId != -1) {
            imageView.setImageResource(iconId);// 判断是否要图标
        }
        //把Tab加入布局
        mTabBar.addView(tab);
        //设置标题背景
        if (orientation == ORIENTATION_UP) {
            // Reapplied on every addTab, so the bar ends with the background for the orientation
            // that was current at the last call.
            mTabBar.setBackgroundResource(R.drawable.top_bg);
        } else {
            mTabBar.setBackgroundResource(R.drawable.bottom_bg);
        }
        //用Map 来存放 标签
        mTabMap.put(tabKey, tab);
        //保存Tab标签对应的内容
        mTabContentMap.put(tabKey, tabContent);
        //标签的 监听 点击TAb时 Tab的响应
        tab.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Both listeners capture the same key. A key added twice overwrites the earlier
                // map entries, while the earlier header stays in the bar.
                setCurrentTab(tabKey);
            }
        });
        // The text view gets its own listener because, as a clickable child, it takes taps on the
        // text, and those would then not reach the tab's listener.
        tvTabText.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                setCurrentTab(tabKey);
            }
        });
    }
    /**
     * add 标签到 布局 tabManager 里面
     * 
     * @param tabKey tag标签
     * @param icon 标签背景
     * @param tabContent 内容
     */
    protected void addTab(final int tabKey, Drawable icon,final Intent tabContent) { 
        //填充layout
        LinearLayout tab = (LinearLayout) mInflater.inflate(R.layout.common_tab, null);
        // This variant shows only the drawable as the header background; the text and icon views
        // stay as inflated and the text gets no listener.
        tab.setBackgroundDrawable(icon);
        //把Tab加入布局
        mTabBar.addView(tab);
        //用Map 来存放 标签
        mTabMap.put(tabKey, tab);
        //保存Tab标签对应的内容
        mTabContentMap.put(tabKey, tabContent);
        //标签的 监听 点击TAb时 Tab的响应
        tab.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                setCurrentTab(tabKey);
            }
        });
    }
    
    /**
     * 当打开或更新Tab时 显示Tabkey 的对应内容
     * 
     * @param tabKey tab键
     */
    public void setCurrentTab(int tabKey) {
        //LinearLayout构成的标签
        LinearLayout tab = mTabMap.get(tabKey);
        //Tab 标签所对应的内容
        Intent tabContent = mTabContentMap.get(tabKey);
        //设置选中项
        for (LinearLayout tmpTab : mTabMap.values()) {
            // onTabSelected is called for the matching header before its selected state is set,
            // once per call.
            if (tmpTab == tab) {
                onTabSelected(tabKey);//Tab选中时运行操作
                tmpTab.setSelected(true);
            } else {
                tmpTab.setSelected(false);
            }
        }
        //标签的View
        View view;
        //取Tab中的内容
        Window window = mLocalActivityManager.startActivity(String.valueOf(tabKey), tabContent);
        // The manager keys embedded activities by the tab key as a string, so each tab keeps its
        // own activity across switches.
        if (window != null) {
            view = window.getDecorView();
        } else {
            view = null;
        }

        // 移除之前的Tab内容
        if (mTabRootView.getChildCount() > 1) {
            // Content is always inserted at child index orientation (0 or 1), so the previous
            // content sits at that same index and is removed from there. A count of one or less
            // means no content has been added yet.
            mTabRootView.removeViewAt(orientation);
        }
        //Tab内容的布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1.0F);
        // Fill-parent size with weight 1 lets the content take all the space the other children
        // leave.
        view.setLayoutParams(lp);
        view.setFocusable(true);
        view.findFocus();
        //按标题位置插入内容
        mTabRootView.addView(view, orientation);
    }

    /**
     * Tab选中时的操作 由各个子类实现
     * @param tabKey
     */
    protected abstract void onTabSelected(int tabKey);

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // tvTitle is found in onCreate, so these overrides work once the content view is set.
        tvTitle.setText(title);
    }
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        tvTitle.setText(titleId);
    }
    @Override
    public void setTitleColor(int textColor) {
        super.setTitleColor(textColor);
        tvTitle.setTextColor(textColor);
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads throw, so the only content is the root set in onCreate and the tab
        // content swapped in by setCurrentTab.
        throw new RuntimeException("CommonTabActivity不能调用方法setContentView()"
                + ",默认ContentView为第一个Tab");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new RuntimeException("CommonTabActivity不能调用方法setContentView()"
                + ",默认ContentView为第一个Tab");
    }

    @Override
    public void setContentView(View view) {
        throw new RuntimeException("CommonTabActivity不能调用方法setContentView()"
                + ",默认ContentView为第一个Tab");
    }
    
    @Override
    protected void onResume() {
    	/**添加绑定服务生命周期*/
        super.onResume();
        // Binds through the application context; the matching unbind in onPause must use the same
        // context and connection.
        getApplicationContext().bindService(new Intent(this,
                DownloadService.class), serviceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
    	/**解绑服务生命周期*/
        super.onPause();
        getApplicationContext().unbindService(serviceConn);
    }
    /**
     * 全部暂停下载
     * */
    public void pauseAll(List<DownloadBean> downloadingBeans){
        // Pauses each bean by URL and resource id. A RemoteException on one item is printed and
        // the loop moves on to the next; a null list does nothing.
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
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bre=true;
		// The downloading list is read on every key press and captured here, so the exit button
		// pauses the tasks that were downloading when the dialog opened.
		DBDownloadDao dao = new DBDownloadDao(this);
		final List<DownloadBean> downloadingBeans = dao.getDownloadingBeans();
		// Unless isfinfish is set, only the first back press (no repeat) opens the dialog, and the
		// event is then consumed by returning true.
		if(!isfinfish && keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			final String[] items = {"正在下载任务退出后继续下载么？"};
				final MessageDialog dialog = new MessageDialog(this);
		        View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
		        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		        dialog.setBtn1BackgroundResource(R.drawable.selector_download);
		        dialog.setBtn2BackgroundResource(R.drawable.selector_download);
		        dialog.setTitle(R.string.exit_confirm);
		        dialog.setBtn1ClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		// Button 1 broadcasts the exit action and then pauses downloads; it does
		        		// not dismiss the dialog itself.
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
		}else{
			bre = super.onKeyDown(keyCode, event);
		}
		return bre;
	}
	/**
	 * Keeps the index of the chosen list item. Negative which values, which DialogInterface uses
	 * for its buttons, leave it unchanged.
	 */
	class ButtonOnClick implements DialogInterface.OnClickListener {
		private int index;

		public ButtonOnClick(int index) {
			this.index = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				index = which;
			}
		}
	}
    
    /**
     * 下载服务连接
     * */
    private class MarketServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the download interface that pauseAll calls.
            downloadFacade = IDownloadFacade.Stub.asInterface(service);
        }

        /**
         * Nothing is cleared on disconnect, so the field keeps the last proxy.
         */
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    
}
