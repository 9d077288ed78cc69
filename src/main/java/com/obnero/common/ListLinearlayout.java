/*
 * A plain linear layout that stands in for a list view inside a scroll view by adding one child
 * view per adapter item, so every row is measured and shown. setLayoutAdapter stores the adapter
 * and builds the rows, and notifyAdapter rebuilds them from the stored adapter.
 */
package com.obnero.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obnero.R;

/**
 * 替换Listview (listview在scrollview中不执行onmeasure，导致list 的另部分无法显示)
 * */

public class ListLinearlayout extends LinearLayout {
	private static final String TAG="ListLnearlayout";
	
	LayoutInflater layoutInflater;
	// 包裹内容的线性布局
	private LinearLayout contentLayout;
	private BaseAdapter mBaseAdapter;
	

	public ListLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ListLinearlayout(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
	 * */
	
	public void initView(Context context){	
		layoutInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout and returns this view, so the lookup
		// searches the inflated children.
		contentLayout = 
				(LinearLayout) layoutInflater.inflate(R.layout.linear_content_layout, this).
				findViewById(R.id.list_content_lyaout);
		setPadding(0, 0, 0, 0);
		contentLayout.setPadding(0, 0, 0, 0);
		
	}
	
	/**
	 * 设置数据
	 * @param baseAdapter
	 * */
	public void setLayoutAdapter(BaseAdapter baseAdapter){
		Log.i(TAG, "baseAdapter===="+(baseAdapter != null ? baseAdapter.getCount() : 0));
		mBaseAdapter = baseAdapter;
		contentLayout.removeAllViews();
		if(baseAdapter == null ||  baseAdapter.getCount()<=0){
			return;
		}
		for (int i = 0; i < baseAdapter.getCount(); i++) {
			Log.i(TAG, "baseAdapter===="+i);
			// getView gets no convertView or parent, so every row is created afresh with no reuse;
			// a null or empty adapter leaves the container empty.
			contentLayout.addView(baseAdapter.getView(i, null, null));
			
		}
		
	}
	
	/**
	 * 更新列表时用
	 * */
	public void notifyAdapter(){
		if(mBaseAdapter != null){
			mBaseAdapter.notifyDataSetChanged();
			// Does nothing until setLayoutAdapter has stored an adapter; after that, all rows are
			// dropped and rebuilt from the current count.
			contentLayout.removeAllViews();
			if(mBaseAdapter.getCount() <= 0){
				return;
			}
			for (int i = 0; i < mBaseAdapter.getCount(); i++) {
				contentLayout.addView(mBaseAdapter.getView(i, null, null));
			}
		}
		
		
	}
	
	
	
	

}
