/*
 * Base adapter over a comment container whose list grows page by page. addData appends a page and
 * copies its totals, and subclasses supply the row views.
 */
package com.obnero.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnero.bean.CommentContainer;

public abstract class PagedCommentListAdapter extends BaseAdapter {
	protected Context mContext;
	protected CommentContainer container = new CommentContainer();
	/**
	 * Created on the constructing thread, so posted updates run on that thread's looper; building
	 * the adapter on the main thread lets addData be called from background threads.
	 */
	Handler handler = new Handler();

	public PagedCommentListAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * clear old adapter data
	 */
	public void clearOldAdapterData(){
		// Runs at once on the caller's thread and does not notify observers.
		container.appLists.clear();
	}
	/**
	 * @param container
	 */
	public void addData(final CommentContainer container) {
		if (container != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					PagedCommentListAdapter.this.container.appLists.addAll(container.appLists);
					PagedCommentListAdapter.this.container.totalPage=container.totalPage;
					PagedCommentListAdapter.this.container.totalItem=container.totalItem;
					notifyDataSetChanged();
				}
			});
		}
	}

	public CommentContainer getContainer() {
		return container;
	}

	@Override
	public int getCount() {
		return container.appLists.size();
	}

	@Override
	public Object getItem(int position) {
		return container.appLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
