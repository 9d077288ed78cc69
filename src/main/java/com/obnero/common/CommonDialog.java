/*
 * Builds a dialog from one fixed frame layout and keeps its title view, content frame and two
 * buttons in fields, which the other methods change in place. The constructor fills the window
 * once; after that, the overridden setContentView variants only swap what sits inside the frame.
 */
package com.obnero.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnero.R;

/**
 * 通用对话框：标题、内容区和两个按钮。setContentView puts the view into the content area, so the
 * title and the buttons stay. A button without a listener dismisses the dialog; a listener has
 * to dismiss it itself.
 */
public class CommonDialog extends Dialog {

	private TextView tvTitle;
	private FrameLayout contentFrame;
	private Button btn1;
	private Button btn2;

	public CommonDialog(Context context) {
		super(context, R.style.Dialog);
		// This must call super: the override below would fill contentFrame, which is still null at
		// this point.
		super.setContentView(R.layout.common_dialog);
		tvTitle = (TextView) findViewById(R.id.common_dialog_title);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		btn1 = (Button) findViewById(R.id.btn_1);
		btn2 = (Button) findViewById(R.id.btn_2);
		// One shared listener for both buttons. setBtn1ClickListener and setBtn2ClickListener
		// replace it for their own button.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		btn1.setOnClickListener(dismissListener);
		btn2.setOnClickListener(dismissListener);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden to write into the layout's own title view, since the frame draws its own
		// title.
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clears the frame first, so a repeated call replaces the content instead of stacking
		// views.
		contentFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, contentFrame);
	}

	@Override
	public void setContentView(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentFrame.removeAllViews();
		contentFrame.addView(view, params);
	}

	public void setBtn1BackgroundResource(int resid) {
		btn1.setBackgroundResource(resid);
	}

	public void setBtn2BackgroundResource(int resid) {
		btn2.setBackgroundResource(resid);
	}

	public void setBtn1ClickListener(View.OnClickListener listener) {
		btn1.setOnClickListener(listener);
	}

	public void setBtn2ClickListener(View.OnClickListener listener) {
		btn2.setOnClickListener(listener);
	}
}
