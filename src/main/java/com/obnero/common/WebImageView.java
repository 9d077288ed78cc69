package com.obnero.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnero.util.ImageAsyncLoader;

/**
 * 显示网络图片的ImageView
 */
public class WebImageView extends ImageView {

	/**
	 * One loader is shared by every instance and created on first use. Creation is unsynchronized
	 * and relies on main-thread calls.
	 */
	private static ImageAsyncLoader imageAsyncLoader;

	private String imageUrl;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads url and shows it. Must be called on the main thread; a picture that arrives after
	 * another url was set is dropped.
	 */
	public void setImageUrl(final String url, Context context) {
		imageUrl = url;
		if (imageAsyncLoader == null) {
			imageAsyncLoader = new ImageAsyncLoader();
		}
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(context, url,
				new ImageAsyncLoader.ImageLoadCallback() {
					public void imageLoaded(Drawable drawable) {
						// Shows the picture only if url is still the latest one set. With a null
						// url the callback never shows anything.
						if (drawable != null && url != null
								&& url.equals(imageUrl)) {
							setImageDrawable(drawable);
						}
					}
				});
		// A drawable returned at once is shown now; otherwise the callback may show it later.
		if (cacheDrawable != null) {
			setImageDrawable(cacheDrawable);
		}
	}
}
