/*
 * Shows one screenshot at full size. It reads a URL list and an index from the starting Intent,
 * then has ImageUtils load the chosen image into the only ImageView on a background thread.
 */
package com.obnero.ui.appDetailsUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnero.R;
import com.obnero.util.ImageUtils;

import java.util.ArrayList;

/**
 * 应用截图大图。Shows the screenshot at "extra.screenshot.id" from the "imageUrl" list; a tap or
 * Back closes it.
 */
public class ImageActivity extends Activity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(
				"imageUrl");
		int index = getIntent().getIntExtra("extra.screenshot.id", 0);
		// A missing list or an index outside it, e.g. 3 for a three-item list, leaves the view
		// empty instead of throwing.
		if (imageUrls != null && index >= 0 && index < imageUrls.size()) {
			new ImageUtils(this).downloadDeatilScreenshot(this,
					imageUrls.get(index), imageView);
		}
	}

}
