/*
 * Supplies an endless repeating sequence of ad views, each showing the picture and name of an
 * ADBean, with positions wrapping around the list. The ad is stored on the inner layout's tag for
 * whatever handles its clicks. Pictures come from ImageAsyncLoader: a cached drawable is applied
 * at once, otherwise the default icon shows until the loader's callback posts the downloaded
 * image.
 */
package com.obnero.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.bean.ADBean;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ADBean> mList;
	private Activity mActivity;
	private ImageAsyncLoader imageAsyncLoader;

	public GalleryImageAdapter(Activity act, List<ADBean> appList) {
		mActivity = act;
		mList = appList;
		imageAsyncLoader = new ImageAsyncLoader();
		inflater = LayoutInflater.from(act);
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE makes the sequence effectively endless; getView picks the
		// real ad by modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ad.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new Holder();
			holder.ivItem = (ImageView) convertView.findViewById(R.id.ivItem);
			holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
			holder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.mLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// With 3 ads, position 7 maps to index 1. An empty list makes the modulo throw.
		ADBean info = mList.get(position % mList.size());

		setIcon(holder.ivItem, info.getPic(), mActivity);
		holder.tvItem.setText(info.getName());
		holder.mLinearLayout.setTag(info);
		return convertView;
	}

	public void setIcon(final ImageView iv, String url, Context con) {
		// With a null URL or view, a recycled view keeps whatever image it already had.
		if (url == null || iv == null) {
			return;
		}
		final ImageView ivIcon = iv;
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(con, url,
				new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable drawable) {
						if (ivIcon != null && drawable != null) {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									ivIcon.setBackgroundDrawable(drawable);
								}
							});
						}
					}
				});
		if (cacheDrawable == null) {
			iv.setBackgroundResource(R.drawable.market_appdefalut);
		} else {
			iv.setBackgroundDrawable(cacheDrawable);
		}
	}

	public class Holder {
		public ImageView ivItem;
		public TextView tvItem;
		public LinearLayout mLinearLayout;
	}
}
