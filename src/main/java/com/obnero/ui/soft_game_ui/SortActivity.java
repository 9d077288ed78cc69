/*
 * Shows the categories of a channel in a grid and opens the item list of a tapped category.
 * loadSortData starts a GSSortTask with this activity as the callback, and onPostExecute stores
 * the returned list in categoryList before creating SortAdapter. SortAdapter's getView reads that
 * list and tags each name view with its Category, so onItemClick can recover it. A back press
 * opens an exit confirmation dialog instead. Loading dialogs belong to a SortMainActivity parent
 * when there is one, and are dismissed through it.
 */
package com.obnero.ui.soft_game_ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.R;
import com.obnero.bean.Category;
import com.obnero.common.BaseActivity;
import com.obnero.common.MessageDialog;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.task.GSSortTask;
import com.obnero.task.TaskHoldInterface;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

/**
 * 分类全部显示界面*
 */
public class SortActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, TaskHoldInterface {
	private ImageAsyncLoader imageAsyncLoader;
	private GridView gvSort;
	private int channelType;
	private SortAdapter adapter;
	private List<Category> categoryList;
	private static final String TAG = "SortActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sort);
		// The launching intent must carry extras holding channelType; when there are no extras,
		// getExtras returns null and this line throws.
		channelType = getIntent().getExtras().getInt("channelType");
		gvSort = (GridView) this.findViewById(R.id.gvSort);
		gvSort.setOnItemClickListener(this);
		imageAsyncLoader = new ImageAsyncLoader();
		Log.i(TAG, channelType+"  channelType");
	}

	public void loadSortData(int channelType) {
		// Once a result has been stored, further calls do not start another task.
		if (categoryList == null) {
			GSSortTask task = new GSSortTask(this, channelType, this);
			task.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getView set this tag, so the holder and its Category match the category last bound to
		// the tapped cell.
		Holder holder = (Holder) view.getTag();
		// 获取当前分类
		Category category = (Category) holder.tvName.getTag();
		Intent intent = new Intent();
		intent.setClass(this, SortItemListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("category", category);
		bundle.putSerializable("channelType", channelType);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(int state, Object result) {
		dissmissDialg();
		switch (state) {
		case LOADDATA_SUCCESS:
			// A null result leaves the grid as it was and returns before the parent's dialog is
			// dismissed a second time; failures only show a toast and keep any earlier list.
			if (result != null) {
				categoryList = (List<Category>) result;
				adapter = new SortAdapter();
				gvSort.setAdapter(adapter);
			} else {
				return;
			}
			break;
		case LOADDATA_FAIL:
			Toast.makeText(this, getString(R.string.load_data_fail),
					Toast.LENGTH_LONG).show();
			break;
		case NET_EXCEPTION:
			Toast.makeText(this, getString(R.string.net_exception),
					Toast.LENGTH_LONG).show();
			break;
		}
		
		Activity act = this.getParent();
		if (act != null && act instanceof SortMainActivity) {
			SortMainActivity activity = (SortMainActivity) act;
			activity.dismissDialog();
		} 
	}

	@Override
	public void onProgressUpdate(Object... values) {

	}

	@Override
	public void onCancelled() {
		dissmissDialg();
	}

	@Override
	public void onPreExecute() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		Log.i(TAG, "event===>"+event.getRepeatCount());
		final DBDownloadDao dao = new DBDownloadDao(this);
		// The downloading list is read on every key event, before the key is checked, so the exit
		// listener below can pause those same downloads.
		final List<DownloadBean> downloadingBeans = dao.getDownloadingBeans();
		// Only the first back event counts; repeats from holding the button fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The dialog is owned by the outermost host: the grandparent if present, else the
			// parent, else this activity.
			Activity act = null;
			if(getParent() != null) {
				if(getParent().getParent() != null) {
					act = getParent().getParent();
				}else {
					act = getParent();
				}
			}
			if(act == null) {
				act = this;
			}

			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitle(R.string.exit_confirm);
			View view = this.getLayoutInflater().inflate(R.layout.dialog_msg, null);
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			dialog.setBtn1BackgroundResource(R.drawable.btn_blue_bg);
			dialog.setBtn2BackgroundResource(R.drawable.btn_blue_bg);
			// The confirm button broadcasts the exit action, then pauses the downloads captured
			// when the dialog opened; it does not dismiss the dialog itself.
			dialog.setBtn1ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 发送广播，关闭程序
					Intent intent = new Intent("action_exit_application");
					SortActivity.this.sendBroadcast(intent);
					pauseAll(downloadingBeans);
				}
			});
			dialog.setBtn2ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing unless this activity is hosted inside a SortMainActivity, which owns the
	 * loading dialog.
	 */
	private void dissmissDialg() {
		Activity act = this.getParent();
		if (act != null && act instanceof SortMainActivity) {
			SortMainActivity activity = (SortMainActivity) act;
			activity.dismissDialog();
		}
	}

	/**
	 * Reads categoryList directly, so it is created only after that list has been set from a
	 * non-null result.
	 */
	class SortAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		 
		@Override
		public int getCount() {
			return categoryList.size();
		}

		 
		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		 
		@Override
		public long getItemId(int position) {
			return position;
		}

		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled: a new row is inflated and its Holder stored as the tag only when
			// no convertView is offered.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.sort_item, null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.ivIcon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			Category category = categoryList.get(position);
			holder.tvName.setTag(category);
			final ImageView iv_icon = holder.ivIcon;
			// A non-null return is shown at once; otherwise the default icon shows until the
			// callback posts the loaded drawable onto the captured ImageView.
			Drawable cacheDrawable = imageAsyncLoader.loadDrawable(SortActivity.this, category.getCateIconUrl(),new ImageAsyncLoader.ImageLoadCallback() {
						@Override
						public void imageLoaded(final Drawable drawable) {
							if((iv_icon != null) && (drawable != null)) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										iv_icon.setImageDrawable(drawable);
									}
								});
							}
						}
			});
			
			if(cacheDrawable == null) {
				holder.ivIcon.setImageResource(R.drawable.market_appdefalut);
			}else {
				holder.ivIcon.setImageDrawable(cacheDrawable);
			}
			holder.tvName.setText(category.getCateName());
			return convertView;
		}

	}
	class Holder {
		ImageView ivIcon;
		TextView tvName;
	}

}
