/*
 * Search screen built as an ActivityGroup that embeds one child activity at a time into container.
 * At startup SearchBeginActivity is shown. A non-empty keyword from the search button swaps in
 * SearchResultActivity and calls its search. Each child is started once under a fixed id by the
 * local activity manager, and later calls reuse it and its decor view. A text watcher shows the
 * clear icon while the field holds non-blank text.
 */
package com.obnero.ui;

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
import android.widget.Toast;

import com.obnero.R;
import com.obnero.ui.searchui.SearchBeginActivity;
import com.obnero.ui.searchui.SearchResultActivity;

public class SearchMainActivity extends ActivityGroup implements
		View.OnClickListener {
	public static final String TAG = "SearchMainActivity";
	public static final String FLAG_SEARCH_KEYWORDS = "flag_search_keywords";

	private static final String SEARCH_ACTIVITY = "SearchActivity";
	private static final String SEARCH_RESULT_ACTIVITY = "SearchResultActivity";

	private ImageButton btnSearch, back;
	private LinearLayout container;
	private LinearLayout.LayoutParams params;
	private EditText etSearch;
	private View searchView, searchResultView;
	private ImageView searchClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which is the point by which window features must be
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search_main_layout);

		btnSearch = (ImageButton) findViewById(R.id.searchButton);
		btnSearch.setOnClickListener(this);

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.SearchText);
		etSearch.setTextColor(Color.BLACK);
		etSearch.addTextChangedListener(mTextWatcher);

		container = (LinearLayout) findViewById(R.id.layoutContainer);

		searchClose = (ImageView) findViewById(R.id.go_to_hot_image_view);
		searchClose.setOnClickListener(this);

		// One fill-parent layout shared by both embedded views.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		loadSearchActivity();
	}

	public void loadSearchActivity() {
		// Looks the child up by id first, so the activity and its view are created only the first
		// time.
		Activity act = getLocalActivityManager().getActivity(SEARCH_ACTIVITY);
		if (act == null) {
			searchView = getLocalActivityManager().startActivity(
					SEARCH_ACTIVITY,
					new Intent(SearchMainActivity.this,
							SearchBeginActivity.class)).getDecorView();

			act = getLocalActivityManager().getActivity(SEARCH_ACTIVITY);
		}

		// instanceof is also false for null, so nothing is swapped in if the child could not be
		// found.
		if (act instanceof SearchBeginActivity) {
			SearchBeginActivity activity = (SearchBeginActivity) act;
			// Clears whatever is showing, such as earlier results, before adding the start view.
			container.removeAllViews();
			container.addView(searchView, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			String keyword = etSearch.getText().toString();
			loadSearchResultActivity(keyword);
			break;

		// Emptying the field fires mTextWatcher, which hides this clear icon.
		case R.id.go_to_hot_image_view:
			etSearch.setText("");
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	public void loadSearchResultActivity(String keywords) {
		// Puts keywords into the field so it shows what was searched; this also fires
		// mTextWatcher.
		etSearch.setText(keywords);
		// TextUtils.isEmpty is true for null and "", so only those show the prompt, while a
		// keyword of spaces goes on to search.
		if (TextUtils.isEmpty(keywords)) {
			Toast.makeText(SearchMainActivity.this,
					getString(R.string.please_input_app_name),
					Toast.LENGTH_SHORT).show();
		} else {

			Activity act = getLocalActivityManager().getActivity(
					SEARCH_RESULT_ACTIVITY);
			if (act == null) {
				searchResultView = getLocalActivityManager()
						.startActivity(
								SEARCH_RESULT_ACTIVITY,
								new Intent(SearchMainActivity.this,SearchResultActivity.class))
						.getDecorView();

				act = getLocalActivityManager().getActivity(
						SEARCH_RESULT_ACTIVITY);
			}

			if (act instanceof SearchResultActivity) {
				SearchResultActivity searchResultActivity = (SearchResultActivity) act;
				// The same result child is reused, so every search runs on it again before its
				// view is put in front.
				searchResultActivity.search(keywords);
				container.removeAllViews();
				container.addView(searchResultView, params);
			}

		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "onTextChanged()...");
			// Only hides the icon here; afterTextChanged decides both ways.
			if (s == null || s.toString().trim().equals("")) {
				searchClose.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		};

		@Override
		public void afterTextChanged(Editable s) {
			Log.e(TAG, "afterTextChanged()...");
			// Moves the cursor to the end, including after text is set in code.
			etSearch.setSelection(s.length());
			if ((s != null) && !s.toString().trim().equals("")) {
				searchClose.setVisibility(View.VISIBLE);
			} else {
				searchClose.setVisibility(View.GONE);
			}
		};
	};
}
