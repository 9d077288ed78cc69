/*
 * Shows a list of tags, each with a name, an intro and an icon, and opens ClassifyItemsActivity
 * with the tapped tag's CRDataItems. onCreate starts the inherited load, and onPostExecute
 * forwards a successful result to mHandler, which builds a fresh MyAdapter over the list and
 * attaches it. Icons load through the inherited imageAsyncLoader and are drawn as view
 * backgrounds. The refresh callback does nothing here.
 */
package com.obnero.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.classify.ClassifyItemsActivity;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class ListTagDataActivity extends TabPageBaseActivity implements
		AdapterView.OnItemClickListener,MarketApplication.RefreshListInterface {
	private static final String TAG = "ListTagDataActivity";
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		listView = (ListView) this.findViewById(R.id.list_data_listView);

		// Starts the inherited load once; this screen has no paging.
		this.loadData();

	}
	/**
	 * Left empty: the list is rebuilt only when new data arrives.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void onPostExecute(int state, Object result) {
		super.onPostExecute(state, result);
		// Only LOADDATA_SUCCESS with a non-null result is used, and it is cast to
		// List<CRDataItems>. Any other type throws in the handler.
		if(state == LOADDATA_SUCCESS && result!=null){
			Log.e(TAG, "onPostExecute()~~~result:" + result);
			Message msg = new Message();
			msg.obj = result;
			msg.what = 18;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so the adapter is attached there. Each message
	 * replaces the whole adapter instead of appending to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 18) {
				@SuppressWarnings("unchecked")
				List<CRDataItems> items = (List<CRDataItems>) msg.obj;
				MyAdapter adapter = new MyAdapter(ListTagDataActivity.this,items);
				listView.setAdapter(adapter);
			}
		};
	};


	
	/**
	 * Returning true consumes every key, so the default handling, back included, never runs;
	 * finishing is the only effect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 任意按键都会结束当前activity
			this.finish();
		return true;
	}

	/**
	 * Views of one row, found once per inflation.
	 */
	class Holder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
		TextView intro;
	}

	
	/**
	 * Adapter over a fixed list of CRDataItems, whose item ids are their positions.
	 */
	class MyAdapter extends BaseAdapter{
		private Activity act;
		private List<CRDataItems> items;

		@SuppressWarnings("unused")
		private SharedPreferences sh;
		public MyAdapter(Activity act,List<CRDataItems> items){
			this.act = act;
			this.items = items;
			sh = act.getSharedPreferences("settingConfig",android.content.Context.MODE_PRIVATE);
		}

		@Override
		public int getCount() {
			// items must be non-null; an empty list shows no rows.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			final CRDataItems item = items.get(position);

			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(act).inflate(R.layout.ranking_tag_item,
						null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.keywords);
				holder.intro = (TextView) convertView.findViewById(R.id.intro);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
            }
			holder.name.setText(item.getName()); //设置标签名称
			holder.intro.setText(item.getIntro()); //设置标签简介
			// The click listener reads the item from this tag rather than capturing it, so a
			// recycled row opens the tag it currently shows.
			holder.layout.setTag(item);
            holder.layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CRDataItems item = (CRDataItems) v.getTag();
                    Log.d(TAG, "onClick()-name:"+item.getName());
                    Log.d(TAG, "onClick()-:url:"+item.getItemListUrl());
                    Intent mIntent = new Intent(act,ClassifyItemsActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("CRDataItems", item);
                    mIntent.putExtras(mBundle);  
                    act.startActivity(mIntent);
                }   
            });
			
            loadImage(holder.icon,item.getIconUrl());
			return convertView;
		}
		
		/**
		 * Tags the view with url first so a late load meant for an earlier row is dropped. It then
		 * draws the cached icon, or the default until the callback delivers one.
		 */
		protected void loadImage(ImageView iv,final String url){
            final ImageView ivIcon = iv;
            iv.setTag(url);
            Drawable cacheDrawable = imageAsyncLoader.loadDrawable(
            		act, url,
                    new ImageAsyncLoader.ImageLoadCallback() {
                        @Override
                        // 当异步执行结束后，这个方法被执行
                        public void imageLoaded(final Drawable drawable) {
                            if (ivIcon != null && drawable != null) {
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The icon is drawn as the background, matching the cached
                                        // and default branches below; a row bound to another tag
                                        // since then keeps that tag's icon.
                                        if (url.equals(ivIcon.getTag())) {
                                            ivIcon.setBackgroundDrawable(drawable);
                                        }
                                    }
                                });
                            }
                        }
                    });

            if (cacheDrawable == null) {
                // 没有缓存时先显示默认图标
                iv.setBackgroundDrawable(act.getResources().getDrawable(
                        R.drawable.market_appdefalut));
            } else {
                // 有缓存时直接显示缓存的图片
                iv.setBackgroundDrawable(cacheDrawable);
            }
		}
	}

}
