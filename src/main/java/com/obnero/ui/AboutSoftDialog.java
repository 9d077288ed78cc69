/*
 * Shows the about_soft_layout view in a dialog with a translucent, title-less theme, and sizes the
 * dialog window to 80% of the default display's width and height before setting that view as its
 * content.
 */
package com.obnero.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.obnero.R;

public class AboutSoftDialog extends Dialog{

	LayoutInflater mLayoutInflater = null;
	View contentView;
	public AboutSoftDialog(Context context) {
		super(context);
		getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		mLayoutInflater = LayoutInflater.from(context);
		contentView = mLayoutInflater.inflate(R.layout.about_soft_layout, null);

		Window window = getWindow();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();  
		int height = window.getWindowManager().getDefaultDisplay().getHeight();  
		// Example: on a 1080x1920 display the window is set to 864x1536; the int casts drop any
		// fraction.
		window.setLayout((int)(width*0.8), (int)(height*0.8));
		super.setContentView(contentView);
	}

}
