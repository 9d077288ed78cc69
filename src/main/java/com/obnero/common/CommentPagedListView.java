/*
 * A LinearLayout wrapping a ListView that loads comments page by page as the user scrolls to the
 * end. loadData asks the caller's DataLoader for page nextPageNo on a pool thread and appends the
 * result to the PagedCommentListAdapter. UI changes are posted back through a Handler created on
 * the constructing thread. Both setAdapter and setDataLoader must be called before any loading
 * happens. isLoading stops overlapping requests, and isLast stops further ones once a page is
 * empty or a load fails, at which point the "loading more" footer is removed.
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
import com.obnero.bean.CommentContainer;
import com.obnero.util.MessageUtils;
import com.obnero.util.ThreadPoolFactory;

public class CommentPagedListView extends LinearLayout {

	private LayoutInflater mInflater;

	private ListView listView;

	/**
	 * Kept as the paged type so loaded pages can be appended, and assigned only through
	 * setAdapter.
	 */
	private PagedCommentListAdapter mAdapter;

	private DataLoader dataLoader;

	/**
	 * One-based number of the page to request next, advanced after each load that does not end in
	 * the empty-first-page case or an error.
	 */
	private int nextPageNo = 1;

	/**
	 * True while a request is running on the pool, and cleared in finally.
	 */
	private boolean isLoading;

	// 是否已触底,不再请求数据
	private boolean isLast = false;

	private View loadingMoreView;

	/**
	 * Bound to the looper of the thread that builds the view, so posts from the worker run there.
	 */
	private Handler handler = new Handler();

	public CommentPagedListView(Context context) {
		super(context);
		init();
	}

	public CommentPagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		listView = new ListView(getContext());
		listView.setCacheColorHint(R.color.alpha);
		listView.setFadingEdgeLength(0);

		loadingMoreView = mInflater.inflate(R.layout.loading_more, null);
		// The footer is added in init, before any setAdapter call, and counts toward
		// totalItemCount.
		listView.addFooterView(loadingMoreView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible position reaches the total: with 10 rows plus the
				// footer, total is 11, and first 6 plus visible 5 gives 11, so it loads; repeat
				// calls are absorbed by the isLoading guard.
				if (!isLast && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadData();
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public void setDivider(Drawable divider) {
		listView.setDivider(divider);
	}

	public void setDivider(int resId) {
		listView.setDivider(getContext().getResources().getDrawable(resId));
	}

	public void setDividerHeight(int height) {
		listView.setDividerHeight(height);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
		// Throws ClassCastException unless the adapter is a PagedCommentListAdapter.
		mAdapter = (PagedCommentListAdapter) adapter;
	}

	public void setSelector(int resID) {
		listView.setSelector(resID);
	}

	/**
	 * Returns silently while a load runs or while the loader or adapter is missing.
	 */
	public void loadData() {
		// 正在加载数据,直接返回,不再重新请求数据
		if (isLoading) {
			return;
		}

		if (dataLoader == null) {
			return;
		}

		if (mAdapter == null) {
			return;
		}

		// Set on the calling thread before the task is submitted, so the next scroll callback
		// already sees it.
		isLoading = true;
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 下载数据
					CommentContainer container = dataLoader.loadPagedData(nextPageNo);

					// A null container, a null list and an empty list all mean there is no more
					// data.
					isLast = container == null || container.appLists == null || container.appLists.isEmpty();

					// 首次加载，没有数据
					if (isLast && nextPageNo == 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showLoadEmptyData();
							}
						});
						return;
					}

					// 还多页数据，处理数据
					if (!isLast) {
						mAdapter.addData(container);

						// 首次加载完成后，addView（view）
						if (nextPageNo == 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Re-adds listView as the only child, on the handler's thread,
									// once the first page has arrived.
									removeAllViews();
									addView(listView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								}
							});
						}
					}

					// 下次加载数据时请求下一页
					nextPageNo++;

					// 没有更多数据时,隐藏“更多数据”view
					if (isLast) {
						// For example, if pages 1 and 2 are full and page 3 is empty, nextPageNo
						// becomes 4 and the footer is removed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listView.removeFooterView(loadingMoreView);
							}
						});
					}
				} catch (final Throwable e) {
					// Any failure shows the error, drops the footer and marks the list as last, so
					// scrolling will not retry and nextPageNo stays unchanged.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showLoadError();
							listView.removeFooterView(loadingMoreView);
							MessageUtils.showSystemBusy(getContext(), e);
						}
					});
					Log.e("stone-CommentPagedListView", "PageListView", e);
					isLast = true;
				} finally {
					// Also runs after the early return above, so isLoading is always cleared.
					isLoading = false;
				}
			}
		});
	}

	private void showLoadEmptyData() {
		showLoadMessage(getContext().getString(R.string.no_data));
	}

	private void showLoadError() {
		showLoadMessage(getContext().getString(R.string.net_error));
	}

	private void showLoadMessage(String msg) {
	}

	public void setDataLoader(DataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public CommentContainer getContainer() {
		return mAdapter.getContainer();
	}

	public interface DataLoader {
		/**
		 * Called off the UI thread with a one-based page number, and a null or empty appLists
		 * marks the end of the data.
		 */
		public CommentContainer loadPagedData(int pageNo);
	}

}
