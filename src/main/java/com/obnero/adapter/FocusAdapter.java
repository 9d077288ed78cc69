/*
 * Feeds an endlessly repeating image strip built from a list of ApplicationInfo. getCount reports
 * Integer.MAX_VALUE, and getView maps each position back into the list with a modulo. Each row is
 * a single ImageView held in a Holder2 tag so that recycled views skip findViewById. The image
 * comes from the drawable already on the ApplicationInfo if there is one. Otherwise it comes from
 * the loader's immediate return value, or later from its callback.
 */
package com.obnero.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.util.ImageAsyncLoader;

import java.util.List;

/**
 * 焦点图片adapter
 * 
 * 
 */
public class FocusAdapter extends BaseAdapter {

	private Context context;
	private List<ApplicationInfo> appList;
	private ImageAsyncLoader imageAsyncLoader;

	public FocusAdapter(List<ApplicationInfo> appList, Context context,
			ImageAsyncLoader imageAsyncLoader) {
		this.appList = appList;
		this.imageAsyncLoader = imageAsyncLoader;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is effectively unbounded so the strip can scroll without end; getView wraps
		// the position back into appList.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not an ApplicationInfo, so callers that need the app
		// must index appList themselves.
		return position;
	}

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Holder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.redect_image_list, null);
            holder = new Holder2();
            holder.ivItem = (ImageView) convertView.findViewById(R.id.imageList_img);
            convertView.setTag(holder);
        }else{
        	holder = (Holder2) convertView.getTag();
        }
		// Wraps the position into the list, e.g. with 3 apps position 7 shows appList.get(1); an
		// empty appList makes the modulo throw ArithmeticException.
		final ApplicationInfo appInfo = appList.get(position
				% appList.size());
		// The view's tag gets a new ApplicationInfo carrying only the details URL rather than the
		// shared list entry.
		ApplicationInfo appInfo2 = new ApplicationInfo();
		appInfo2.setDappDetailsUrl(appInfo.getDappDetailsUrl());
		holder.ivItem.setTag(appInfo2);
		if(appInfo.getBitmapDrawable() == null){
			final ImageView iv = holder.ivItem;
			Drawable cacheImage = imageAsyncLoader.loadDrawable(context,
					appInfo.getIconDownloadUrl(),
					new ImageAsyncLoader.ImageLoadCallback() {
						@Override 
						public void imageLoaded(final Drawable imageDrawable) {
							// A Handler created without a Looper binds to the thread running the
							// callback, and the post sets the image there; null drawables are
							// ignored.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(imageDrawable != null){
										iv.setImageDrawable(imageDrawable);
									}
								}
							});
						}
					});
			// A drawable returned at once is shown immediately; otherwise a recycled view keeps
			// its previous image until the callback sets the new one.
			if(cacheImage != null){
				iv.setImageDrawable(cacheImage);
			} 
		}else
			holder.ivItem.setImageDrawable(appInfo.getBitmapDrawable());
		return convertView;
	} 

	public class Holder2 {
		public ImageView ivItem;
	} 
}
