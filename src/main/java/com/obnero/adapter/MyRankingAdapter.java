package com.obnero.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

/**
 * Lists CRDataItems as category rows, each showing its name in fixed black text at 18 and a local
 * icon resource as the background. Clicking a row opens ClassifyItemsActivity with the clicked
 * item passed as a Serializable extra under "CRDataItems". The row layout's tag holds the current
 * item, so the listener reads the right item after view reuse. loadImage is a separate path that
 * fetches a remote icon through ImageAsyncLoader and sets backgrounds; getView does not call it.
 */
public class MyRankingAdapter extends BaseAdapter {

	private List<CRDataItems> datas;
	private Activity act;
	protected static final String TAG = "MyRankingAdapter";

	public MyRankingAdapter(List<CRDataItems> datas, Activity act) {
		this.datas = datas;
		this.act = act;
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CRDataItems data = datas.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.extendablelistview_item, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The item is re-tagged on every bind so that a recycled row's listener opens the item now
		// shown rather than the one it was created for.
		holder.layout.setTag(data);
		holder.tvName.setText(data.getName());
		// setTextSize(float) takes scaled pixels, so the size follows the user's font scale.
		holder.tvName.setTextSize(18);
		holder.tvName.setTextColor(Color.BLACK);
		// getLocatePic is applied as a drawable resource id on the background, not as the image
		// content.
		holder.ivIcon.setBackgroundResource(data.getLocatePic());
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CRDataItems item = (CRDataItems) v.getTag();
				Log.i(TAG, "onClick()-name:" + item.getName());
				Log.i(TAG, "onClick()-:url:" + item.getItemListUrl());
				Intent mIntent = new Intent(act, ClassifyItemsActivity.class);
				Bundle mBundle = new Bundle();
				// ClassifyItemsActivity receives the item under the key "CRDataItems", so the
				// reader must use that exact key.
				mBundle.putSerializable("CRDataItems", item);
				mIntent.putExtras(mBundle);
				act.startActivity(mIntent);
			}
		});
		return convertView;
	}

	protected void loadImage(ImageView iv, String url) {
		// A new loader is made on each call, so nothing is shared through a loader instance
		// between rows.
		ImageAsyncLoader imageAsyncLoader = new ImageAsyncLoader();
		final ImageView ivIcon = iv;
		Drawable cacheImage = imageAsyncLoader.loadDrawable(
				act, url, new ImageAsyncLoader.ImageLoadCallback() {
					@Override
					public void imageLoaded(final Drawable imageDrawable) {
						if (ivIcon != null && imageDrawable != null) {
							// The Handler binds to the Looper of the thread running the callback
							// and posts the background change there.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run() {
									ivIcon.setBackgroundDrawable(imageDrawable);
								}
							});
						}
					}
				});
		// The default icon is set as the background when no drawable comes back at once; the
		// callback may replace it later.
		if (cacheImage == null) {
			iv.setBackgroundDrawable(act.getResources().getDrawable(
					R.drawable.market_appdefalut));
		} else
			iv.setBackgroundDrawable(cacheImage);
	}

}
