/*
 * Tab bar cell that inflates an icon, a label and a tips text from one layout and exposes setters
 * for each. Both constructors run init, which makes the cell fill its parent, centers its content
 * and adds the inflated view. The setters only forward to the three child views, so they work at
 * any time after construction.
 */
package com.obnero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.R;

public class TabBarCell extends RelativeLayout{

	// 上下文
	private Context mContext;
	
	// ImageView
	private ImageView mImageView;
	
	// TextView
	private TextView mTextView;
	
	// 提示
	private TextView mTips;
	
	// LayoutParams;
	private LayoutParams mLayoutParams;
	
	public TabBarCell(Context context) {
		super(context);
		
		init();
	}
	
	public TabBarCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		mContext = getContext();
		
		// Fills the parent in both directions, and the gravity below centers the inflated content.
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(mLayoutParams);
		
		setGravity(Gravity.CENTER);
		
		addView();
	}
	
	/**
	 * 加载view
	 */
	private void addView() {
		// Inflated with no parent, so the root's layout attributes from the XML are not applied.
		// The private addView() then calls the inherited addView(View).
		View view = LayoutInflater.from(mContext).inflate(R.layout.bar_cell_layout, null);
		
		mImageView = (ImageView)view.findViewById(R.id.cell_icon);
		mTextView = (TextView)view.findViewById(R.id.cell_text);
		mTips = (TextView) view.findViewById(R.id.cell_tips);
		
		addView(view);
	}
	
	public void setImage(int resId) {
		mImageView.setImageResource(resId);
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters.
	 */
	public void setImageVisible(int visible) {
		mImageView.setVisibility(visible);
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	
	public void setTextSize(float textSize) {
		mTextView.setTextSize(textSize);
	}
	
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
	
	public void setTextVisible(int visible) {
		mTextView.setVisibility(visible);
	}
	
	public void setTips(String text) {
		mTips.setText(text);
	}

	public void setTipsVisible(int vis) {
		mTips.setVisibility(vis);
	}
}
