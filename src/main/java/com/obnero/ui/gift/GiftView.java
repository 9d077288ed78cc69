/*
 * Shows a list of gifts, first from a cached copy and then from a fresh load started by the base
 * class. A successful load reaches onPostExecute, which hands the result to a Handler. The Handler
 * reverses the list, shows it and writes it back to the cache under tabType plus "2", the key
 * onCreate reads. Tapping a row or its button opens GiftViewDetailView with that gift.
 */
package com.obnero.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.bean.GiftBeans;
import com.obnero.common.WebImageView;
import com.obnero.ui.TabPageBaseActivity;
import com.obnero.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class GiftView extends TabPageBaseActivity {
	
	private static final String tag="GiftView";
	private ListView mListView;
	private GiftViewAdapter adapter;

	/**
	 * Row holder cached in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class BeanView
	{
		ImageButton btnNext;
		WebImageView ivIcon;
		RelativeLayout rLayout;
		ProgressBar pBar;
		TextView tvName,tvGameName,progressShow;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		mListView=(ListView)findViewById(R.id.mListview);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_line));
		mListView.setDividerHeight(1);

		// The cache key pairs this page's tab type with "2", so each tab that reuses this class
		// keeps its own cached list.
		List<GiftBeans> oldDatas=io.readListGiftBeans(tabType+"2");
		
		if(oldDatas!=null && oldDatas.size()>0)
		{
			// Showing cached data removes the loading dialog so the page isn't blocked while fresh
			// data loads.
			if(dialogLoading!=null && dialogLoading.isShowing())dialogLoading.dismiss();
			setViewsData(oldDatas);
		}
		
		// Runs even when cached data was shown; the fresh result replaces the cached list.
		loadData();
	}
	
	private void setViewsData(List<GiftBeans> gifts)
	{	
		// Reuses the existing adapter by swapping its list; setting it on the ListView again makes
		// the list redraw with the new rows.
		if(adapter ==null){
			adapter=new GiftViewAdapter(gifts,inflater,this);
			mListView.setAdapter(adapter);
		}else{
			adapter.mList=gifts;
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * Acts as the click listener for every row. Both the button and the row carry the gift as
	 * their tag.
	 */
	class GiftViewAdapter extends BaseAdapter implements OnClickListener
	{
		public List<GiftBeans> mList;
		private LayoutInflater mLayoutInflater;
		private Activity act;
		
		public GiftViewAdapter(List<GiftBeans> mList,LayoutInflater mLayoutInflater,Activity act) {
			super();
			this.mList=mList;
			this.mLayoutInflater = mLayoutInflater;
			this.act = act;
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
			BeanView view;
			GiftBeans bean=mList.get(position);	
			if(convertView==null){
				view=new BeanView();
				convertView=mLayoutInflater.inflate(R.layout.gift_gift_listview_item, null);
				view.btnNext=(ImageButton)convertView.findViewById(R.id.btnNext);
				view.ivIcon=(WebImageView)convertView.findViewById(R.id.ivIcon);
				view.rLayout=(RelativeLayout)convertView.findViewById(R.id.rLayout);
				view.pBar=(ProgressBar)convertView.findViewById(R.id.pBar);
				view.tvGameName=(TextView)convertView.findViewById(R.id.tvGameName);
				view.tvName=(TextView)convertView.findViewById(R.id.tvName);
				view.progressShow=(TextView)convertView.findViewById(R.id.progressShow);
				convertView.setTag(view);
			}
			else view=(BeanView)convertView.getTag();
					
			view.btnNext.setTag(bean);
			view.btnNext.setOnClickListener(this);
			view.rLayout.setTag(bean);
			view.rLayout.setOnClickListener(this);
			setIcon(view.ivIcon,bean.getPicUrl(),act);
			view.tvGameName.setText(bean.getGamename());
			view.tvName.setText(bean.getName());
			String progress=bean.getIntro();
			// A numeric intro is the share of codes left; a non-numeric intro leaves the bar as the
			// recycled view had it.
			if(StringUtils.isNumeric(progress)){
				// For example, an intro of "40" sets the bar to 40 and the label to "40%".
				view.pBar.setProgress(Integer.valueOf(progress));
				view.progressShow.setText(progress+"%");
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The gift comes from the clicked view's tag, set in getView.
			GiftBeans bean=(GiftBeans)v.getTag();
			String url=bean.getPathUrl();
			Bundle mBundle=new Bundle();
			// The detail page receives the gift's path URL and the serialized gift itself.
			mBundle.putString("giftDetailViewUrl", url);
			mBundle.putSerializable("bean", bean);
			Intent mIntent=new Intent(act,GiftViewDetailView.class);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		}
	}
	
	/**
	 * Created as a field with no Looper, so it handles messages on the thread that built the
	 * activity.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==17){
				List<GiftBeans> temp = (List<GiftBeans>)msg.obj;
				
				// Reverses in place, so the list is shown and cached in reversed order; for
				// example, [A, B, C] becomes [C, B, A].
				Collections.reverse(temp);
				setViewsData(temp);
				
				io.writeListGiftBeans(temp, tabType+"2");
			}
		}
	};
	
	@Override
	public void onPostExecute(int state,Object result)
	{
		super.onPostExecute(state, result);
		// Only a successful load with a result is posted; any other state leaves the current list
		// as it is.
		if(state==LOADDATA_SUCCESS && result!=null)
		{
			dialogLoading.dismiss();
			Log.v(tag, "加载成功!"+result);
			Message msg=new Message();
			// 17 is the code handleMessage checks before casting obj to a list of gifts.
			msg.what=17;
			msg.obj=result;
			mHandler.sendMessage(msg);
		}
	}
}
