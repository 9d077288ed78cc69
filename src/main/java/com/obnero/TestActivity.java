/*
 * Activity built on BaseViewPagerActivity that also acts as a ViewCallBack.TaskCallBack. The
 * view-pager, tab and callback setup hooks and both task callbacks are overridden with empty
 * bodies, so creating it runs only the base class's onCreate and one log line.
 */
package com.obnero;

import android.os.Bundle;
import android.util.Log;

import com.obnero.ui.BaseViewPagerActivity;

public class TestActivity extends BaseViewPagerActivity implements ViewCallBack.TaskCallBack{

	private static final String TAG="Stone-TestActivity";
	private int[] params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The base onCreate runs first, so whatever the base class does there happens before the
    	// log line.
    	super.onCreate(savedInstanceState);
    	// Logs at error level under TAG, so the message shows even when lower log levels are
    	// filtered out.
    	Log.e(TAG, "onCreate()");
    }
	/* (non-Javadoc)
	 * @see com.obnero.ui.BaseViewPagerActivity#setViewPager()
	 */
	@Override
	protected void setViewPager() {
		
	}

	/* (non-Javadoc)
	 * @see com.obnero.ui.BaseViewPagerActivity#setCallBack()
	 */
	@Override
	protected void setCallBack() {
		
	}

	/* (non-Javadoc)
	 * @see com.obnero.ViewCallBack.TaskCallBack#taskFinish(int)
	 */
	@Override
	public void taskFinish(int taskID) {
		
	}

	/* (non-Javadoc)
	 * @see com.obnero.ViewCallBack.TaskCallBack#taskCallBack(int, int)
	 */
	@Override
	public void taskCallBack(int taskID, int position) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.obnero.ui.BaseViewPagerActivity#setTabView()
	 */
	@Override
	protected void setTabView() {
		
	}

	


}
