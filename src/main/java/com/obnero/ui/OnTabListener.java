package com.obnero.ui;

import android.view.View;

/**
 * Callbacks for tab changes, for the end of a change, and for a tab clicked, each with the tab
 * selected before and the tab selected now.
 */
public interface OnTabListener {
	
	public void onTabChanged(int fromIndex, int toIndex);
	
	public void onTabChangeFinished();
	
	public void onTabClick(View v, int fromIndex, int toIndex);
	
}
