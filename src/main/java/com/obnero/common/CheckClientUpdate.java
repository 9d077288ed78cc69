/*
 * Checks, on a worker thread, whether the server offers a newer build than the installed one. It
 * reads the installed versionCode and fetches a JSON reply from the update URL. From that reply it
 * parses the version code, the update text and the version name. If the server code is a number
 * larger than the installed one, the text and name go to UpdateManager. Otherwise a "latest
 * version" toast appears, but only when isShow is set. A reply whose code is empty or not numeric
 * does nothing.
 */
package com.obnero.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obnero.NetConnectFactory;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.ui.UpdateManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 客户端升级，检查是否需要升级
 * 
 */
public class CheckClientUpdate {

	private static final String TAG = "Stone-CheckClientUpdate";

	private Activity act;
	/**
	 * Only affects the already-up-to-date case, where it decides whether the toast is shown.
	 */
	private boolean isShow;

	public CheckClientUpdate(Activity act, boolean isShow) {
		this.act = act;
		this.isShow = isShow;
	}

	public void updateClient() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = act.getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = packageManager.getPackageInfo(
							act.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				int version = packInfo.versionCode;
				// Starts empty so the parsing below still runs when the request throws.
				String result = "";
				try {
					result = NetConnectFactory.createConnect(
							act, "http://update.example/index.php?act=vcode");
					Log.e(TAG, "result:" + result);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String softNewVcode = JsonUtil.getVcodeResult(result);
				String updataconent = JsonUtil.getContentResult(result);
				String softVname = JsonUtil.getVnameResult(result);
				Log.e(TAG, "1SoftNewVcode:" + softNewVcode);
				// The digits-only regex keeps Integer.valueOf from seeing text such as "1.2",
				// which is skipped silently.
				if (softNewVcode != null && softNewVcode.trim().length() != 0
						&& softNewVcode.matches("[0-9]+")) {
					int update_softvode = Integer.valueOf(softNewVcode);
					// version小于update_softvode时提示升级；
					Log.e(TAG, "2version:" + version + ",update_softvode"
							+ update_softvode);

					// For example, installed 11 and server 12 starts the update, while 12 and 12
					// falls to the toast branch.
					if (version < update_softvode) {
						// UpdateManager 在此后台线程中创建，需要先准备 Looper
						Looper.prepare();
						Log.e(TAG, "act:" + act + "");
						// The update text and version name shown here come from the same response
						// as the version code.
						UpdateManager mUpdateManager = new UpdateManager(act);
						mUpdateManager.checkUpdateInfo(updataconent,
								softVname);
					} else {
						if (isShow) {
							// A Toast must be shown on the UI thread, so it is posted there from
							// this worker.
							act.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(act,
											"当前版本已是最新版本.", Toast.LENGTH_LONG)
											.show();
								}
							});
						}
					}
				}
			}
		}).start();
	}
}
