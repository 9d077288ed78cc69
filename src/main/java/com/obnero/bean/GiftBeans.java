/*
 * Holds one prize as string fields, each with a getter and setter that store and return values
 * unchanged.
 */
package com.obnero.bean;

import java.io.Serializable;

/**
 * 奖品实体类
 */
public class GiftBeans implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String key;
	/**
	 * The show flag is a string, not a boolean, so callers compare its text.
	 */
	private String isShow;
	private String name;
	private String gamename;
	private String pathUrl;
	private String picUrl;
	private String intro;
	/**
	 * Kept as text like the other fields; nothing here checks or derives it.
	 */
	private String winCode;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getGamename() {
		return gamename;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setWinCode(String winCode) {
		this.winCode = winCode;
	}

	public String getWinCode() {
		return winCode;
	}

}
