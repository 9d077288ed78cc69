/*
 * Base screen that pairs a TabBar with a ViewPager and an animated cursor image under the tabs,
 * plus title-bar buttons for search, box and download. init() runs the setup in order: it finds
 * the views, has the subclass fill mTitles and mViews through setTabView and setViewPager, then
 * binds them and animates the cursor. After that, tab clicks move the pager, and page selections
 * update the tab bar and slide the cursor from mFromTab, which always holds the last tab the
 * cursor reached. The download and box icons get count badges, redrawn on the application's
 * refresh callback, the mUpdateNum callback and preference changes.
 */
package com.obnero.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.TabBar;
import com.obnero.adapter.ViewPagerAdapter;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.TabBaseActivity;
import com.obnero.common.UpdateBoxAndDownloadDatas;
import com.obnero.ui.gift.BoxView;
import com.obnero.ui.myzoneui.DownloadManageActivity;
import com.obnero.ui.searchui.SearchMainActivity;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPagerActivity extends TabBaseActivity implements
		OnTabListener, ViewPager.OnPageChangeListener, MarketApplication.RefreshListInterface {
	protected final String TAG = "BaseViewPagerActivity";

	protected Animation animation = null;

	protected ImageView box;

	// ===============布局控件==================
	protected ImageView download;

	/**
	 * Pixel x position where the cursor animation ends, computed as mTabWidth * tab + offset.
	 */
	protected int mEndOffset = 0;

	/**
	 * Tab the cursor last moved to; the next animation starts from here.
	 */
	protected int mFromTab = 0;

	/**
	 * Current page index; it starts at 1, so the first setViewData call animates from tab 0 toward
	 * tab 1.
	 */
	protected int mPosition = 1;

	protected ImageView mTabCursor;
	protected TabBar mTabView;
	protected ViewPager mViewPager;

	// ================================
	protected static final int MSG_WHAT = 89;
	protected int mStartOffset = 0;
	protected LinearLayout include;
	protected RelativeLayout title_bar;
	protected ImageView logoOrBack;
	protected ImageView showImageView;
	protected LinearLayout buttonsLayout;

	/**
	 * 每个头标的宽度
	 */
	private int mTabWidth = 0;
	/**
	 * Placeholder single title for subclasses to replace in setTabView; its length fixes the width
	 * of each tab.
	 */
	protected String[] mTitles = new String[] { "????" };
	/**
	 * Page views handed to ViewPagerAdapter in setViewData; subclasses fill it in setViewPager.
	 */
	protected ArrayList<View> mViews = new ArrayList<View>();
	protected ImageView search;

	/**
	 * 红线偏移量，用于对其头标红色偏移
	 */
	private int offset = 0;
	protected TextView textView;

	public BaseViewPagerActivity() {

	}

	protected List<ApplicationInfo> appInfosList = new ArrayList<ApplicationInfo>();

	/**
	 * Assigned to mUpdateNums in onCreate so that update notifications redraw both badges.
	 */
	protected UpdateBoxAndDownloadDatas mUpdateNum = new UpdateBoxAndDownloadDatas() {
		@Override
		public void updateBoxAndDownloadNum() {

			Log.i(TAG, "updateBoxAndDownloadNum()");

			showDownAndBoxNum();
		}
	};

	protected abstract void setTabView();

	protected abstract void setViewPager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.view_pager_layout);

		mUpdateNums = mUpdateNum;
		// Paired with the unregister call in onDestroy, so the application stops calling refresh()
		// on this activity once it is destroyed.
		app.registerRefreshListInterface(this);
	}

	// DownloadService.refreshUI calls this after each add, pause, cancel and end of a download.
	public void refresh() {
		showDownAndBoxNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unRegisterRefreshListInterface(this);
	}

	protected void makeButtonGone() {
		box.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		download.setVisibility(View.GONE);
		// the words over the icons go with them
		findViewById(R.id.box_word).setVisibility(View.GONE);
		findViewById(R.id.search_word).setVisibility(View.GONE);
		findViewById(R.id.download_word).setVisibility(View.GONE);
	}

	/**
	 * 光标位置
	 */
	private void doCursorAnimation(int fromTab, int toTab) {
		mStartOffset = mTabWidth * fromTab + offset;
		mEndOffset = mTabWidth * toTab + offset;
		// Before initCursor has run, mTabWidth and offset are 0, so the first call always lands
		// here; it computes them and ends the cursor at offset, the centred position of the first
		// tab.
		if ((mStartOffset == 0) && (mEndOffset == 0)) {
			initCursor();
			this.mEndOffset = this.offset;
		}
		this.animation = new TranslateAnimation(mStartOffset, mEndOffset, 0,
				0);
		// Without fillAfter the cursor would snap back to its start when the 200 ms slide
		// finishes.
		this.animation.setFillAfter(true);
		this.animation.setDuration(200L);
		this.mTabCursor.startAnimation(this.animation);
		this.mFromTab = toTab;
	}

	/**
	 * 初始化头标红线，计算偏移量。
	 */
	private void initCursor() {
		int cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_frame_select).getWidth();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// A null or empty mTitles leaves mTabWidth unchanged, which avoids dividing by zero.
		if ((this.mTitles != null) && (this.mTitles.length > 0))
			this.mTabWidth = (displayMetrics.widthPixels / this.mTitles.length);
		// Centres the cursor inside a tab. Example: a 1080 px wide screen with 3 titles gives a
		// tab width of 360; a 120 px cursor gives offset (360 - 120) / 2 = 120, so tab 2 starts at
		// 2 * 360 + 120 = 840.
		this.offset = (-cursorWidth + this.mTabWidth) / 2;
	}

	/**
	 * The order matters: the views must exist before the subclass hooks use them, and mTitles and
	 * mViews must be filled before setViewData binds them.
	 */
	protected void init() {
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
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);

		box = (ImageView) findViewById(R.id.box);
		box.setOnClickListener(this);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		include = (LinearLayout) findViewById(R.id.tab_top);
		logoOrBack = (ImageView) findViewById(R.id.logo);
		showImageView = (ImageView) findViewById(R.id.show_image);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);

		download = (ImageView) findViewById(R.id.download);
		download.setOnClickListener(this);

		textView = (TextView) findViewById(R.id.title);
		textView.setTextSize(25);
		// Paints the title text with a black-to-gray gradient over the view's current width and
		// height, repeating beyond them.
		Shader mShader = new LinearGradient(0, 0, textView.getWidth(),
				textView.getHeight(), Color.BLACK, Color.GRAY,
				Shader.TileMode.REPEAT);
		textView.getPaint().setShader(mShader);
	}

	protected void setViewData() {
		mTabView.setTabView(mTitles, R.drawable.tab_frame_select);
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		setCallBack();
		doCursorAnimation(this.mFromTab, this.mPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			startActivity(new Intent(this, SearchMainActivity.class));
			break;
		case R.id.box:
			Intent intent = new Intent(this, BoxView.class);
			intent.putExtra("isShow", true);
			startActivity(intent);
			// 跳转到盒子
			break;
		case R.id.download:
			// Started through the parent activity when there is one.
			(getParent() != null ? getParent() : this).startActivity(
					new Intent(this, DownloadManageActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabClick(View v, int fromIndex, int toIndex) {

		// setCurrentItem makes the pager call onPageSelected when the page changes, and the cursor
		// moves there.
		this.mPosition = toIndex;
		this.mViewPager.setCurrentItem(toIndex);
		Log.d(TAG, "onTabClick():toIndex" + toIndex);
	}

	@Override
	public void onTabChangeFinished() {

	}

	@Override
	public void onTabChanged(int fromIndex, int toIndex) {

	}

	// =============ViewPager Callbacl=====================
	protected void setCallBack() {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar and cursor in step with swipes as well as with tab clicks.
		this.mPosition = position;
		this.mTabView.setSelectedTab(position);
		setCallBack();
		Log.d(TAG, "onPageSelected()~~mFromTab：" + mFromTab + " -onPageSelected- "
				+ position);
		doCursorAnimation(mFromTab, position);
	}

	protected void showDownAndBoxNum() {
		// Posted to the UI thread, so refresh and the other callbacks may call this from any
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Returns early if initUi has not yet found the icons, for example when a callback
				// arrives before init.
				if ((box == null) || (download == null)) {
					return;
				}


				// The badge counts both suspended and active downloads. Example: 2 paused plus 1
				// downloading gives "3".
				int downNum = AppPackageUtils.loadSuspendMap(
						BaseViewPagerActivity.this).size()
						+ AppPackageUtils
								.loadDownloadingMap(BaseViewPagerActivity.this)
								.size();
				String downLoadNum = "" + downNum;
				// The box count is the int stored under "num", or 0 when nothing is stored.
				String boxNum = "" + sh.getInt("num", 0);

				// A zero count puts back the plain icon, clearing an earlier badge.
				if (downLoadNum.length() == 0 || downLoadNum.equals("0")) {
					download.setImageResource(R.drawable.title_download);
				} else {
					makeViewIconWithNum(R.drawable.title_download, downLoadNum,
							download);
				}

				if (boxNum.length() == 0 || boxNum.equals("0")) {
					box.setImageResource(R.drawable.box);
				} else {
					makeViewIconWithNum(R.drawable.box, boxNum, box);
				}
			}
		});

	}

	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// A preference change can alter the stored box count, so both badges are redrawn.
		showDownAndBoxNum();
	}

	private void makeViewIconWithNum(int iconId, String numStr,
			final ImageView view) {

		Drawable bitmapDrawable = getResources().getDrawable(iconId);
		// The cast requires the icon resource to decode as a BitmapDrawable; any other drawable
		// type throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) bitmapDrawable;
		Bitmap bitmapIcon = bd.getBitmap();

		Bitmap bp = generatorCountIcon(bitmapIcon, numStr);

		view.setImageBitmap(bp);

	}

}
