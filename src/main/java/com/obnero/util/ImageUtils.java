package com.obnero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";

	private Handler handler;

	public ImageUtils(Context context) {
		// The handler is on the main Looper so that bitmaps are set on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Downloads and decodes the picture at url. Returns null when the body is not a picture.
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		InputStream input = null;
		HttpURLConnection conn = null;
		// Network errors propagate as IOException, and the finally block still closes the stream
		// and disconnects.
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			input = conn.getInputStream();
			return BitmapFactory.decodeStream(input);
		} finally {
			if (input != null) {
				input.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载详情页截图。Each call decodes a new bitmap (the detail page recycles them in onPause), and
	 * sets it on the view on the main thread.
	 */
	public void downloadDeatilScreenshot(Context context, final String url,
			final ImageView iv) {
		// Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getBitmap(url);
				} catch (Exception e) {
					Log.e(TAG, "downloadDeatilScreenshot():" + url, e);
				}
				// On failure the view keeps whatever it showed before.
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(result);
					}
				});
			}
		}).start();
	}
}
