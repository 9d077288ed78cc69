/*
 * A LinearLayout that wraps a ListView and loads data one page at a time through a caller-supplied
 * DataLoader, appending each page to a PagedListAdapter. Scrolling to the bottom calls loadData,
 * which runs the loader on a ThreadPoolFactory thread and posts every view change back through the
 * handler. Callers set both a DataLoader and an adapter before any load happens. setAdapter resets
 * the page counter and the finished flag and restores the loading footer. The footer is removed
 * once a page comes back empty or a load fails.
 */
package com.obnero.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.util.MessageUtils;
import com.obnero.util.ThreadPoolFactory;

/**
 * 支持分页加载数据的ListView
 *
 */
public class PagedListView extends LinearLayout {

	private static final String TAG = "stone-PagedListView";
	
	private DataLoader dataLoader;
	/**
	 * ListView
	 */
	public ListView listView;
	/**
	 * Page number passed to the DataLoader on the next load. It starts at 1, setAdapter resets it,
	 * and it goes up by one after each page that loads without an exception.
	 */
	private int nextPageNo = 1;
	
	/**
	 * Becomes true once a page comes back null or with no apps, or once a load throws. While it is
	 * true, reaching the bottom no longer starts loads.
	 */
	private boolean isLast = false;
	/**
	 * True while a load runs on the pool thread. loadData returns at once while it is set, so the
	 * many onScroll calls made at the bottom start only one load at a time.
	 */
	private boolean isLoading ;
	private PagedListAdapter mAdapter;
	
	/**
	 * 正在加载下一页数据的视图
	 */
	private View loadingMoreView;
	private LayoutInflater mInflater;
	/**
	 * Bound to the Looper of the thread that constructs the view. The loader posts every view
	 * change through it instead of touching views from the pool thread.
	 */
	private Handler handler = new Handler(); 
	
	public PagedListView(Context context) {
		super(context);
		init();
	}

	public PagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		mInflater = LayoutInflater.from(getContext());
		listView = new ListView(getContext());
		listView.setCacheColorHint(R.color.alpha);
		listView.setFadingEdgeLength(0);

		loadingMoreView = mInflater.inflate(R.layout.loading_more, null);
		listView.addFooterView(loadingMoreView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			// totalItemCount includes the loading footer. For example, first 5, visible 6 and
			// total 11 give 11 >= 11, so the bottom has been reached and the next page is
			// requested.
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
                //是否已滚动到最后一项
				boolean isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                //当对最后一项进行自动加载（还有数据）
                if (!isLast && isBottom){
                	loadData();
                }
            }
		});
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public void setDivider(Drawable divider){
		listView.setDivider(divider);
	}
	
	public void setDivider(int resId){
		listView.setDivider(getContext().getResources().getDrawable(resId));
	}
	
	public void setDividerHeight(int height){
		listView.setDividerHeight(height);
	}
	
	/**
	 * 针对内部的ListView监听item的点击事件
	 * @see AdapterView#setOnItemClickListener(AdapterView.OnItemClickListener)
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		listView.setOnItemClickListener(listener);
	}
	
	/**
	 * 针对内部的ListView设置Adatper
	 * @see ListView#setAdapter(ListAdapter)
	 */
	public void setAdapter(ListAdapter adapter){
		// A new adapter starts again at the first page, with the loading footer.
		nextPageNo = 1;
		isLast = false;
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingMoreView);
		}
		listView.setAdapter(adapter);
		// The cast requires a PagedListAdapter. Any other ListAdapter throws ClassCastException
		// here, after the list already holds it.
		this.mAdapter = (PagedListAdapter)adapter;
	}
	
	/**
	 * 针对内部的ListView设置Selector
	 * @see AbsListView#setSelector(int)
	 */
	public void setSelector(int resID){
		listView.setSelector(resID);
	}
	
	/**
	 * 通过DataLoader加载下一页数据
	 */
	public void loadData(){
		if(isLoading || dataLoader == null || mAdapter == null){
			return;
		}
		
		isLoading = true;
		ThreadPoolFactory.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				AppContainer container = null;
				try {
					container = dataLoader.loadPagedData(nextPageNo);
					Log.e(TAG, "nextPageNo:"+ nextPageNo);
					isLast = container == null || container.appLists == null ||container.appLists.isEmpty() ;
					// An empty first page shows the empty-data message, drops the footer and returns
					// early, so nextPageNo stays at 1.
					if(isLast && nextPageNo == 1){
						handler.post(new Runnable(){
							public void run() {
								showLoadEmptyData();
								listView.removeFooterView(loadingMoreView);
							}
		                });
						return;
					}

					if ( !isLast) {
						//成功获取到数据
						mAdapter.addData(container);
						// A first page with data replaces any message view with the list alone.
						// Later pages only append to the adapter.
						if(nextPageNo == 1){ //进入的首页
							handler.post(new Runnable(){
		                        public void run() {
		            				//移除特殊状态视图，加载主ListView
		    						removeAllViews();
		    						addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		                        }
		                    });
						}
					}
					
					// An empty page after the first still advances the counter, then only the
					// footer is removed.
					nextPageNo++;
					
					if(isLast){ //已加载完所有数据
						handler.post(new Runnable(){
	                        public void run() {
	                        	listView.removeFooterView(loadingMoreView);
	                        }
	                    });
					}
				} catch (final Throwable ex) {
					handler.post(new Runnable(){
                        public void run() {
                        	showLoadError();
                        	listView.removeFooterView(loadingMoreView);
                        	MessageUtils.showSystemBusy(getContext(), ex);
                        }
                    });
					// Marking the list finished after a failure stops scroll-triggered retries
					// until setAdapter resets isLast.
					isLast = true;
				} finally{
					isLoading = false;
				}				
			}			
		});		
	}
	
	/**
	 * 显示加载空数据提示信息
	 */
	private void showLoadEmptyData(){
		showLoadMessage(getContext().getString(R.string.no_data));
	}
	/**
	 * 显示网络错误提示信息
	 */
	private void showLoadError(){
		showLoadMessage(getContext().getString(R.string.net_error));
	}

	/**
	 * 显示特殊提示信息
	 * @param message 特殊信息
	 */
	private void showLoadMessage(final String message){
		//暂不实现
	}
	
	public void setDataLoader(DataLoader dataLoader){
		this.dataLoader = dataLoader;
	}
	
	/**
	 * 获取内部ListAdapter保存的所有数据
	 */
	public AppContainer getContainer(){
		// Requires setAdapter to have run first, since mAdapter is null until then.
		return mAdapter.getContainer();
	}
	
	/**
	 * 数据加载器
	 */
	public interface DataLoader{
		/**
		 * Called on a pool thread. Returning null or an empty appLists ends paging. A thrown
		 * exception is reported through showLoadError and MessageUtils, and the footer is removed.
		 */
		public AppContainer loadPagedData(int pageNo);
	}
		
}
