/*
 * Draws a banner image with a white frame and a translucent caption strip over its bottom quarter
 * that holds text. It also draws a row of num square markers at the lower right, where the marker
 * whose 1-based index equals which is outlined in green. HomeActivity sets num, which and text
 * from outside.
 */
package com.obnero.ui.homeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnero.R;
import com.obnero.common.TabBaseActivity;

/**
 * 自定义显示图片框架
 *
 */
public class MyImageView extends ImageView {
	public int num = 3;//按钮个数
	private Rect textRect ,rec;//矩形框表示画布大小,实际控制点的数据
	private Paint paint = new Paint();//画笔，此版本中主要用于绘制控制点与长方形框
	public int which = 1;//当前项序号
	public String text = "";
	/**
	 * Sizes are scaled by the TabBaseActivity screen factors; magrin stays 4 pixels at every
	 * scale.
	 */
	private int textSize = (int)(30.0 * TabBaseActivity.scaleY);
	private int bottom = (int)(20.0 * TabBaseActivity.scaleY),
		 right = (int)(20.0 * TabBaseActivity.scaleX), 
		 w = (int)(15.0 * TabBaseActivity.scaleX), 
		 h = (int)(15.0 * TabBaseActivity.scaleY), 
		 magrin = 4,textRectH = (int)(40.0 * TabBaseActivity.scaleY),
		 textLeft = (int)(20.0 * TabBaseActivity.scaleX);
	private Paint textPaint = new Paint();
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyImageView(Context context) {
		super(context);
		initPaint();
	}
	
	//初始化画笔
	private void initPaint() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		rec = canvas.getClipBounds();//获取画布范围
		// Reset on every draw because the marker loop leaves paint filled and coloured from the
		// last marker.
		this.initPaint();
		canvas.drawRect(rec, paint);
		
        int x = rec.width(), y = rec.height();//图片的宽度与高度
        textRectH = y / 4;
        // textRect is the same object as rec, so setting it also moves rec; the loop sets rec
        // again before using it.
        textRect = rec;
        textRect.set(0, y - textRectH, x, y);//设置文本框位置
        paint.setStyle(Style.FILL);
        paint.setColor(getResources().getColor(R.color.translucence));
        canvas.drawRect(textRect, paint);
        paint.getTextBounds(text, 0, text.length(), textRect);
        canvas.drawText(text, textLeft, y - bottom, textPaint);
        int mH1 = y - bottom - h, mH2 = y - bottom;//控制点高度
		int mX1 = x - w - right, mX2 = x - right;//控制点宽度
        // Markers are drawn from right to left, so marker num is rightmost. With a width of 480
        // and w 15 and right 20 at scale 1, the first spans 445 to 460 and the next 410 to 425.
        for (int i = num; i > 0; i--) {
			if ((i) == which) {//当前项框型
				paint.setColor(Color.GREEN);
				paint.setStyle(Style.STROKE);
				rec.set(mX1 - magrin, mH1 - magrin, mX2 + magrin, mH2 + magrin);
				canvas.drawRect(rec, paint);
			} else {//非当前项框型
				paint.setColor(Color.WHITE);
			}
			paint.setStyle(Style.FILL);
			rec.set(mX1, mH1, mX2, mH2);
	        canvas.drawRect(rec, paint);
	        mX2 = mX2 - right - w;
	        mX1 = mX1 - right - w;
		}
    }
}
