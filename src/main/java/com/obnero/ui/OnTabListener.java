package com.obnero.ui;

import android.view.View;

/**
 * Callbacks for tab changes, for the end of a change, and for a tab clicked at a grid row and
 * column.
 */
public interface OnTabListener {
	
	public void onTabChanged(int toIndex, int fromIndex);
	
	public void onTabChangeFinished();
	
	public void onTabClick(View v, int row, int col);
	
}
