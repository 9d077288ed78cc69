package com.obnero.common;

/**
 * 更新 提示小红框的数字  和 下载册的数字  （一个）
 * 
 * @ClassName: UpdateBoxAndDownloadDatas 
 *
 */
public interface UpdateBoxAndDownloadDatas {
	/**
	 * Refreshes the red badge count and the download count. It is called on every download button
	 * click.
	 */
	public void updateBoxAndDownloadNum();
}
