/*
 * Base for a tabbed details screen: a TabBar above a ViewPager whose pages are embedded
 * activities, with a cursor image that slides under the selected tab. Subclasses call init(),
 * which binds the views and lets setTabView supply mTitles and setViewPager fill mViews.
 * setViewData then builds the tab bar and pager from those, so this order must hold. Tab taps and
 * page swipes both end in onPageSelected, which keeps the tab highlight, mPosition, the subclass
 * callback and the cursor in step.
 */
package com.obnero.ui.appDetailsUI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.TabBar;
import com.obnero.adapter.ViewPagerAdapter;
import com.obnero.bean.ApplicationInfo;
import com.obnero.ui.OnTabListener;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页面
 */
public abstract class AppDetailsPageBaseActivity extends AppDetailsBaseActivity implements OnTabListener,
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private int mTabWidth = 0;
	private int offset = 0;
	protected Animation animation = null;
	protected TabBar mTabView;
	protected ViewPager mViewPager;
	protected ImageView mTabCursor;
	protected ImageView logoOrBack;
	protected ImageView searchOrCollect;
	protected ImageView settingOrShare;
	protected LinearLayout buttonsLayout;
	protected ImageView box ;//管理按钮
	protected ImageView download ;//下载按钮
	protected TextView textView;
	protected RelativeLayout title_bar; 
	protected int mFromTab = 0;
	protected int mEndOffset = 0;
	protected int mStartOffset = 0;
	/**
	 * Selected page index, kept in step by tab clicks and page changes; subclasses read it in
	 * setCallBack.
	 */
	protected int mPosition = 1;
	
	// tabHost标签页标题
	protected String[] mTitles = new String[] { "????" };
	
	protected abstract void setTabView();

	// 存放页面
	protected ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * 应用信息
	 */
	protected static ApplicationInfo info;
	/**
	 * 应用信息集合
	 */
	protected List<ApplicationInfo> appInfosList = new ArrayList<ApplicationInfo>();

	protected abstract void setViewPager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.details_view_pager_layout);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			info = (ApplicationInfo) mBundle.getSerializable("appinfomation");
		}
		// 缓存下载应用
		app.setDownLoadAppMap(AppPackageUtils.loadAllDownloadApp(this));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabClick(View v, int oldTab, int newTab) {
		mPosition = newTab;
		// Changing the pager's item makes it call onPageSelected, which moves the tab highlight
		// and the cursor.
		mViewPager.setCurrentItem(newTab);
	}

	@Override
	public void onTabChanged(int fromIndex, int toIndex) {

	}

	@Override
	public void onTabChangeFinished() {

	}

	protected void setCallBack() {

	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mTabView.setSelectedTab(position);
		setCallBack();
		doCursorAnimation(mFromTab, position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private void doCursorAnimation(int fromTab, int toTab) {
		// The cursor's x position is the tab index times the tab width, plus the centering offset.
		// With a 720-pixel screen, two titles and a 200-pixel cursor image, tabs are 360 wide and
		// the offset is 80, so moving from tab 0 to tab 1 animates from 80 to 440.
		mStartOffset = mTabWidth * fromTab + offset;
		mEndOffset = mTabWidth * toTab + offset;
		// Both values are zero before initCursor has run, because width and offset start at 0. The
		// cursor is then measured and placed under the first tab.
		if (mStartOffset == 0 && mEndOffset == 0) {
			initCursor();
			mEndOffset = offset;
		}
		animation = new TranslateAnimation(mStartOffset, mEndOffset, 0, 0);
		// fillAfter keeps the cursor at its end point; mFromTab records that tab, so the next
		// animation starts where this one stopped.
		animation.setFillAfter(true);
		animation.setDuration(200);
		mTabCursor.startAnimation(animation);
		mFromTab = toTab;
	}

	private void initCursor() {
		Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.tab_frame_select);
		int imageWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		mTabWidth = screenWidth / mTitles.length;
		// Centers the cursor within its tab; a cursor image wider than the tab gives a negative
		// offset.
		offset = (mTabWidth - imageWidth) / 2;
	}

	protected void init() {
		// setViewData reads the titles and views that the two subclass hooks provide, so it must
		// run last.
		initUi();
		setTabView();
		setViewPager();
		setViewData();
	}

	protected void initUi() {
		mTabView = (TabBar) findViewById(R.id.tab_friend);
		mTabView.setOnTabListener(this);
		mViewPager = (ViewPager) findViewById(R.id.fragment_pager);
		mViewPager.setOnPageChangeListener(this);
		mTabCursor = (ImageView) findViewById(R.id.tab_cursor);
		searchOrCollect = (ImageView) findViewById(R.id.search);
		searchOrCollect.setOnClickListener(this);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		logoOrBack = (ImageView) findViewById(R.id.logo);
		textView = (TextView) findViewById(R.id.title);
		box = (ImageView) findViewById(R.id.box);  
		box.setOnClickListener(this); 
		download = (ImageView) findViewById(R.id.download);
		download.setOnClickListener(this);
	}

	protected void setViewData() {
		mTabView.setTabView(mTitles, R.drawable.tab_frame_select);
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		setCallBack();
		doCursorAnimation(mFromTab, mPosition);
	}
}
