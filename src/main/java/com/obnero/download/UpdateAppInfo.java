/*
 * Plain holder for a finished download's file name, unique id and integer version, with only
 * getters and setters.
 */
package com.obnero.download;

/*
 * 下载完成通知实体
 * 
 */
public class UpdateAppInfo {
	private String filename; // 文件名

	private String uniqueId; // 文件唯一的Id

	private int mVersion; // 版本号

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public int getmVersion() {
		return mVersion;
	}

	public void setmVersion(int version) {
		mVersion = version;
	}

}
