/*
 * Package-private row holder for layout, icon and name views, with no behaviour.
 */
package com.obnero.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class Holder{
	RelativeLayout layout;
	ImageView ivIcon;
	TextView tvName;
}
