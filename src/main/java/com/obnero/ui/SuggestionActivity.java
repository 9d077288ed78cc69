/*
 * Collects feedback text and submits it on a worker thread through the home network interface,
 * with a progress dialog shown meanwhile. A button click starts CommentDataThread, which stores
 * the server reply in status and signals handler with a success or failure code. handler runs on
 * the main thread, closes the dialog and shows a toast.
 */
package com.obnero.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnero.InterfaceFactory;
import com.obnero.R;
import com.obnero.netInterface.NetHomeInterface;

public class SuggestionActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes sent from CommentDataThread to handler.
	 */
	private static final int LOAD_DATA_SUCCESS = 100;
	private static final int LOAD_DATA_EXCEPTION = 101;
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker before the success message is sent, then shown by handler when that
	 * message arrives.
	 */
	private String status = "";
	private EditText suggestEditText;
	private Button commtentBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_layout);
		initView();
		// Created once here, but only a button click shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交反馈数据!");
	}

	private void initView() {
		suggestEditText = (EditText) findViewById(R.id.suggestion_edittext);
		commtentBtn = (Button) findViewById(R.id.comment_btn);
		commtentBtn.setOnClickListener(this);
	}

	/**
	 * Dismisses the progress dialog first, then toasts the server's status on success, or the
	 * network failure text on failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					Toast.makeText(SuggestionActivity.this, status,
									Toast.LENGTH_SHORT).show();
					break;
				case LOAD_DATA_EXCEPTION:
					Toast.makeText(SuggestionActivity.this, getString(R.string.net_exception),
									Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
			// Shown before the thread starts, so handler finds it showing. Every tap starts
			// another thread, and the text is sent even when empty.
			progressDialog.show();
			CommentDataThread commentdatathread = new CommentDataThread();
			commentdatathread.start();
			break;

		default:
			break;
		}
	}

	class CommentDataThread extends Thread {

		@Override
		public void run() {
			NetHomeInterface netHomeInterface = InterfaceFactory
					.getInstannce().getHomeInterface();
			// The text is read when the thread runs, not at the moment of the tap.
			String commentCotent = suggestEditText.getText().toString();
			Message message = new Message();
			// Any exception from the request becomes a failure message instead of escaping the
			// thread.
			try {
				status = netHomeInterface
						.commentSuggestion(SuggestionActivity.this,
								commentCotent);
				message.what = LOAD_DATA_SUCCESS;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = LOAD_DATA_EXCEPTION;
				handler.sendMessage(message);
			}
		}

	}
}
