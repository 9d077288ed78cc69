/*
 * Shows a fixed five-row menu and opens a different screen or action for each row. getDatas pairs
 * titles[i] with icons[i] into DataBean rows, and MyAadpter binds those rows to views. A click on
 * a row's layout is dispatched by the position stored in its tag: downloads, update/uninstall, the
 * gift box, a client update check, or exiting the app. The inflater, scaleY, dialogLoading and
 * exitAppliction used here are inherited from TabPageBaseActivity.
 */
package com.obnero.ui.myzoneui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.common.CheckClientUpdate;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.ui.gift.BoxView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账号列表
 */
public class MyZoneDetailActivity extends TabPageBaseActivity{
	private static final String TAG = "MyZoneDetailActivity";
	
	/**
	 * titles and icons are parallel arrays: index i of each forms row i. Their order fixes the
	 * positions 0 to 4 that onClick switches on, so reordering one array means reordering the
	 * other and the switch cases.
	 */
	private String[] titles = {"下载管理","更新缷载","我的游戏礼包","检查更新","退出"};
	private int[] icons = {R.drawable.myzone_download,R.drawable.myzone_uninstall,
						   R.drawable.myzone_gift,R.drawable.myzone_update,
						   R.drawable.myzone_exit};
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myzonedetailactivity);
		mListView = (ListView) findViewById(R.id.mListView);
		
		mListView.setDivider(this.getResources().getDrawable(R.drawable.myzone_divider));//设置divider
		
		// The rows are built synchronously from the two arrays, so the loading dialog can be
		// dismissed right after the adapter is set.
		List<DataBean> mList = getDatas();
		mListView.setAdapter(new MyAadpter(mList, inflater));
		
		dialogLoading.dismiss();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are bound again on return, so a row pressed before leaving shows its own look.
		mListView.invalidateViews();
	}
	
	/**
	 * 准备Item数据
	 * @return
	 */
	private List<DataBean> getDatas(){
		List<DataBean>	mList = new ArrayList<MyZoneDetailActivity.DataBean>();
		// The loop runs over titles.length, so icons needs at least as many entries as titles.
		for (int i=0;i<titles.length;i++) {
			DataBean bean = new DataBean();
			bean.setPicID(icons[i]);
			bean.setText(titles[i]);
			mList.add(bean);
		}
		return mList;
	}
	
	/**
	 * 封装ListView每行Item的数据
	 *
	 */
	class DataBean{
		
		int picID;
		String text;
		
		public int getPicID() {
			return picID;
		}
		public void setPicID(int picID) {
			this.picID = picID;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}	
	}
	
	/**
	 * 我的账号适配器
	 *
	 */
	class MyAadpter extends BaseAdapter implements View.OnClickListener{
		private List<DataBean> mList;
		private LayoutInflater inflater;
		/**
		 * Starts at -1 and holds the position of the last pressed row. Only onClick reads it, in
		 * its switch.
		 */
		private int currentClick = -1;
		
		public MyAadpter(List<DataBean> mList, LayoutInflater inflater){
			super();
			this.mList = mList;
			this.inflater = inflater;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataBean bean = mList.get(position);
			ViewBean view = null;
			// Recycled rows reuse their ViewBean through the view tag, so the three findViewById
			// lookups run once per inflated row.
			if(convertView == null){
				view = new ViewBean();
				convertView = inflater.inflate(R.layout.myzonedetail_item, null);
				view.iv = (ImageView) convertView.findViewById(R.id.mImageView);
				view.tv = (TextView) convertView.findViewById(R.id.mTextView);
				view.rl = (RelativeLayout) convertView.findViewById(R.id.mLayout);
				convertView.setTag(view);
			}else{
				view = (ViewBean) convertView.getTag();
			}

			// A recycled row may carry the hidden iv or the pressed background of another
			// position, so both are reset before binding.
			view.iv.setVisibility(View.VISIBLE);
			view.rl.setBackgroundResource(0);
			view.tv.setText(bean.getText());
			view.tv.setTextSize((float)(25 * scaleY));//文字大小
			view.tv.setCompoundDrawablesWithIntrinsicBounds(bean.getPicID(), 0, 0, 0);
				
			// Only the final row hides iv. With five rows, only position 4 meets 4 >= 4.
			if(position>= mList.size()-1){
				view.iv.setVisibility(View.GONE);
			}
			view.rl.setOnClickListener(this);
			// The boxed position in the tag tells the shared onClick listener which row was
			// pressed.
			view.rl.setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View view) {//跳转不同的Activity
			Log.i(TAG, "onClick()");
			// The pressed background stays until the rows are bound again, on return to this screen.
			view.setBackgroundResource(R.drawable.myzone_item_bg_donw);
			currentClick = (Integer)view.getTag();
			
			switch (currentClick) {
			case 0://下载管理
				// Cases 0 and 1 start their screens through the parent activity. Case 2 starts
				// BoxView from this activity with the isShow extra set to true.
				MyZoneDetailActivity.this.getParent().startActivity(new Intent(MyZoneDetailActivity.this, DownloadManageActivity.class));
				break;
			case 1://更新缷载
				MyZoneDetailActivity.this.getParent().startActivity(new Intent(MyZoneDetailActivity.this, UpdateUninstallActivity.class));
				break;
			case 2://我的游戏礼包
				Intent intent = new Intent(MyZoneDetailActivity.this, BoxView.class);
				intent.putExtra("isShow", true);
				startActivity(intent);
				break;
			case 3://检查更新
				// The update check is given the parent activity as its context, along with the
				// flag true.
				CheckClientUpdate cc = new CheckClientUpdate(MyZoneDetailActivity.this.getParent(), true);
				cc.updateClient();
				break;
			case 4://退出程序
				exit();
				break;
			default:
				break;
			}
		}	
	}
	
	class ViewBean{
		ImageView iv;
		TextView tv;
		RelativeLayout rl;
	}
	
	/**
	 * Exiting delegates to the inherited exitAppliction.
	 */
	private void exit(){
		exitAppliction();
	}
}
