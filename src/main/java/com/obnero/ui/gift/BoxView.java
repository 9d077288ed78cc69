/*
 * Lists the gifts the user has collected, read one by one through ObjectIO under the keys "1" to
 * "num", where "num" comes from the shared preferences sh. Only entries whose isShow is "yes" are
 * listed, and an empty result shows the tips text instead of the list. Tapping a row opens an
 * inline menu. Detail shows the gift's code in a dialog that can copy it to the clipboard. Delete
 * marks the entry hidden, closes the gap in the key range and reloads the list. The list is
 * rebuilt from storage on every resume after the first.
 */
package com.obnero.ui.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.GiftBeans;
import com.obnero.common.TabBaseActivity;
import com.obnero.common.WebImageView;
import com.obnero.ui.TabPageBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BoxView extends TabPageBaseActivity {
	private static final String tag="BoxView";
	private ListView mListView;
	private View back;
	private TextView tips;
	/**
	 * Row holder kept in each row view's tag, so recycled rows skip the findViewById lookups.
	 */
	public class BeanView
	{
		LinearLayout boss;
		ImageButton btnNext;
		WebImageView ivIcon;
		RelativeLayout menu,rLayout;
		LinearLayout detailMenu,deleteMenu;
		ProgressBar pBar;
		TextView tvName,tvGameName,tv,progressShow;
	}

	/**
	 * first stays true until the first onResume, and isShow comes from the launching intent.
	 */
	private boolean first,isShow;
	private BoxViewAdapter adapter;

		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_box);
		Log.v(tag,"onCreate()");
		Intent intent=getIntent();
		isShow=intent.getBooleanExtra("isShow", false);
		// With isShow set, the back control is shown and onKeyDown closes the activity on any key.
		if(isShow){
			back=findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tvBack=(TextView)back.findViewById(R.id.textView1);
			// scaleY comes from the base class and scales the text size to the screen.
			tvBack.setTextSize((float)(25*scaleY));
		}
		first=true;
		tips=(TextView)findViewById(R.id.textview);
		tips.setTextSize((float)(30*TabBaseActivity.scaleY));
		mListView=(ListView)findViewById(R.id.mListview);
		setViewDatas();
	}

		/**
		 * Builds a new adapter on every call, so any open row menu is closed after a reload.
		 */
		private void setViewDatas() {
			List<GiftBeans> mList= loadXmlData();
			
			// An empty list and a null list both fall to the tips branch.
			if(mList!=null && mList.size()>0)
			{
				Log.e(tag, "1:listview:"+mList);
				tips.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mListView.findFocus();
				mListView.setClickable(true);
				
				mListView.setDivider(getResources().getDrawable(R.drawable.listview_line));
				mListView.setDividerHeight(1);
				
				adapter=new BoxViewAdapter(mList,inflater,BoxView.this);
				mListView.setAdapter(adapter);				
				Log.e(tag, "mList:"+mList+",mListView:"+mListView);
			}else{
				tips.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			Log.v(tag,"onResume()"+first);
			// onCreate has just loaded the list, so the first resume skips a second load; later
			// resumes pick up changes made elsewhere.
			if(first){
				first=false;
			}else{
				setViewDatas();
			}
		}

		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Without isShow, keys get the base class's handling.
	    	if(!isShow) return super.onKeyDown(keyCode, event);
	    	finish();
	    	return true;
	    }
	
		/**
		 * A stored num of 0 yields an empty list. Keys that read back null, or whose isShow is not
		 * "yes", are skipped. For example, with num 3 and key "2" marked "no", the list holds the
		 * entries from "1" and "3".
		 */
		private List<GiftBeans> loadXmlData() {
			List<GiftBeans> gifts = new ArrayList<GiftBeans>();
			int num=sh.getInt("num", 0);
			if(num!=0){
				ObjectIO io=new ObjectIO();
				Log.v(tag,"num:"+num+",first"+first);
				for(int i=1;i<=num;i++){
					GiftBeans item=new GiftBeans();
					item=io.readObject(""+i);
					if(item!=null && item.getIsShow().equals("yes"))
					{
						gifts.add(item);	
					}
				}
			}
			return gifts;
		}

	/**
	 * pos is the row whose menu is open, or -1 when none is. isFirst is true when no menu is open.
	 */
	class BoxViewAdapter extends BaseAdapter
	{
			private List<GiftBeans> mList;
			private LayoutInflater mLayoutInflater;
			private Activity act;
			private int pos;
			private boolean isFirst;
			
			public BoxViewAdapter(List<GiftBeans> mList,LayoutInflater mLayoutInflater,Activity act) {
				super();
				this.mList=mList;
				this.mLayoutInflater = mLayoutInflater;
				this.act = act;
				pos=-1;
				isFirst=true;
				Log.e(tag,"mList:"+mList);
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				BeanView view;
				final GiftBeans bean=mList.get(position);	
				if(convertView==null){
					view=new BeanView();
					convertView=mLayoutInflater.inflate(R.layout.gift_gift_listview_item, null);
					view.boss=(LinearLayout)convertView.findViewById(R.id.bossLLayout);
					view.btnNext=(ImageButton)convertView.findViewById(R.id.btnNext);
					view.ivIcon=(WebImageView)convertView.findViewById(R.id.ivIcon);
					view.rLayout=(RelativeLayout)convertView.findViewById(R.id.rLayout);
					view.pBar=(ProgressBar)convertView.findViewById(R.id.pBar);
					view.tvGameName=(TextView)convertView.findViewById(R.id.tvGameName);
					view.tvName=(TextView)convertView.findViewById(R.id.tvName);
					view.progressShow=(TextView)convertView.findViewById(R.id.progressShow);
					view.tv=(TextView)convertView.findViewById(R.id.text);
					view.menu=(RelativeLayout)convertView.findViewById(R.id.menu);
					view.deleteMenu=(LinearLayout)convertView.findViewById(R.id.layoutDelete);
					view.detailMenu=(LinearLayout)convertView.findViewById(R.id.layoutDetail);
					convertView.setTag(view);
				}
				else view=(BeanView)convertView.getTag();
						
				// Hidden first because a recycled view may still show the menu of the row it last
				// held.
				view.menu.setVisibility(View.GONE);
				view.btnNext.setTag(bean);
				// The row's position is stored as its tag so the click handler knows which row was
				// tapped.
				view.rLayout.setTag(position);
				Log.i(tag,bean.getGamename()+",bean.getPicUrl():"+bean.getPicUrl());
				if(bean.getPicUrl()!=null)
					setIcon(view.ivIcon,bean.getPicUrl(),act);
				
				view.tvGameName.setText(bean.getGamename());
				view.tvName.setText(bean.getName());
				view.pBar.setVisibility(View.GONE);
				view.progressShow.setVisibility(View.GONE);
				view.tv.setVisibility(View.GONE);
				
				view.rLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles by state, not by row. A first tap on row 2 sets pos to 2; the
						// next tap on any row, say row 5, resets pos to -1 and closes the menu.
						if(isFirst){
							isFirst=false;
							pos=(Integer)v.getTag();
							Log.e(tag, "isFirst"+isFirst);
						}else{
							pos=-1;
							isFirst=true;
						}
						// Redraws every row so that only the row at pos shows its menu.
						adapter.notifyDataSetChanged();
					}
				});
				
				if(position==pos){
					view.menu.setVisibility(View.VISIBLE);
					view.detailMenu.setTag(bean);
					view.detailMenu.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							goToDetail(v);
						}
					});
					
					view.deleteMenu.setTag(position);
					view.deleteMenu.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index comes from the tag set at bind time, which matches mList
							// until setViewDatas replaces the adapter.
							int index=(Integer)v.getTag();
							Log.e(tag, "b:"+index);
							GiftBeans gb=mList.get(index);
							gb.setIsShow("no");
							ObjectIO mObjectIO=new ObjectIO();
							// The hidden flag is saved under the gift's own key before that key
							// can be reused by the move below.
							mObjectIO.writeObject(gb, gb.getKey());
							mList.remove(index);
							String numStr="num";
							// The stored "num" drops by one per delete, so the newest gift (key num)
							// moves into the deleted gift's key and the keys stay 1..num.
							int num=sh.getInt(numStr, 0);						
							GiftBeans last=mObjectIO.readObject(""+num);
							// Example: with num 3, deleting key "1" rewrites the entry at "3" with
							// key "1" under "1", and num becomes 2, so "3" is no longer read. If
							// the deleted key is num itself, nothing moves.
							if(last!=null && !gb.getKey().equals(""+num)){last.setKey(gb.getKey()); mObjectIO.writeObject(last, gb.getKey());}
							Log.e(tag, "2num:"+num);
							num--;
							// Clamps so a delete never stores a negative count.
							num=num<=0?0:num;
							// commit writes synchronously, so the reload below reads the new
							// count.
							sh.edit().putInt(numStr, num).commit();
							pos=-1;
							isFirst=true;
							// The reload reads storage again and builds a fresh adapter, which
							// replaces this one.
							setViewDatas();
						}
					});
				}
				
				return convertView;
			}
			
			/**
			 * Shows the gift's code as the dialog's only item, and the negative button copies that
			 * code to the clipboard.
			 */
			private void goToDetail(View v) {
				final ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				GiftBeans item=(GiftBeans)v.getTag();
				final String code=item.getWinCode();
				AlertDialog.Builder mAlertDialog;
				// The dialog is built on the parent activity when this activity has one; otherwise
				// it uses the activity given to the adapter.
				if(getParent()!=null){
					mAlertDialog=new AlertDialog.Builder(getParent());
				}
				else{
					mAlertDialog=new AlertDialog.Builder(act);
				}
						mAlertDialog
						.setTitle("礼包内容")
						.setItems(new String[] {code}, null)
						.setNegativeButton("点击复制", new DialogInterface.OnClickListener() {// 添加按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {// 响应事件
								cmb.setText(code);
							}
						}).show();
			}
		}

}
