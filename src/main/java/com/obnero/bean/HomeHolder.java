/*
 * Groups a list row's layout, icon, name, rating, info and operation views as public fields, which
 * MyPagedListAdapter's holder extends and fills.
 */
package com.obnero.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 按钮holder.
 * 
 */
public class HomeHolder {
	public LinearLayout layout;

	public ImageView ivIcon;
	public TextView tvName;// 游戏名称

	public RatingBar rbRating;// 评论星级
	public TextView tvInfo;//显示信息

	public TextView operation;
}
