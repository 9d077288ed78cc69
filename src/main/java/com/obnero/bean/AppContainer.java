/*
 * Pairs text totals of items and pages with the app list; reset empties that list in place, so
 * anyone holding it sees it empty.
 */
package com.obnero.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppContainer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String totalItem;// 总记录条数
	public String totalPage;// 总页数
	public List<ApplicationInfo> appLists = new ArrayList<ApplicationInfo>();

	public void reset() {
		totalItem = "0";
		totalPage = "0";
		appLists.clear();
	}
}
