/*
 * Holds what one row of the download list shows: ids, name, two text labels, state, progress, icon
 * and file path. It only stores values; nothing here keeps them consistent with each other.
 */
package com.obnero.ui.downloadui;

import android.graphics.Bitmap;

/**
 * 下载管理列表的一行
 */
public class DownLoadItemInfo {
	private String uniqueId;
	private String ID;
	private String appName;
	private String leftText;
	private String rightText;
	private int state;
	private int progress;
	private String iconUrl;
	/**
	 * The Bitmap reference is stored as given; this class neither copies nor recycles it, and icon
	 * and filePath have no getters here.
	 */
	private Bitmap icon;
	private String filePath;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment needs no this.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
