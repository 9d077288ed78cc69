/*
 * Runs the client upgrade: a notice dialog with the new version's name and notes, then, if the
 * user accepts, a non-cancelable progress dialog while a new thread streams the APK to a file, and
 * finally the installer or a failure toast. All dialog work runs on the main looper through one
 * Handler. The download thread posts progress and the final step back through it, and
 * progressDialog is the state both sides share.
 */
package com.obnero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obnero.util.AppPackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客户端升级：提示新版本，下载并安装新的客户端。
 * CheckClientUpdate calls it from a worker thread whose Looper never runs, so every UI step is
 * posted to the main thread.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	/** 新版本客户端的下载地址 */
	private static final String APK_URL = "http://update.example/index.php?act=apk";

	/**
	 * A fixed file name, so each download overwrites the previous one in the same directory.
	 */
	private static final String APK_NAME = "market_update.apk";

	private Activity act;
	private Handler handler;
	private ProgressDialog progressDialog;

	public UpdateManager(Activity act) {
		// A dialog needs the top activity's window; a tab's activity has none of its own.
		while (act.getParent() != null) {
			act = act.getParent();
		}
		this.act = act;
		// Bound to the main looper, not the caller's thread, so posted steps run even from a
		// thread that never loops.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 显示新版本的名称和更新内容
	 */
	public void checkUpdateInfo(final String content, final String vname) {
		handler.post(new Runnable() {
			public void run() {
				showNoticeDialog(content, vname);
			}
		});
	}

	private void showNoticeDialog(String content, String vname) {
		// The notice is posted, so it may run after the activity began closing; showing a dialog
		// on a finishing window fails, so it is dropped.
		if (act.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("发现新版本 " + vname);
		builder.setMessage(content);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable: progress posts and the final dismiss all use this field, and it stays up
		// until the download thread posts its result.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The download runs off the main thread, where Android does not allow network I/O.
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/**
	 * Saves the APK under .MGP on external storage, or in the cache dir when external storage is
	 * not mounted, then starts the installer.
	 */
	private void downloadApk() {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), ".MGP");
		} else {
			dir = act.getCacheDir();
		}
		// The result is ignored; if the directory can't be made, opening the output stream throws
		// and the download ends as a failure.
		dir.mkdirs();
		final File apkFile = new File(dir, APK_NAME);

		boolean success = false;
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			conn = (HttpURLConnection) new URL(APK_URL).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			// This is -1 when the server sends no length; no progress is then posted, and the bar
			// stays at 0.
			int length = conn.getContentLength();
			input = conn.getInputStream();
			output = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4096];
			int count = 0;
			int len;
			while ((len = input.read(buffer)) > 0) {
				output.write(buffer, 0, len);
				count += len;
				if (length > 0) {
					// Long math keeps large files from overflowing int; e.g. 30,000,000 of
					// 60,000,000 bytes gives 50, where int math would overflow at 3,000,000,000.
					final int progress = (int) (count * 100L / length);
					handler.post(new Runnable() {
						public void run() {
							progressDialog.setProgress(progress);
						}
					});
				}
			}
			// Reached only when the read loop hits end of stream; any exception skips it.
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "downloadApk()", e);
		} finally {
			// An error while closing is logged and does not change success, since the whole body
			// was already written.
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "downloadApk()", e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Copied into a final local so the posted Runnable can read it.
		final boolean done = success;
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				if (done) {
					AppPackageUtils.installApp(act, Uri.fromFile(apkFile)
							.toString());
				} else {
					Toast.makeText(act, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
