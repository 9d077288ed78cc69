/*
 * Builds an album screen with three ViewPager pages, each a ListAlbumDataActivity whose second int
 * value (-2, 16 or 17) matches an album tab type that TabPageBaseActivity.loadData sends to
 * AlbumTask. At the same time, a background thread runs DownJson with mHandler. When mHandler
 * receives message 17, it fills a Gallery with the downloaded ADBean list and opens
 * ClassifyItemsActivity for a clicked item. The handler is created on the UI thread during
 * construction, so the gallery is updated there, not on the download thread.
 */
package com.obnero.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.obnero.R;
import com.obnero.ViewCallBack;
import com.obnero.adapter.GalleryImageAdapter;
import com.obnero.bean.ADBean;
import com.obnero.bean.CRDataItems;
import com.obnero.common.DownJson;
import com.obnero.ui.BaseViewPagerActivity;
import com.obnero.ui.classify.ClassifyItemsActivity;

import java.util.List;

public class AlbumActivity extends BaseViewPagerActivity {

	private LinearLayout fourLayout;
	private Gallery mGallery;
	private GalleryImageAdapter mGalleryImageAdapter;
	private static final String url = "http://c.app-store.example/index.php?act=tags_top";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化布局
		init();
		findViewAndSetListener();
		
		// fourLayout must be looked up before this line.
		fourLayout.setVisibility(View.VISIBLE);
		// 下载并解析json数据，并设置到gallery
		new Thread(new Runnable() {

			@Override
			public void run() {
				new DownJson(mHandler, url, AlbumActivity.this);
			}
		}).start();

		// 更新下载通知和盒子更新数
		mUpdateNums.updateBoxAndDownloadNum();
	}

	private void findViewAndSetListener() {
		fourLayout = (LinearLayout) findViewById(R.id.fourLayout);
		mGallery = (Gallery) findViewById(R.id.mGallery);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}

	@Override
	protected void onDestroy() {
		ViewCallBack.getInstance().removeHomeCallBack();
		super.onDestroy();
	}

	@Override
	protected void setCallBack() {
		// The page index is offset by 20, so page 1 reports 21.
		ViewCallBack.getInstance().homeCallBack(mPosition + 20);
	}

	@Override
	protected void setTabView() {
		mTitles = this.getResources().getStringArray(R.array.album_tab_items);
	}

	@Override
	protected void setViewPager() {
		// 设置viewpager的view
		mViews.add(activityToView("recParams", ListAlbumDataActivity.class,
				new int[] { -1, -2 }));
		mViews.add(activityToView("choiceness", ListAlbumDataActivity.class,
				new int[] { -1, 16 }));
		mViews.add(activityToView("developers", ListAlbumDataActivity.class,
				new int[] { -1, 17 }));

	}

	/**
	 * Only message 17 is handled, and msg.obj must be a List<ADBean>.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				@SuppressWarnings("unchecked")
				final List<ADBean> mList = (List<ADBean>) msg.obj;
				Log.e("BaseViewPagerActivity", "mList:" + mList);
				// 为gallery设置adapter
				mGalleryImageAdapter = new GalleryImageAdapter(
						AlbumActivity.this, mList);
				mGallery.setBackgroundColor(getResources().getColor(R.color.color_33333333));
				mGallery.findFocus();
				mGallery.setAdapter(mGalleryImageAdapter);
				// 设置并自动处于中间
				mGallery.setSelection(20000, true);
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e("BaseViewPagerActivity", "position:" + position + ",id" + id);
						CRDataItems dataItem = new CRDataItems();
						// Gallery positions run past the list size, so the modulo wraps them; with
						// 5 items, position 20003 gives index 3.
						ADBean adBean = mList.get(position % mList.size());
						dataItem.setItemListUrl(adBean.getUrl());
						dataItem.setName(adBean.getName());

						Intent mIntent = new Intent(AlbumActivity.this, ClassifyItemsActivity.class);
						// The target activity is started in a new task.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("CRDataItems", dataItem);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});
			}

		}

	};
}
