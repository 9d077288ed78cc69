/*
 * Serializable holder of a category's id, icon URL, name and app count as strings, with id and
 * count defaulting to "1", plus a ViewPager reference and two string constants.
 */
package com.obnero.ui;

import android.support.v4.view.ViewPager;

import java.io.Serializable;

public class IntentInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public  String cateId = "1";
	public  String cateIconUrl = "";
	public  String cateName = "";
	public  String appCount = "1";
	
	public ViewPager viewPager;
	
	public static final String ACCESS="access";

	public static final String PACKAGE="package";

}
