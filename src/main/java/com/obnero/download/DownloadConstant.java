/*
 * Holds the broadcast action names and extra keys for download events, and the integer status
 * codes kept in download records. TextViewDownloadHandler maps seven of these statuses to button
 * states; QUEUE, UPDATEAPP and CANCEL leave its button unchanged.
 */
package com.obnero.download;

public class DownloadConstant {

	
	public final static String ACTION_DOWNLOAD_COMPLETE_BROADCAST = "com.obnero.action.downloadcomplete";
	public final static String ACTION_DOWNLOAD_ERROR_BROADCAST = "com.obnero.action.downloaderror";
	public final static String FLAG_DATA_PACKET = "FLAG_DATA_PACKET";
	
	/**
	 * Each code is distinct, from 0 to 10 except 1; switches rely on that.
	 */
	public class DownloadStatus{
		public final static int LOCALINSTALLED = 0;
		public final static int DOWNLOADED = 2;
		public final static int ERROR =  3;
		public final static int INSTALLED = 7;
		public final static int UNINSTALLED = 8;
		public final static int UPDATEAPP = 9;
		public final static int QUEUE =  5;
		public final static int DOWNLOADING =  6;
		public final static int PAUSED = 4;
		public final static int CANCEL =  10;
	}
	
	public class DownloadBroadcastParam{
		public final static  String URL = "URL";
				
		public final static  String LOCALPATH = "LOCALPATH";
		
		public final static  String RESOURSE_ID = "RESOURCE_ID";
		
		public final static  String EXTEND ="EXTEND";
	
	}
}
