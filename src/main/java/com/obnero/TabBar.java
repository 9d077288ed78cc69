/*
 * Shows a horizontal row of equally wide text cells, one per label, with the selected cell in
 * black and the others in a fixed colour resource. setTabView builds the cells and has to run
 * before setSelectedTab, setTextSize or setAppTabViewTipsVisible, which read the child cells it
 * adds. A click reports the previous and new index to the OnTabListener and moves the selection.
 * onTouch maps the screen x of a lifted finger to an index by dividing by the per-tab width.
 */
package com.obnero;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obnero.ui.OnTabListener;
import com.obnero.ui.TabBarCell;

import java.util.Vector;

public class TabBar extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	private OnTabListener mOnTabListener;
	private Context mContext;
	/**
	 * Index of the tab chosen most recently; mLastPosition holds the index last reported to the
	 * listener.
	 */
	private int mCurrentPosition = 0;
	private int mLastMotionX = 0;
	private int mLastPosition = 0;
	private LinearLayout.LayoutParams mLayoutParams = null;
	private int mLength = 0;
	private TabBarCell mTabBarCell = null;
	private String[] mTexts = null;
	/**
	 * Full screen width after init, then one tab's share of it after setTabView.
	 */
	private int mWidth = 0;
	private Vector<TabBarCell> viewVector = null;

	public TabBar(Context context) {
		super(context);
		init();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setTextSize(float size) {
		TabBarCell temp = null;
		for (int i = 0; i < viewVector.size(); i++) {
			temp = viewVector.get(i);
			temp.setTextSize(size);
			temp.setGravity(Gravity.CENTER);
		}
	}

	public void setTabView(String[] texts, int selectedIndex) {
		mTexts = texts;
		mLength = texts.length;
		// For example, a 1080 px screen with 4 labels gives 270 px per tab. An empty array makes
		// this integer division throw.
		mWidth = getResources().getDisplayMetrics().widthPixels / mLength;
		addTabView(selectedIndex);
		setSelectedTab(mCurrentPosition);
	}

	private void addTabView(int startIndex) {
		removeAllViews();
		addTab();
	}

	private void addTab() {
		int i;
		for (i = 0; i < mLength; i++) {
			mTabBarCell = new TabBarCell(mContext);
			mTabBarCell.setText(mTexts[i]);
			mTabBarCell.setTag(Integer.valueOf(i));
			mTabBarCell.setOnClickListener(this);
			viewVector.add(mTabBarCell);
			addView(mTabBarCell, mLayoutParams);

		}
	}

	public void setSelectedTab(int tabIndex) {
		mCurrentPosition = tabIndex;
		mLastPosition = mCurrentPosition;
		mTabBarCell = (TabBarCell) getChildAt(mCurrentPosition);

		int i;

		// Each cell is reset to the grey colour first, so only the cell at tabIndex ends up black;
		// an index outside the range leaves all of them grey.
		for (i = 0; i < mTexts.length; i++) {
			TabBarCell cell = (TabBarCell) getChildAt(i);
			cell.setTextColor(getResources().getColor(R.color.color_a0b6cb));
			if (i == tabIndex) {
				cell.setTextColor(Color.BLACK);
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		int rawX = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// With 270 px tabs, a finger lifted at x 600 gives index 2, which assumes the bar
			// spans the screen from its left edge.
			mCurrentPosition = rawX / mWidth;
			if (mCurrentPosition != mLastPosition) {
				// With no listener the break skips the update, so mLastPosition keeps its old
				// value.
				if (null == mOnTabListener)
					break;
				mOnTabListener.onTabChanged(mLastPosition, mCurrentPosition);
				mLastPosition = mCurrentPosition;

			}

		}
		// Returning false leaves the event to later handlers such as click handling.
		return false;
	}

	private void init() {
		viewVector = new Vector<TabBarCell>();
		mContext = getContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		// Zero width with weight 1 gives every cell an equal share of the row; the bar itself uses
		// the same parameters.
		mLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.weight = 1.0F;
		mLayoutParams.gravity = Gravity.CENTER;
		setLayoutParams(mLayoutParams);
		setGravity(Gravity.CENTER);
	}

	public void setAppTabViewTipsVisible(int Position, int visible) {
		TabBarCell tabBarCell = (TabBarCell) getChildAt(Position);
		tabBarCell.setTipsVisible(visible);
	}

	public void onClick(View v) {
		// The tag holds the cell's index, set in addTab.
		mCurrentPosition = ((Integer) v.getTag());
		if (null != mOnTabListener)
			mOnTabListener.onTabClick(v, mLastPosition, mCurrentPosition);
		setSelectedTab(mCurrentPosition);
	}

	public void setOnTabListener(OnTabListener listener) {
		mOnTabListener = listener;
	}
}
