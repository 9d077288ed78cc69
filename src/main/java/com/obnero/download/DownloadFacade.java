/*
 * Implements the download binder interface. add, pause, cancel and resume turn client requests
 * into three things: DownloadParam entries on the queue shared with DownloadService, rows in the
 * download DAO, and cancellations of running tasks in the shared url-keyed map. The service's
 * queue manager later polls that queue and starts the tasks, so these methods only enqueue,
 * dequeue or stop work and never download themselves. Queue membership goes by DownloadParam
 * equality, which compares only url and service, so any param built from the same url finds a
 * queued one.
 */
package com.obnero.download;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.obnero.bean.ApplicationInfo;
import com.obnero.download.DownloadConstant.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.FileUtils;

public class DownloadFacade extends IDownloadFacade.Stub {
	
	private final String TAG = "Stone-DownloadFacade";

    /**
     * Running tasks keyed by url, the same map the service fills when it starts a task; pause,
     * cancel and resume stop tasks through it.
     */
    private Map<String, DownloaderTask> downloadingTasksHolder;
    private DownloadService service;
	private Handler handler;
	private DBDownloadDao dao;
	/**
	 * Pending requests shared with the service's queue manager, which polls it; a url waits here
	 * until a download slot frees.
	 */
	private Queue<DownloadParam> downloadTaskQueue;
	private ApplicationInfo applicationInfo;

	public DownloadFacade(DownloadService service,
			Queue<DownloadParam> downloadTaskQueue,
			Map<String, DownloaderTask> downloadingTasksHolder,
			DBDownloadDao dao, Handler handler) {
		this.service = service;
		this.dao = dao;
		this.downloadingTasksHolder = downloadingTasksHolder;
		this.downloadTaskQueue = downloadTaskQueue;
		this.handler = handler;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * Builds the target path, then checks it. A null url, or a path that resolves outside the
	 * download directory, is answered with DOWNLOAD_DATA_ERROR. Otherwise the method pauses an
	 * already queued url, re-queues an existing row, or writes a new row and queues it.
	 */
	@Override
	public void add(String uniqueId, String url, String fileName, String resourceId,
			int appVersionCode, long fileSize, String extend,
			String iconDownloadUrl) throws RemoteException {
		String downloadPath = "";
		// 如果是下载数据包，则下载路径要根据数据包名动态拼接
		if (extend != null & "FLAG_DATA_PACKET".equals(extend)) {
			// Data packet names carry a bracketed part: for "maps[v2]" indexStart is 4 and
			// indexEnd is 7, so dataName is "maps" and, with resourceId "res" and version 3, the
			// path is dir/res-3/maps.zip.
			int indexStart = fileName.indexOf("[");
			int indexEnd = fileName.indexOf("]");
			// At least one character must sit between the brackets; "a[]" fails here and leaves
			// downloadPath empty.
			if (indexStart != -1 && indexEnd != -1 && indexEnd > indexStart + 1) {
				String dataName = fileName.substring(0, indexStart);
				// 下载目录/resourceId-version/数据包名.zip
				downloadPath = Settings.getDownloadDir(service)
						+ File.separator + resourceId + "-" + appVersionCode
						+ File.separator + dataName + ".zip";
				// The suffix gives the packet a unique id distinct from the app's id for the same
				// resource.
				uniqueId += "数据包";
			}
		} else {
			// 下载目录/resourceId-version
			downloadPath = Settings.getDownloadDir(service) + File.separator
					+ resourceId + "-" + appVersionCode;
		}
		Log.i(TAG, "add（）～～～～下载文件存放目录:" + downloadPath);
		// An empty path skips the containment check; any other path must stay under the download
		// dir, so resourceId "../x", which resolves above it, is rejected.
		if (null == url || (downloadPath.length() > 0
				&& !isInsideDir(Settings.getDownloadDir(service), downloadPath))) {
			handler.sendEmptyMessage(DownloadService.DOWNLOAD_DATA_ERROR);
		} else {
			DownloadParam param = new DownloadParam(url, fileName, downloadPath,
					Param.REQ_TYPE_VALUE.ADD, resourceId, extend, service);
			param.setID(uniqueId);
			param.setIconUrl(iconDownloadUrl);
			Log.i(TAG, "add（）-ID:" + uniqueId + ",iconUrl:" + iconDownloadUrl);
			// 如果下载队列中已存在，则从队列中移除
			if (downloadTaskQueue.contains(param)) {
				downloadTaskQueue.remove(param);
				dao.updateDownloadStatus(url, DownloadStatus.PAUSED);
				service.refreshUI(service);
			} else {
				Log.d(TAG, "add（）-url:" + url);
				Log.d(TAG, "add（）-uniqueId:" + uniqueId);
				if (null == dao) {
					Log.w(TAG, "dao is null ");
				}
				DownloadBean db = dao.getByUniqueId(uniqueId);
				Log.i(TAG, "db:" + db);
				// A row only counts when its local file still exists; otherwise the record is
				// rebuilt below as a new download.
				if (db != null && new File(db.getLocalPath()).exists()) {
					// 状态为7时重新下载
					if (db.getStatus() == DownloadStatus.INSTALLED) {
						// An installed app is downloaded again from zero: the row is overwritten
						// in place with progress 0 and the fresh param is queued as ADD, so the
						// queue manager picks a new file name.
						Log.e(TAG, "add（）～～～～重新下载");
						db = new DownloadBean();
						db.setUniqueId(uniqueId);
						db.setUrl(url);
						db.setFilename(fileName);
						db.setStatus(DownloadStatus.DOWNLOADING);
						db.setResourceId(resourceId);
						File file = new File(downloadPath);
						db.setLocalPath(file.getAbsolutePath());
						db.setDownloadTime(new Date());
						db.setAppVersionCode(appVersionCode);
						db.setFileSize(fileSize);
						db.setCurrentDownloadSize(0);
						db.setDownloadTime(new Date());
						db.setExtend(extend);
						db.setIconDownloadUrl(iconDownloadUrl);
						Log.e(TAG, "add（）-修updateDownloadBeanByUniqueId");
						dao.updateDownloadBeanByUniqueId(db);
						Log.i(TAG, "add（）-修改任务开始下载");
						downloadTaskQueue.add(param);
					} else {// 没有安装
						Log.e(TAG,
								"add（）～～～～/数据库有，而且，没有安装");
						// pause drops any queued or running task for the url, then resume
						// re-queues it as RESUME, built from the stored row.
						pause(url, "");
						resume(url, "");
					}
				} else {
					// A new record replaces any earlier ones for this resourceId before it is
					// inserted; a data packet replaces only the records of its own url, so the
					// app's record stays.
					Log.e(TAG, "add（）-在这里applicationInfo变成了beans 向本地插入下载记录");
					db = new DownloadBean();
					String appDetailUrl;
					// A null extend is stored as the string "null"; any other value, including the
					// data packet flag, is stored as is.
					if (extend == null) {
						appDetailUrl = "null";
					} else {
						appDetailUrl = extend;
					}
					db.setUniqueId(uniqueId);
					db.setUrl(url);
					db.setFilename(fileName);
					db.setStatus(DownloadStatus.DOWNLOADING);
					db.setResourceId(resourceId);
					File file = new File(downloadPath);
					db.setLocalPath(file.getAbsolutePath());
					db.setDownloadTime(new Date());
					db.setAppVersionCode(appVersionCode);
					db.setFileSize(fileSize);
					db.setExtend(appDetailUrl);
					db.setIconDownloadUrl(iconDownloadUrl);
					Log.e(TAG, "add()-iconDownloadUrl:" + iconDownloadUrl);
					if ("FLAG_DATA_PACKET".equals(extend))
						dao.delete(url);
					else
						dao.deleteByResourceID(resourceId);
					Log.i(TAG, "add（）-数据库里增加一条数据");
					dao.add(db);// 把某一个应用的一条下载件应用条目加入到数据库
					Log.i(TAG, "add（）-下载任务添加到下载队列中");
					downloadTaskQueue.add(param);

				}
				service.refreshUI(service);
			}
		}

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * The trailing separator keeps a sibling such as /dl/ab2 from matching base /dl/ab. A path
	 * that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A queued url is simply dequeued. Otherwise the row is marked PAUSED and any running task is
	 * cancelled and dropped from the map, which lets the queue manager fill its slot. A null url
	 * only refreshes the UI.
	 */
	@Override
	public void pause(String url, String packageName) throws RemoteException {
		// 根据url 把某一个下载文件暂停应用下载
		if (null == url) {
			service.refreshUI(service);
		} else {
			// The request type 0 plays no part here, since equality uses only url and service.
			DownloadParam param = new DownloadParam(url, 0, service);
			// from queue.
			if (downloadTaskQueue.contains(param)) {
				downloadTaskQueue.remove(param);
				dao.updateDownloadStatus(url, DownloadStatus.PAUSED);
				service.refreshUI(service);
			} else {
				dao.updateDownloadStatus(url, DownloadStatus.PAUSED);
				DownloaderTask pauseTask;
				// Lookup, cancel and removal run together under the facade's lock, so two pause
				// calls cannot both cancel the same task.
				synchronized (this) {
					pauseTask = downloadingTasksHolder.get(url);
					if (pauseTask != null) {
						pauseTask.cancel();
						downloadingTasksHolder.remove(url);
					}
				}
				service.refreshUI(service);
			}
		}
	}

	/**
	 * Stops a running task and dequeues a waiting one. It then deletes the local file or directory
	 * named in the row, and the row itself; the row is marked CANCEL just before it is deleted. A
	 * null url does nothing, not even a refresh.
	 */
	@Override
	public void cancel(String url, String packageName) throws RemoteException {
		// 根据url删除应用的下载件
		if (null != url) {
			DownloaderTask cancelTask = downloadingTasksHolder.get(url);
			if (cancelTask != null) {
				cancelTask.cancel();
				downloadingTasksHolder.remove(url);
			}
			dao.updateDownloadStatus(url, DownloadStatus.CANCEL);
			downloadTaskQueue.remove(new DownloadParam(url, 0, service));
			DownloadBean db = dao.getByDownloadUrl(url);

			if (null != db) {
				File file = new File(db.getLocalPath());
				// deleteQuietly removes a file or a whole directory and swallows failures, so a
				// missing file does not stop the row deletion.
				FileUtils.deleteQuietly(file);
				dao.delete(url);
			}
			service.refreshUI(service);
		}

	}

	/**
	 * Cancels any running task for the url but leaves it in the map; the queue manager later puts
	 * the new task under the same key, replacing it. The param is rebuilt from the stored row with
	 * type RESUME, so the queue manager keeps the existing file name. A row must exist for this
	 * url.
	 */
	@Override
	public void resume(String url, String packageName) throws RemoteException {
		// 继续下载进度--根据已经标记的uri
		if (null != url) {
			DownloaderTask task = downloadingTasksHolder.get(url);
			if (null != task)
				task.cancel();// 取消一些下载操作
			dao.updateDownloadStatus(url, DownloadStatus.DOWNLOADING);
			DownloadBean db = dao.getByDownloadUrl(url);
			Log.e(TAG, "db:" + db);
			String fileName = db.getFilename();
			DownloadParam mDownloadParam = new DownloadParam(url, fileName,
					db.getLocalPath(), Param.REQ_TYPE_VALUE.RESUME, db.getResourceId(), db.getExtend(),
					service);
			mDownloadParam.setID(db.getUniqueId());
			mDownloadParam.setIconUrl(db.getIconDownloadUrl());
			downloadTaskQueue.add(mDownloadParam);
			service.refreshUI(service);
		}
	}

	/**
	 * Bundle keys and request type codes for download requests.
	 */
	public static final class Param {

		/** 请求类型 */
		public static final String REQ_TYPE = "REQ_TYPE";

		/**
		 * The queue manager compares against ADD only: ADD generates a fresh file name, any other
		 * type reuses the given one.
		 */
		public class REQ_TYPE_VALUE {
			public static final int ADD = 1;
			public static final int PAUSE = 2;
			public static final int RESUME = 3;
			public static final int CANCEL = 4;
		}

		/** 下载地址 */
		public static final String URL = "URL";

		/** 资源id */
		public static final String RESOURSE_ID = "RESOURCE_ID";

		/** 数据包版本号 */
		public static final String APP_VERSION = "APP_VERSION";

		/** 文件名 */
		public static final String FILENAME = "FILENAME";

		/** 文件大小 */
		public static final String FILE_SIZE = "FILE_SIZE";

		/** 扩展(数据包[扩展]为数据包) */
		public static final String EXTEND = "EXTEND";
	}

}
