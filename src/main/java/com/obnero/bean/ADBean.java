/*
 * Holds one advertisement: a name, the picture's address and the address opened on a tap, all set
 * and read through plain accessors.
 */
package com.obnero.bean;

/**
 * 广告
 */
public class ADBean {
	private String name;
	private String pic;// 图片地址
	private String url;// 点击后打开的地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
