/*
 * Orders downloads by filename with String.compareTo, so case counts and upper case sorts first:
 * e.g. "Zoo" comes before "apple". Two null names compare equal.
 */
package com.obnero.ui.downloadui;

import com.obnero.download.DownloadBean;

import java.util.Comparator;

/**
 * 下载信息排序：按应用名称，没有名称的排在最后
 */
public class DownInfoComparator implements Comparator<DownloadBean> {

	/**
	 * Callers pass 0, the only order there is.
	 */
	public DownInfoComparator(int sortType) {
	}

	@Override
	public int compare(DownloadBean lhs, DownloadBean rhs) {
		String l = lhs.getFilename();
		String r = rhs.getFilename();
		if (l == null) {
			return r == null ? 0 : 1;
		}
		if (r == null) {
			return -1;
		}
		return l.compareTo(r);
	}
}
