/*
 * Shows the new-server screen as a BaseViewPagerActivity whose only page is a NewServiceView built
 * from a timetable URL. It sits under a visible title bar whose back-arrow text finishes the
 * activity, while the tab view, cursor and include bar are hidden. In onCreate an
 * ExitApplicationReceiver is registered for the "action_exit_application" broadcast, and onDestroy
 * unregisters it.
 */
package com.obnero.ui.homeui;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.obnero.ExitApplicationReceiver;
import com.obnero.R;
import com.obnero.ui.BaseViewPagerActivity;

public class NewServiceMainActivity extends
		BaseViewPagerActivity {
	private ExitApplicationReceiver receiver;
	@Override
	protected void setTabView() {
	}

	@Override
	protected void setViewPager() {
		int params[] = new int[2];
		params[1] = -10;
		mViews.add(activityToView("homeActivity", NewServiceView.class, params,
				"http://games.example/netgame.php?act=timetable&type=2"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		textView.setText("新服预告");
		textView.setTextSize((float) (25.0*scaleY));
		textView.setCompoundDrawablePadding(5);
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_bar.setVisibility(View.VISIBLE);
		mTabView.setVisibility(View.GONE);
		mTabCursor.setVisibility(View.GONE);
		include.setVisibility(View.GONE);
		makeButtonGone();
		receiver = new ExitApplicationReceiver(this);
		IntentFilter intentFilter = new IntentFilter(
				"action_exit_application");
		// Paired with unregisterReceiver in onDestroy, which expects this registration to have
		// happened.
		registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
