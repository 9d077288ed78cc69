/*
 * A pre-draw listener that returns false, which cancels each draw pass while it is registered; the
 * constructor argument is ignored.
 */
package com.obnero.common;

import android.view.ViewTreeObserver;

public class LoadingView   implements ViewTreeObserver.OnPreDrawListener{
	
	public LoadingView(TabBaseActivity baseActivity) {
	}

	@Override
	public boolean onPreDraw() {
		return false;
	}
}
