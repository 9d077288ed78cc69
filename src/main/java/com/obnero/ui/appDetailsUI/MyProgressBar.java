/*
 * Progress bar drawn turned half a circle, so it fills from the opposite end, with its drawing
 * size computed slightly larger than the view.
 */
package com.obnero.ui.appDetailsUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 
 * 简易进度条
 * 
 * */

public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		super(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//canvas实现画布转动180度
		canvas.rotate(180, getWidth() / 2 + 2, getHeight() / 2 + 0.3f);
		// For a 101x20 view getWidth()/2 is 50 in integer math, so the turn pivots at (52, 10.3).
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super is told a size 4 px larger each way, for example 100x20 becomes 104x24.
		super.onSizeChanged(w + 4, h + 4, oldw, oldh);
	}

}
