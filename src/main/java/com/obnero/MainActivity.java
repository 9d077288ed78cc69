/*
 * Hosts the app's five screens as tabs of a TabActivity and switches them from a row of image
 * buttons in the layout. onCreate wires each button to an index, then adds one tab per screen in
 * the same order. Button i, tab tag tabsStrArray[i] and both icon arrays at i therefore refer to
 * the same screen. The activity also listens for the exit broadcast until onDestroy, opens the
 * update screen when asked, and starts a client update check.
 */
package com.obnero;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.obnero.common.CheckClientUpdate;
import com.obnero.ui.album.AlbumActivity;
import com.obnero.ui.classify.ClassifyActivity;
import com.obnero.ui.gift.GiftActivity;
import com.obnero.ui.homeui.HomeMainActivity;
import com.obnero.ui.myzoneui.MyZoneActivity;
import com.obnero.ui.myzoneui.UpdateUninstallActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabActivity implements OnClickListener {
	private static final String TAG = "MainActivity";

	private TabHost mTabHost;
	private ExitApplicationReceiver receiver;

	/**
	 * 定义所有的TAB子项栏的名字
	 */
	private final String[] tabsStrArray = { 
			"home", 
			"classify", 
			"myZone", 
			"gift", 
			"album"
	};
	
	/**
	 * Normal icons, index-aligned with tabsStrArray. onClick puts every button back to these
	 * before marking the selected one.
	 */
	private int[] menuItemsIcon = { R.drawable.home_icon,
			R.drawable.classify_icon, R.drawable.my_zone,
			R.drawable.gift_icon, R.drawable.album_icon };

	/**
	 * 点击后图片
	 */
	private int[] menuItemsPC = { R.drawable.home_icon_down,
			R.drawable.classify_icon_down, R.drawable.my_zone_down,
			R.drawable.gift_icon_down, R.drawable.album_icon_down };
	/**
	 * 底部菜单图片ID集合
	 */
	private int[] menuItemsId = { R.id.menu_home,
			R.id.menu_classify, R.id.menu_my_zone, R.id.menu_gift,
			R.id.menu_album };
	/**
	 * Filled by initImageViewGrop in menuItemsId order, so a view's list position equals the tag
	 * stored on it.
	 */
	private List<ImageView> imageGroup = new ArrayList<ImageView>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);

		// Must follow setContentView, because findViewById looks the buttons up in the inflated
		// layout. A missing id would give null and fail at setOnClickListener.
		initImageViewGrop();
		setupIntent();
		// 注册退出应用广播
		receiver = new ExitApplicationReceiver(this);
		IntentFilter filter = new IntentFilter("action_exit_application");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
		
		// A missing extra reads as false, so the update screen opens only when the starting intent
		// sets it.
		Boolean isUpgradeSoft = this.getIntent().getBooleanExtra("IS_UPGRADE_SOFT", false);
		if(isUpgradeSoft){
			Log.i(TAG, "要启动更新界面");
			Intent intent = new Intent(MainActivity.this, UpdateUninstallActivity.class);
			startActivity(intent);
		}
		
		// Runs on every creation of this activity, after the tabs are built.
		CheckClientUpdate clientUpdate = new CheckClientUpdate(MainActivity.this,false);
		clientUpdate.updateClient();
	}


	/**
	 *  初始化底部菜单图片按钮组
	 */
	private void initImageViewGrop() {
		for (int i = 0; i < menuItemsId.length; i++) {
			ImageView iv = (ImageView) findViewById(menuItemsId[i]);
			iv.setOnClickListener(this);
			// onClick casts this index back to choose the tab and the icons.
			iv.setTag(i);
			imageGroup.add(iv);
		}
	}
	
	/**
	 *  创建各tab对应的Activity并加入TabHost
	 */
	private void setupIntent() {
		mTabHost = getTabHost();
		mTabHost.setAlwaysDrawnWithCacheEnabled(true);
		
		// Each content activity receives its channel type as KEY_CHANNEL_TYPE. Tabs are added in
		// tabsStrArray order, matching the button indices.
		Intent iHomeApp = new Intent(this, HomeMainActivity.class);			
		iHomeApp.putExtra("KEY_CHANNEL_TYPE", Config.CHANNEL_TYPE.HOME);
		mTabHost.addTab(mTabHost.newTabSpec(tabsStrArray[0])
				.setIndicator(tabsStrArray[0]).setContent(iHomeApp));

		Intent iClassifyApp = new Intent(this, ClassifyActivity.class);	
		iClassifyApp.putExtra("KEY_CHANNEL_TYPE", Config.CHANNEL_TYPE.CLASSIFY);
		mTabHost.addTab(mTabHost.newTabSpec(tabsStrArray[1])
				.setIndicator(tabsStrArray[1]).setContent(iClassifyApp));

		Intent iMyZoneApp = new Intent(this, MyZoneActivity.class);	
		iMyZoneApp.putExtra("KEY_CHANNEL_TYPE", Config.CHANNEL_TYPE.MY_ZONE);
		mTabHost.addTab(mTabHost.newTabSpec(tabsStrArray[2])
				.setIndicator(tabsStrArray[2]).setContent(iMyZoneApp));

		Intent iGiftApp = new Intent(this, GiftActivity.class);	
		iGiftApp.putExtra("KEY_CHANNEL_TYPE", Config.CHANNEL_TYPE.GIFT);
		mTabHost.addTab(mTabHost.newTabSpec(tabsStrArray[3])
				.setIndicator(tabsStrArray[3]).setContent(iGiftApp));

		/** 相册界面 */
		Intent iAlbumApp = new Intent(this, AlbumActivity.class);	
		iAlbumApp.putExtra("KEY_CHANNEL_TYPE", Config.CHANNEL_TYPE.ALBUM);
		mTabHost.addTab(mTabHost.newTabSpec(tabsStrArray[4])
				.setIndicator(tabsStrArray[4]).setContent(iAlbumApp));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		// Example: tapping the menu_gift view (tag 3) selects tab "gift", resets all five icons,
		// then shows gift_icon_down on that view.
		int position = (Integer) v.getTag();
		mTabHost.setCurrentTabByTag(tabsStrArray[position]);
		// Everything is reset first so that only one button shows its pressed image.
		for (int i = 0; i < imageGroup.size(); i++) {
			imageGroup.get(i).setImageResource(menuItemsIcon[i]);
		}
		imageGroup.get(position).setImageResource(menuItemsPC[position]);
	}

}
