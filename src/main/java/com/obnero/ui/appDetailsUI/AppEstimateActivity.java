/*
 * Shows the comment list for one app inside a tab page and lets the user post a new comment.
 * Loading starts with loadData in onCreate. Its result comes back through onPostExecute, which
 * posts it to mHandler, and handleMessage then puts in the container cc and a fresh adapter bound
 * to its list. onClick appends the typed comment to that same list so it shows at once, and sends
 * the text to the server on a worker thread.
 */
package com.obnero.ui.appDetailsUI;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnero.MarketApplication;
import com.obnero.InterfaceFactory;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.Comment;
import com.obnero.bean.CommentContainer;
import com.obnero.task.TaskHoldInterface;
import com.obnero.ui.TabPageBaseActivity;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 
 * 评论列表界面
 * 
 * */
public class AppEstimateActivity extends TabPageBaseActivity implements
		TaskHoldInterface, View.OnClickListener, MarketApplication.RefreshListInterface,
		Observer, RatingBar.OnRatingBarChangeListener {
	private static final String TAG = "AppEstimateActivity";
	private EditText estimateText;	//评论文本
	private RatingBar startBar;	//评论星级显示
	private Button send;	//发送按钮
	private ListView listview;
	private EstimateAdapter adapter;
	/**
	 * Shared by the handler, onClick and the adapter. The adapter holds cc.appLists by reference,
	 * so the adapter must be replaced whenever cc is, as handleMessage does.
	 */
	private CommentContainer cc = new CommentContainer();
	private static final int MSG_WHAT = 0x11;

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper and may touch the ListView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT) {
				Log.i(TAG, "handleMessage()~~~"
						+ msg.obj);
				cc = (CommentContainer) msg.obj;
				//在主线程中更新UI界面
				adapter = new EstimateAdapter(inflater, cc);
				listview.setAdapter(adapter);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘始终隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The layout must be in place before initView, or its findViewById calls find no views.
		setContentView(R.layout.appdetails_list_layout);
		//初始化界面控件
		initView();
		//数据加载
		loadData();
		Log.e(TAG, "onCreate()~~~~");
	}

	private void initView() {
		//评论列表
		listview = (ListView) findViewById(R.id.elistview);
		//发送评论按钮
		send = (Button) findViewById(R.id.btnSend);
		send.setOnClickListener(this);
		//评论星级显示
		startBar = (RatingBar) findViewById(R.id.ratingBar);
		//通过设置监听来监听用户的评分操作
		startBar.setOnRatingBarChangeListener(this);
		//评论编辑框
		estimateText = (EditText) findViewById(R.id.editText);
		//评论编辑以星级评论为开始
		startBar.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()~~~~~");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//点击发送评论按钮
		case R.id.btnSend:
			//保存评论文本
			Editable comment = estimateText.getText();
			// Taken before the field is cleared below; the worker thread captures this string, not
			// the editor.
			String coment = comment.toString();
			//设置评论文本为空，准备下一次评论
			estimateText.setText("");
			//获取星级评分
			startBar.getRating();
			//设置默认星级为0，准备下一次评论
			startBar.setRating(0);
			// The local entry gets the current time as Date.toString text, plus a fixed user name
			// and source.
			Comment mComment = new Comment();
			mComment.setCommentDate(String.valueOf(new Date()));
			mComment.setCommentString(coment);
			mComment.setUserName("本地");
			mComment.setDerivation("客户端");
			// Before the first successful load reaches handleMessage, cc is an empty container that
			// no adapter shows yet; the loaded list then takes its place.
			cc.appLists.add(mComment);
			// adapter stays null until the first successful load, so there is nothing to redraw
			// before then.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The comment is on the app as the details page beside this one has it, or as this page
			// was opened with while those details are not in.
			ApplicationInfo details = ((AppDetailActivity) ((ActivityGroup) getParent())
					.getLocalActivityManager().getActivity("appdetail")).applicationInfo;
			final ApplicationInfo appInfo = details != null ? details : mApplicationInfo;
			// The text goes to savecomment off the main thread (that request has no rating field);
			// its result is only logged, so the local entry stays even if it fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Network, protocol and JSON failures end up here only as printed stack
						// traces, with no message to the user.
						boolean result = InterfaceFactory.getInstannce().getNetAppDetailsInterface()
								.commentApp(AppEstimateActivity.this, appInfo, coment);
						Log.e(TAG, "run()~~result"
								+ result);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Shown at once, without waiting for the thread, so it only says the comment is on its
			// way.
			Toast.makeText(this, "正在提交您的评论", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onPostExecute(int state, Object result) {
		super.onPostExecute(state, result);
		Log.e(TAG, "onPostExecute()~~~回调主结果state:"
				+ state);
		CommentContainer infos = (CommentContainer) result;
		// A null result comes with 102: super has closed the loading dialog and shown the error,
		// and the list stays empty.
		if (infos != null) {
			//取消进度条显示
			if (dialogLoading != null && dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			// A non-null result with any state other than LOADDATA_SUCCESS closes this page and
			// reports the failure.
			if (state == LOADDATA_SUCCESS) {
				Log.e(TAG, "onPostExecute()~~infors"
						+ infos);

				// Passing the container through mHandler queues the adapter swap on the main
				// looper instead of doing it inside this callback.
				Message msg = new Message();
				msg.what = MSG_WHAT;
				msg.obj = infos;
				mHandler.sendMessage(msg);
			} else {
				finish();
				Toast.makeText(this, "数据加载失败!", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void refresh() {

	}
	
	//评论星级评分
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}
	
	/**
	 * Reads the list it was given on every call, so appended comments appear after
	 * notifyDataSetChanged; a new adapter is built for each load.
	 */
	class EstimateAdapter extends BaseAdapter {
		private List<Comment> infos;
		private LayoutInflater inflater;

		public EstimateAdapter(LayoutInflater inflater,
				CommentContainer cc) {
			this.inflater = inflater;
			this.infos = cc.appLists;

		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes for a row if items are inserted before
			// it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    //获得评论信息
			Comment coment = infos.get(position);
			CommentView commentView = null;
			// A row is inflated only when no recycled view is offered; the CommentView holder kept
			// as its tag spares the findViewById lookups on reuse.
			if (convertView == null) {
				commentView = new CommentView();
				convertView = inflater.inflate(R.layout.estimate_listview_item,
						null);
				commentView.icon = (ImageView) convertView.findViewById(R.id.ivLogo);
				commentView.rBar=(RatingBar) convertView.findViewById(R.id.rBar);
				commentView.client = (TextView) convertView.findViewById(R.id.tvPhoneType);
				commentView.date = (TextView) convertView.findViewById(R.id.tvDate);
				commentView.comments = (TextView) convertView
						.findViewById(R.id.tvEstimateText);
				commentView.userName = (TextView) convertView
						.findViewById(R.id.tvUseName);
				convertView.setTag(commentView);
			} else {
				commentView = (CommentView) convertView.getTag();
			}
			//评论界面内容填充
			commentView.userName.setText(coment.getUserName());
			commentView.client.setText(coment.getDerivation());
			commentView.comments.setText(coment.getCommentString());
			commentView.date.setText(coment.getCommentDate());
			return convertView;
		}

	}
	
	/**
	 * Holder for one row's child views, stored in the row's tag.
	 */
	private class CommentView {
		private TextView userName;
		private TextView comments;
		private TextView client;
		private TextView date;
		private ImageView icon;
		private RatingBar rBar;
	}

}
