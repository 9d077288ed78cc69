/*
 * Holds a search keyword and its address; both are only written here.
 */
package com.obnero.bean;

/**
 * 搜索关键字
 */
public class SearchKw {
	private String keyName;
	private String url;

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
