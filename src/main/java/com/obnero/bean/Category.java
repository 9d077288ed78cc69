/*
 * Serializable record for one app category whose values are all kept as strings, with a nested Key
 * class holding the string keys that match four of those values.
 */
package com.obnero.bean;

import java.io.Serializable;

public class Category implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized Category objects fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String cateDataUrl;// 分类包含的App列表
	private String cateId;// 分类ID：区分不同的分类
	private String cateIconUrl;// 分类ICON地址
	private String cateName;// 分类名称：显示在客户端界面的Title等部位
	/**
	 * Kept as text rather than a number, so callers must parse it before doing arithmetic.
	 */
	private String appCount;// app数量：显示在“榜单”等部位

	public String getCateDataUrl() {
		return cateDataUrl;
	}

	public void setCateDataUrl(String cateDataUrl) {
		this.cateDataUrl = cateDataUrl;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateIconUrl() {
		return cateIconUrl;
	}

	public void setCateIconUrl(String cateIconUrl) {
		this.cateIconUrl = cateIconUrl;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getAppCount() {
		return appCount;
	}

	public void setAppCount(String appCount) {
		this.appCount = appCount;
	}

	@Override
	public String toString() {
		// cateDataUrl is left out of this text.
		return "Category [cateId=" + cateId + ", cateIconUrl=" + cateIconUrl
				+ ", cateName=" + cateName + ", appCount=" + appCount + "]";
	}

	/**
	 * Key has no entry for cateDataUrl.
	 */
	public static class Key {
		// 分类ID
		public static final String CATEGORY_ID = "id";

		// 应用标签ICON地址
		public static final String CATEGORY_LOGO = "ico";

		// 分类名称
		public static final String CATEGORY_NAME = "cate_name";
		
		// 个数
		public static final String APP_COUNT = "count";
	}
}
