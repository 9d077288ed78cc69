/*
 * Binds album items to rows showing an icon, name, game count and date. Tapping a row opens
 * ClassifyItemsActivity with the tapped item passed as a serializable extra. Rows are recycled
 * through a Holder stored as the view tag. Icons come from ImageAsyncLoader: a cached drawable is
 * shown at once, otherwise the default icon stays until the loader's callback posts the image,
 * which is applied only if the view still wants the same URL.
 */
package com.obnero.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnero.R;
import com.obnero.bean.CRDataItems;
import com.obnero.ui.classify.ClassifyItemsActivity;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<CRDataItems> items;

	private Context context;

	private ImageAsyncLoader imageAsyncLoader;

	public AlbumAdapter(Context context, List<CRDataItems> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageAsyncLoader = new ImageAsyncLoader();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CRDataItems datas = items.get(position);
		Holder holder = null;
		// Child views are looked up only once per newly inflated row; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.album_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.tvName);
			holder.num = (TextView) convertView.findViewById(R.id.tvNum);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		this.setIcon(holder.icon, datas.getIconUrl());

		holder.date.setText(datas.getDate());
		holder.text.setText(datas.getName());
		holder.num.setText("游戏数量：" + datas.getCount());
		// The listener reads the item from the tag at click time, so it always opens the album
		// bound most recently.
		holder.layout.setTag(datas);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CRDataItems dataItem = (CRDataItems) v.getTag();
				Intent mIntent = new Intent(context,
						ClassifyItemsActivity.class);
				// Lets startActivity work when the stored context is not an Activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("CRDataItems", dataItem);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	private void setIcon(final ImageView iv, final String url) {
		iv.setBackgroundResource(R.drawable.market_appdefalut);
		final ImageView ivIcon = iv;
		// Marks which image this view currently wants; the callback compares against it before
		// applying a drawable.
		iv.setTag(url);
		Drawable cacheDrawable = imageAsyncLoader.loadDrawable(context, url,
				new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable drawable) {
						if (ivIcon != null && drawable != null) {
							// The Handler binds to the looper of the thread running this callback.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// a row bound to another album since then keeps its icon
									if (url.equals(ivIcon.getTag())) {
										ivIcon.setBackgroundDrawable(drawable);
									}
								}
							});
						}
					}
				});
		// A null result means the image is not cached yet, so the default icon stays until the
		// callback delivers it.
		if (cacheDrawable == null) {
			iv.setBackgroundResource(R.drawable.market_appdefalut);
		} else {
			iv.setBackgroundDrawable(cacheDrawable);
		}
	}

	public class Holder {
		ImageView icon;
		TextView text;
		TextView date;
		TextView num;
		RelativeLayout layout;
	}

}
