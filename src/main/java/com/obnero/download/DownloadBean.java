/*
 * Carries one download task's state: identity, source and target paths, status, progress and
 * sizes, plus app details. Plain accessors read and write every field with no checks, so
 * consistency between fields is up to the callers.
 */
package com.obnero.download;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * 下载任务，对应表t_download的一行（DBDownloadDao）。appVersionName, packageInfo, icon and
 * appDetailUrl are kept in memory only.
 */
public class DownloadBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * For example "com.example.blockpop*-*4" in the tests; resourceId holds the package part
	 * alone.
	 */
	private String uniqueId;// 包名*-*版本号
	private String resourceId;// 包名
	private String url;// 下载地址
	private String filename;// 应用名称
	private String localPath;// 本地保存路径
	private int status;
	/**
	 * The setter stores whatever it is given and does not clamp it.
	 */
	private int progress;// 0..100
	/**
	 * fileSize and currentDownloadSize are kept apart from progress; nothing here derives one from
	 * the others, so callers must update all three.
	 */
	private long fileSize;
	private long currentDownloadSize;
	/**
	 * Stored and returned as the same Date object, so changing the one a caller holds changes this
	 * bean.
	 */
	private Date downloadTime;
	private int appVersionCode;
	private String extend;
	private String iconDownloadUrl;
	private String appDetailUrl;
	private String appVersionName;
	/**
	 * transient, so default serialization skips packageInfo and icon, and a deserialized bean has
	 * both null until they are set again.
	 */
	private transient PackageInfo packageInfo;
	private transient Bitmap icon;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	public Date getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(Date downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getIconDownloadUrl() {
		return iconDownloadUrl;
	}

	public void setIconDownloadUrl(String iconDownloadUrl) {
		this.iconDownloadUrl = iconDownloadUrl;
	}

	public String getAppDetailUrl() {
		return appDetailUrl;
	}

	public void setAppDetailUrl(String appDetailUrl) {
		this.appDetailUrl = appDetailUrl;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
