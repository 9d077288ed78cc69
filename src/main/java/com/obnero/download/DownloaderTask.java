/*
 * Downloads one URL into a local file on a worker thread, picking up from whatever bytes the file
 * already holds, and reports back through a Handler. The constructor builds a status-bar
 * notification. run() then streams the body into the file, writes status, size and progress to the
 * DAO, and posts notification updates and what-coded messages on the handler. cancel() may be
 * called from another thread: it sets a volatile flag that the read loop and every posted
 * notification runnable check. The getters expose the byte counts, speed and percentage that run()
 * keeps updating.
 */
package com.obnero.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.obnero.R;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.util.ConnectivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载（支持断点续传）任务
 * 
 */
public class DownloaderTask implements Runnable {
	/**
	 * Copied into the bean as its unique id and sent as "appId" with each progress message, so
	 * setID has to be called before run() or both carry null.
	 */
	private String ID;
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getID() {
		return ID;
	}
	private final String TAG = "Stone-DownloaderTask";
	private String url;// 要下载文件的URL
	private String localPath;// 文件保存路径
	private String resourceId;// 文件唯一标识
	private Context mContext;
	/**
	 * Volatile because cancel() writes it from another thread while run() and the handler
	 * runnables read it.
	 */
	private volatile boolean isCancel = false;
	/**
	 * current counts the bytes already on disk plus those read in this run; total is the remote
	 * remainder plus the on-disk length. Both are set only in run().
	 */
	private long current;// 当前已下载了多少
	private long total; // 文件总大小
	private int speed; // 当前下载文件的速度,每秒多少k
	private int progress = 0; // 当前下载进度
	private Handler handler;
	private DBDownloadDao dao;

	private Notification notification; // 下载到通知栏的通知对象
	private PendingIntent pendingIntent; // 下载进度正在更新时，点击图标要跳转到的意图
	private NotificationManager notificationManager;// notification的管理器

	/**
	 * Taken from resourceId.hashCode(), so tasks with the same resourceId share one notification
	 * slot, and a null resourceId makes the constructor throw.
	 */
	private int notificationID; // 标识通知栏图标
	private String appName; // app名称
	private String iconUrl; // app的图标地址
	private String extend;


	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Builds the notification at once, so the Context must already be usable. fileName becomes the
	 * notification title and the bean's filename; extend is stored as both the bean's extend and
	 * its detail URL.
	 */
	public DownloaderTask(Context mContext, String downUrl, String fileName, String filePath,
						  String resourceId, String extend, DBDownloadDao dao, Handler handler) {

		this.mContext = mContext;// 上下文环境
		this.url = downUrl; // 下载链接
		this.localPath = filePath; // 文件保存到本地的路径
		this.resourceId = resourceId;

		this.dao = dao; // dao对象用户更新下载时数据库的中状态保存下载状态，如进度等
		this.handler = handler;

		this.notificationID = resourceId.hashCode(); // 标识通知id
		this.appName = fileName; // 文件名称
		this.extend = extend; // 应用app具体信息地址
		initDownNotification();
		Log.i(TAG, "DownloaderTask()-notificationID:" + notificationID);
	}
	public long getCurrentSize() {
		return current;
	}
	public long getTotalSize() {
		return total;
	}
	public int getSpeed() {
		return speed;
	}
	public int getProgress() {
		return progress;
	}
	public String getUrl() {
		return url;
	}
	public String getLocalPath() {
		return localPath;
	}
	public String getResourceId() {
		return resourceId;
	}


	/**
	 * Sets the flag and clears the notification; the loop checks the flag once per buffer, so one
	 * more read may complete before the task stops, but it posts no progress.
	 */
	public void cancel() {
		isCancel = true;
		cancelNotification();
	}

	// Through the handler like every notify, so a notify posted earlier cannot come after it.
	private void cancelNotification() {
		handler.post(new Runnable() {
			public void run() {
				notificationManager.cancel(notificationID);
			}
		});
	}

	/**
	 * Appends to whatever is already in the local file and asks the server for the rest with a
	 * Range header. Status 6 marks the download as running; finally moves it to 4 if it is still 6
	 * there. Messages: 1000 done, 1005 progress, 1001 error, 1004 always sent last once the task
	 * has begun.
	 */
	public void run() {
		// Time base for the speed figure computed in the read loop.
		long startTime = System.currentTimeMillis();
		// A task paused or cancelled before it began does not run.
		if (isCancel)
			return;
		HttpEntity downloadEntity = null;
		InputStream input = null;
		OutputStream out = null;
		// One bean carries the task's fields into the DAO update and into the success and failure
		// messages.
		final DownloadBean db = new DownloadBean();
		db.setUniqueId(this.getID());
		Log.i(TAG, "extend:"+extend);
		db.setExtend(this.extend);
		db.setFilename(appName);
		db.setIconDownloadUrl(iconUrl);
		db.setAppDetailUrl(extend);
		try {
			Log.i(TAG, "run()~~~localPath：" + localPath + "开始下载");
			File f = new File(localPath); // 存储到本地的文件对象
			File parentPathFile = f.getParentFile();
			// Creates missing parent folders. A directory at the target path is removed
			// (File.delete only succeeds on an empty one) so that a file can be created there.
			if (parentPathFile != null && !parentPathFile.exists())
				parentPathFile.mkdirs();
			if (f.isDirectory())
				f.delete();
			if(!f.exists()){
				f.createNewFile();
			}
			// 显示初始通知栏，告知用户的通知
			if (progress < 100) {
				handler.post(new Runnable() {
					public void run() {
						if (!isCancel) {
							notification.contentIntent = pendingIntent;
							notificationManager.notify(notificationID, notification);
						}
					}
				});
			}
			// Append mode keeps the partial file that the Range request continues.
			out = new FileOutputStream(f, true);// 写文件的输出流，当文件不存在时，系统会根据localPath自动创建一个新的文件
			HttpGet get = new HttpGet(url);// HttpGet对象，要向服务器请求的对象

			// Resumes from the local length, so 4096 bytes on disk sends "bytes=4096-". A server
			// that ignores the Range header answers 200 with the whole body, which then replaces
			// the local file; any status but 200 or 206 is a failed download.
			get.addHeader("Range", "bytes=" + f.length() + "-"); // 断点续传代码
			HttpClient client = new DefaultHttpClient();// 创建的客户端对象
			// 显示设置代理
			if ("cmwap".equals(ConnectivityUtil.getAPNType(mContext))) {
				HttpHost mProxy = new HttpHost("10.0.0.172", 80, "http");
				client.getParams().setParameter("http.route.default-proxy",
						mProxy);
			}
			HttpResponse response = client.execute(get); // 返回的结果集对象
			int code = response.getStatusLine().getStatusCode();
			// A full 200 body must not be appended to the old bytes, so the stream is reopened
			// without append, which truncates the file to zero length.
			if (code == 200) {
				out.close();
				out = new FileOutputStream(f);
			} else if (code != 206) {
				throw new IOException("HTTP " + code);
			}
			// 执行请求，并得到response返回的对象
			downloadEntity = response.getEntity(); // 返回body内容
			input = downloadEntity.getContent();
			/*
			 * 实体内容长度，单位是字节，加上本地已有部分即为文件总大小
			 */
			total = downloadEntity.getContentLength() + f.length();
			current = f.length();// 断点续传所导致的
			// 下载要更新出UI
			final int p = (int) (current * 100 / total);
			handler.post(new Runnable() {
				public void run() {
					if (p <= 100 && !isCancel) {
						notification.contentIntent = pendingIntent;
						notification.contentView
								.setTextViewText(R.id.progress_text, "" + p
										+ "%");
						notification.contentView.setProgressBar(
								R.id.progress_bar, 100, p, false);
						notificationManager.notify(notificationID,
								notification);
					}
				}
			});
			// 更新状态
			db.setStatus(DownloadStatus.DOWNLOADING);
			db.setUrl(url);
			db.setFileSize(total);
			dao.updateDownloadBeanByUrl(db);
			byte[] buf = new byte[1024];
			int numread;
			progress = 0; // 进度信息
			// For a total of 10096 this is 100. Below 100 bytes it is 0, which turns off the
			// periodic progress updates in the loop.
			long bytesPerPercent = total / 100; // 进度信息
			int i = 0;

			while (!isCancel) {
				// If the file is removed mid-download, its database row is dropped and the loop
				// stops without sending a success or failure message.
				if (!f.exists()) {
					dao.delete(url);
					break;
				}

				numread = input.read(buf);// 读取数据
				// A read of -1 before current reaches total means the stream ended early. The loop
				// then exits without success, and the row is left for the finally block to make
				// resumable.
				if (numread <= 0) {// 数据是否读取完毕
					if(current<total)
						break;
					Log.e(TAG, "progress:" + progress + "notificationID:"
							+ notificationID);
					// On completion the notification is cleared, the row is marked downloaded, and
					// the bean with localPath and resourceId goes to the handler.
					cancelNotification();
					// 数据库中更新状态
					dao.updateDownloadStatus(this.url, DownloadStatus.DOWNLOADED);
					// 更新界面
					Message message = handler.obtainMessage();
					db.setProgress(progress);
					db.setLocalPath(localPath);
					db.setUrl(url);
					db.setResourceId(resourceId);
					message.obj = db;
					Log.e(TAG, "IconUrl:" + db.getIconDownloadUrl());
					message.what = DownloadService.DOWNLOAD_SUCCESS;
					handler.sendMessage(message);
					break;
				}
				current += numread;// 增加数据
				out.write(buf, 0, numread);
				// Bytes per millisecond since the start, roughly KB per second. The resumed
				// on-disk bytes count too, so 500000 bytes after 1000 ms gives 500.
				speed = (int) (current / (System.currentTimeMillis() - startTime));
				// Fires when current lands within 1024 bytes past a multiple of bytesPerPercent. A
				// total of 1024000 gives 10240, so roughly every tenth full buffer; a
				// bytesPerPercent of 1024 or less lets every read through.
				if (bytesPerPercent != 0 && current % bytesPerPercent < 1024 && !isCancel) {
					i++;
					if (i != 1) {
						continue;
					}
					// Each update stores progress and byte count in the DAO, refreshes the
					// notification, and posts a progress message carrying "size" and "appId".
					progress = (int) (current * 100 / total);
					db.setProgress(progress);
					dao.updateDownloadProgress(this.url, progress, current);
					updateDownNotification(progress);
					Message msg = handler.obtainMessage();
					msg.what = DownloadService.DOWNLOADING;
					Bundle b = msg.getData();
					b.putInt("size", progress);
					b.putString("appId", db.getUniqueId());
					msg.setData(b);
					handler.sendMessage(msg);
					Log.i(TAG, "progress:" + progress);
					if (progress > 99) {
						cancelNotification();
					}
					i = 0;
				}
			}

		} catch (Throwable e) {
			Log.e(TAG, "下载异常：" + "DownloadError:" + url, e);
			Log.e(TAG, localPath);
			// 删除文件
			dao.delete(url);
			Message message = handler.obtainMessage();
			db.setLocalPath(localPath);
			db.setUrl(url);
			db.setResourceId(resourceId);
			message.what = DownloadService.DOWNLOAD_FAILED;
			message.obj = db;
			handler.sendMessage(message);
			cancelNotification();
		} finally {
			cancelNotification();
			// 把状态信息设置为可重新下载
			try {
				// The status is read back from the DAO, so a row the loop left as downloading, for
				// instance after a cancel or an early stream end, becomes resumable; rows already
				// marked done or deleted are left alone.
				int status = dao.getDownloadStatus(url);
				if (status == DownloadStatus.DOWNLOADING) {
					dao.updateDownloadStatus(this.url, DownloadStatus.PAUSED);
				}
				if (input != null) {
					input.close();
				}
				out.close();
				if (downloadEntity != null) {
					downloadEntity.consumeContent();
				}
			} catch (Throwable e2) {
			} finally {
				handler.sendEmptyMessage(DownloadService.REFRESH_UI);
			}
		}
	}

	// 初始化通知栏相关信息
	private void initDownNotification() {
		// Starts with the system download icon, appName as ticker text, 0% and the preparing text.
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification = new Notification(android.R.drawable.stat_sys_download,
				appName, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext
				.getApplicationContext().getPackageName(),
				R.layout.download_notification);
		notification.contentView.setTextViewText(R.id.description, mContext
				.getString(R.string.prepare_download));
		notification.contentView.setTextViewText(R.id.title, appName);
		notification.contentView.setTextViewText(R.id.progress_text, "0%");
		notification.contentView.setImageViewResource(R.id.appIcon,
				android.R.drawable.stat_sys_download_done);
		notification.contentView.setProgressBar(R.id.progress_bar, 100, 0,
				false);
		// The click intent names no component and carries only a DownloadTask extra. With request
		// code 0 and FLAG_UPDATE_CURRENT, every task gets the same PendingIntent.
		Intent completingIntent = new Intent();
		completingIntent.putExtra("DownloadTask", true);
		pendingIntent = PendingIntent.getActivity(mContext, 0,
				completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager = (NotificationManager) mContext.getSystemService(
				Context.NOTIFICATION_SERVICE); 
	}

	// 更新通知栏相关信息
	private void updateDownNotification(final int progress) {
		// Posted to the handler rather than applied directly, because run() calls this from the
		// worker thread. At 100 or above the notification is cleared instead.
		if (progress < 100) {
			handler.post(new Runnable() {
				public void run() {
					if (isCancel)
						return;
					notification.contentView.setTextViewText(
							R.id.description, mContext
									.getString(R.string.downloading));
					notification.contentView.setTextViewText(
							R.id.progress_text, "" + progress + "%");
					notification.contentView.setProgressBar(R.id.progress_bar,
							100, progress, false);
					notificationManager.notify(notificationID, notification);
				}
			});
		} else { 
			cancelNotification();
		}
	}

}
