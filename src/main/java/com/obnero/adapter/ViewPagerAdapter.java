package com.obnero.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的适配器，每页一个View
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Kept as passed, not copied: pages added to the list after setAdapter are counted too. An
	 * entry may be null when its activity could not be started; that page stays empty.
	 */
	private ArrayList<View> mViews;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// Null pages are skipped. A view that still has a parent is not added again, since adding
		// a view that already has a parent throws.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Null pages were never added, so there is nothing to remove.
		if (object != null) {
			container.removeView((View) object);
		}
	}
}
