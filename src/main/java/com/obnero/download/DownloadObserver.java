/*
 * Callback contract: implementers receive a DownloadBean through process.
 */
package com.obnero.download;

public interface DownloadObserver {
	public void process(DownloadBean db);
}
