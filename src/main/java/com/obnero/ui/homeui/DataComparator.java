/*
 * Sorts ApplicationInfo entries in ascending order of getCurrency(), using that value's compareTo,
 * so a null currency on the left-hand item throws.
 */
package com.obnero.ui.homeui;

import com.obnero.bean.ApplicationInfo;

import java.util.Comparator;

/**
 * 
 * 功能： 进行列表项的排序比较
 * 
 */
public class DataComparator implements Comparator<ApplicationInfo> {

	@Override
	public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
		return lhs.getCurrency().compareTo(rhs.getCurrency());
	}

	private long strToLong(String currency) {
		String resultStr = "";
		String[] strS = currency.trim().split("-");
		for (String s : strS) {
			resultStr += s;
		}
		long num = 0l;
		try {
			num = Long.valueOf(resultStr);
		} catch (Exception e) {
		}
		return num;
	}

}
