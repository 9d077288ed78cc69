/*
 * Checks for, and creates, a launcher shortcut to LoadingActivity. isExistShortcut queries the
 * launcher's favorites provider by title and returns false on any error; createShortcut broadcasts
 * an install request carrying the name, a launch intent and an icon resource.
 */
package com.obnero.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.obnero.LoadingActivity;
import com.obnero.R;

/**
 * 桌面快捷方式
 */
public class ShortCutUtils {
	private static final String TAG = "ShortCutUtils";

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static final String LAUNCHER_FAVORITES = "content://com.android.launcher.settings/favorites?notify=true";

	/**
	 * Looks for a launcher favorite titled with the app name. A launcher that does not publish
	 * its favorites counts as no shortcut.
	 */
	public static boolean isExistShortcut(Context context) {
		boolean isExist = false;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Matches on the title alone, against R.string.app_name, so a shortcut made under
			// another appNameRes would not be found.
			c = cr.query(Uri.parse(LAUNCHER_FAVORITES), new String[] {
					"title", "iconResource" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			if (c != null && c.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isExistShortcut()", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isExist;
	}

	/**
	 * 创建快捷方式，启动LoadingActivity
	 */
	public static void createShortcut(Context context, int appNameRes,
			int iconRes) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(appNameRes));
		// Asks the launcher not to add a second copy; whether it complies is up to the launcher.
		shortcut.putExtra("duplicate", false);

		// ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start the app the way its launcher
		// icon does.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LoadingActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);

		// A resource reference, not a bitmap, so the launcher loads the icon from this package
		// itself.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				iconRes);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		context.sendBroadcast(shortcut);
	}
}
