/*
 * Holds one retailer entry as string fields plus an int picture value, with setters and getters
 * that store and return values unchanged.
 */
package com.obnero.bean;

import java.io.Serializable;

/**
 * 零售商item
 */
public class CRDataItems implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String name;
	private String iconUrl;
	/**
	 * The number is kept as text, so leading zeros and symbols survive.
	 */
	private String number;// 号码(电话或QQ)
	private String count;// 计费
	private String intro;// 简介
	private String date;// 时间
	private String itemListUrl;// 每个零售商的软件列表
	private	int locatePic;
	
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setItemListUrl(String itemListUrl) {
		this.itemListUrl = itemListUrl;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getCount() {
		return count;
	}

	public String getItemListUrl() {
		return itemListUrl;
	}
	
	public int getLocatePic() {
		return locatePic;
	}
	
	public void setLocatePic(int pic) {
		this.locatePic = pic;
	}
	
	/**
	 * Joins name and count with a comma, so "Shop" and "5" give "Shop,5"; a null part prints as
	 * "null".
	 */
	public String toString() {
		return name + "," + count;
	}
}
