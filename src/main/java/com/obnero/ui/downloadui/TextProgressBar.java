/*
 * Draws the bar as usual, then writes the current percent centered over it in black text.
 */
package com.obnero.ui.downloadui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 显示百分比文字的进度条
 */
public class TextProgressBar extends ProgressBar {

	private Paint mPaint;

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		// 12 scaled pixels: multiplied by scaledDensity, so the text follows the user's font-size
		// setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		// Guarded against a max of 0, and integer division truncates, e.g. 199 of 1000 shows 19%.
		int percent = max > 0 ? getProgress() * 100 / max : 0;
		String text = percent + "%";
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		float x = (getWidth() - rect.width()) / 2f;
		// drawText's y is the baseline, so adding the text height centers the text vertically.
		float y = (getHeight() + rect.height()) / 2f;
		canvas.drawText(text, x, y, mPaint);
	}
}
