/*
 * Hosts the search screen as an ActivityGroup. A title bar with a text box and search, clear and
 * back buttons sits over a container that shows one child activity's window at a time. At start
 * the container holds SearchBeginActivity's keyword tags. A search from the button or from a tag
 * click starts SearchResultActivity once, asks it to search, and swaps its view into the
 * container. LocalActivityManager keeps both children under fixed ids, so later searches reuse the
 * same result activity.
 */
package com.obnero.ui.searchui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.obnero.R;

/**
 * 搜索主页（主页面）
 */
public class SearchMainActivity extends ActivityGroup implements View.OnClickListener {
	private static final String TAG = "SearchMainActivity";
	private EditText etSearch; //* 搜索输入框
	private ImageButton btnSearch,back;//*搜索按钮
	private ImageView searchClose; //* 点击一次，清空输入框
	private LayoutParams params;
	private LinearLayout container;
	
	/**
	 * getActivity looks up the child activities by these ids, so a second copy is not started.
	 */
	private static final String SEARCH_RESULT_ACTIVITY = "SearchResultActivity";
	private View searchResultView;
		
	private static final String SEARCH_ACTIVITY = "SearchActivity";
	private View searchView;
	
	public static final String FLAG_SEARCH_KEYWORDS = "flag_search_keywords";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_main_layout);
		
		// 设置view 
		btnSearch = (ImageButton) findViewById(R.id.searchButton);
		btnSearch.setOnClickListener(this);
		
		back=(ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		etSearch = (EditText) findViewById(R.id.SearchText);
		etSearch.setTextColor(Color.BLACK);
		etSearch.addTextChangedListener(mTextWatcher);
		
		container = (LinearLayout) findViewById(R.id.layoutContainer);
		
		searchClose = (ImageView) findViewById(R.id.go_to_hot_image_view);
		searchClose.setOnClickListener(this);

		// Child windows fill the whole container.
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		
		loadSearchActivity();
	}
	/**
	 * 布局搜索view
	 */
	private void loadSearchActivity(){
		// Started only on the first call; later calls reuse the stored searchView.
		Activity act  = getLocalActivityManager().getActivity(SEARCH_ACTIVITY);
		if(act==null){
			searchView = getLocalActivityManager().startActivity(
					SEARCH_ACTIVITY,
					new Intent(this, SearchBeginActivity.class)).getDecorView();
			act  = getLocalActivityManager().getActivity(SEARCH_ACTIVITY);
		}
		
		if (act instanceof SearchBeginActivity) {
			// Only one child view is shown at a time, so the container is emptied first.
			container.removeAllViews();
			container.addView(searchView, params);
		}
	}
	/**
	 * 处理各个button点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.searchButton:
			String keyword = etSearch.getText().toString();
			loadSearchResultActivity(keyword);
			break;

		case R.id.go_to_hot_image_view://* 置空输入框
			etSearch.setText("");			
			break;
			
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 显示关键字的搜索结果，关键字为空时提示输入
	 */
	public void loadSearchResultActivity(String keywords) {
		// Written to the box first, so a keyword from a tag click shows there and the text watcher
		// updates the clear icon. An empty or null keyword then only shows a prompt.
		etSearch.setText(keywords);
		if(TextUtils.isEmpty(keywords)){
			Toast.makeText(this, getString(R.string.please_input_app_name), Toast.LENGTH_SHORT).show();
		}else{
			Activity act  = getLocalActivityManager().getActivity(SEARCH_RESULT_ACTIVITY);
			if(act==null){
				searchResultView = getLocalActivityManager().startActivity(SEARCH_RESULT_ACTIVITY, 
						new Intent(this,SearchResultActivity.class)).getDecorView();
				act  = getLocalActivityManager().getActivity(SEARCH_RESULT_ACTIVITY);
			}
			
			if(act instanceof SearchResultActivity){
				SearchResultActivity searchResultActivity = (SearchResultActivity)act;
				// The result activity starts its search before its view is placed in the
				// container.
				searchResultActivity.search(keywords);
				container.removeAllViews();
				container.addView(searchResultView,params);
			}

		}
	}
	
	/**
	 * 监听输入框中的文字变化
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "onTextChanged()...");
			
			if(s == null && s.toString().trim().equals("")){
				searchClose.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable editable) {
			Log.e(TAG, "afterTextChanged()...");
			// Keeps the cursor at the end after any change, including setText from a tag click.
			etSearch.setSelection(editable.length());
			
			
			// Text that is blank after trim, such as only spaces, hides the clear icon; any other
			// text shows it.
			if(editable==null||editable.toString().trim().equals("")){
				searchClose.setVisibility(View.GONE);
			}else{
				searchClose.setVisibility(View.VISIBLE);
			}
			
		}

	};
}
