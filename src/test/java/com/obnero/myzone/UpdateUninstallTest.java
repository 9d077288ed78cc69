/*
 * Tests the 更新缷载 list and the manage screen against old installed versions of two catalog apps and
 * one local app. Each test calls Host.start() first, installs or removes packages through the
 * shadow package manager, and then feeds the matching package broadcast straight to
 * PackageReceiver. The download records are then checked through DBDownloadDao by unique id and
 * status, and the list rows through their text and update-button visibility. The app's threads and
 * the server's sockets are real, so every asynchronous change is awaited with Host.waitFor rather
 * than asserted at once.
 */
package com.obnero.myzone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MarketApplication;
import com.obnero.PackageReceiver;
import com.obnero.R;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.Settings;
import com.obnero.host.Host;
import com.obnero.ui.ManageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UpdateUninstallTest {

	/**
	 * Reads a text view inside a laid-out row; the row must be a visible child, not just an
	 * adapter position.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Gives the visibility of the row's update button: VISIBLE marks a row that offers an update,
	 * INVISIBLE a row that does not.
	 */
	private static int updateButton(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.updateButton).getVisibility();
	}

	/** The system's package broadcast (Robolectric drops the manifest filter's data scheme, so it is handed over directly). */
	private static void broadcast(String action, String pkg) {
		// The package: URI carries the package name the receiver acts on, as the system's own
		// broadcasts do.
		new PackageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + pkg)));
	}

	@Test
	public void startCheckListsUpdatesFirstAndUpdateDownloadsTheNewVersion() throws Exception {
		MarketServer server = Host.start();
		ListView list = MyZone.openUpdates(server, MyZone.startWithOldVersions());

		// The start's update check is a POST whose appinfo and vcode parameters are comma-joined
		// lists in the same order. The index of com.example.safeguard in appinfo therefore picks
		// its installed code, 1, out of vcode.
		MarketServer.Request check = server.received("update").get(0);
		assertEquals("POST", check.method);
		assertTrue(check.param("appinfo"), check.param("appinfo").contains("com.example.starlegend,"));
		List<String> pkgs = List.of(check.param("appinfo").split(","));
		assertEquals("1", check.param("vcode").split(",")[pkgs.indexOf("com.example.safeguard")]);

		// Rows that have updates come first, each showing the new version; the installed text is
		// V1.0 because Host.install sets versionName to the code plus ".0". Every row after the
		// first two has no update to offer.
		assertEquals("安心卫士", text(list, 0, R.id.item_name));
		assertEquals("更新： V3.1", text(list, 0, R.id.item_update));
		assertEquals("星辰传说", text(list, 1, R.id.item_name));
		assertEquals("更新： V1.2", text(list, 1, R.id.item_update));
		assertEquals("已安装： V1.0", text(list, 1, R.id.item_intalled));
		assertEquals(View.VISIBLE, updateButton(list, 1));
		for (int i = 2; i < list.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, updateButton(list, i));
		}

		// update 星辰传说: the new version is downloaded under its own id, then its install marks it installed
		list.getChildAt(1).findViewById(R.id.updateButton).performClick();
		DBDownloadDao dao = new DBDownloadDao(RuntimeEnvironment.getApplication());
		// the service's own end of the download (over map, status 2) comes before the install
		Host.waitFor("download", () -> {
			DownloadBean row = dao.getByUniqueId("com.example.starlegend*-*3");
			return row != null && row.getStatus() == 2
					&& MarketApplication.getInstance().getOverMap().containsKey("com.example.starlegend*-*3");
		});
		File apk = new File(dao.getByUniqueId("com.example.starlegend*-*3").getLocalPath());
		// The file saved under the record's local path must equal the server's APK for entry 1,
		// byte for byte.
		assertArrayEquals(server.apkBytes(1), Files.readAllBytes(apk.toPath()));

		// Reinstalling at versionCode 3 with the ADDED broadcast moves the record to 7. The list
		// is rebuilt, so 星辰传说 now sits in row 2 showing V3.0.
		Host.install("com.example.starlegend", 3, "星辰传说");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starlegend");
		Host.waitFor("installed", () -> dao.getByUniqueId("com.example.starlegend*-*3").getStatus() == 7);
		// the list is rebuilt with one update left: only the first row offers it
		Host.waitFor("refresh", () -> text(list, 2, R.id.item_intalled).equals("已安装： V3.0"));
		assertEquals("星辰传说", text(list, 2, R.id.item_name));
		assertEquals("安心卫士", text(list, 0, R.id.item_name));
		assertEquals(View.VISIBLE, updateButton(list, 0));
		for (int i = 1; i < list.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, updateButton(list, i));
		}

		// the old version installed again: the update is offered again, and its add restarts the installed record
		Host.install("com.example.starlegend", 1, "星辰传说");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starlegend");
		Host.waitFor("offered again", () -> text(list, 1, R.id.item_name).equals("星辰传说") && updateButton(list, 1) == View.VISIBLE);
		assertTrue(apk.exists());
		assertEquals(7, dao.getByUniqueId("com.example.starlegend*-*3").getStatus());
		list.getChildAt(1).findViewById(R.id.updateButton).performClick();
		assertEquals(6, dao.getByUniqueId("com.example.starlegend*-*3").getStatus());
		Host.waitFor("downloaded again", () -> dao.getByUniqueId("com.example.starlegend*-*3").getStatus() == 2
				&& MyZone.started() != null);
	}

	@Test
	public void otherManagerUpdatesAllThenListsWhatIsLeftAndTheFinishedUpdate() throws Exception {
		// The labels matter here: the second one equals the name of a file placed in the download
		// folder below, so the update and its later deletion run next to an unrelated file with
		// the same name.
		MarketServer server = Host.start();
		MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();
		Host.install("com.example.starlegend", 1, "Survival");
		Host.install("com.example.safeguard", 1, "Guard_20130512093000");
		Host.install("com.example.localnotes", 1, "本地记事本");
		// a file named like an app, left in the download folder
		File same = new File(Settings.getDownloadDir(app), "Guard_20130512093000");
		same.getParentFile().mkdirs();
		assertTrue(same.createNewFile());
		MyZone.start();
		// Two apps have updates, so the update map must hold two entries before ManageActivity
		// opens; its embedded uninstall and download pages are reached through its
		// LocalActivityManager.
		Host.waitFor("update check", () -> app.getUpdateAppMap().size() == 2);
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, new Intent(app, ManageActivity.class)).setup().get();
		ListView list = (ListView) manage.getLocalActivityManager().getActivity("uninstall").findViewById(R.id.app_manage_list);
		Host.waitFor("list", () -> list.getChildCount() >= 3);
		assertEquals(View.VISIBLE, updateButton(list, 0));
		assertEquals(View.VISIBLE, updateButton(list, 1));
		assertEquals(View.INVISIBLE, updateButton(list, 2));

		// 全部更新 from a row's panel downloads both
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.idle(100);
		list.getChildAt(0).findViewById(R.id.allupdata).performClick();
		DBDownloadDao dao = new DBDownloadDao(app);
		Host.waitFor("downloads", () -> app.getOverMap().containsKey("com.example.starlegend*-*3")
				&& app.getOverMap().containsKey("com.example.safeguard*-*6"));
		// the installed update leaves one: only the first row offers it
		Host.install("com.example.starlegend", 3, "Survival");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starlegend");
		Host.waitFor("installed", () -> dao.getByUniqueId("com.example.starlegend*-*3").getStatus() == 7);
		Host.waitFor("refresh", () -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (text(list, i, R.id.item_name).equals("Survival"))
					return text(list, i, R.id.item_intalled).equals("已安装： V3.0");
			return false;
		});
		assertEquals("Guard_20130512093000", text(list, 0, R.id.item_name));
		for (int i = 1; i < list.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, updateButton(list, i));
		}

		// the finished update keeps its whole name, with its version code
		ExpandableListView downloads = (ExpandableListView) manage.getLocalActivityManager().getActivity("download")
				.findViewById(R.id.myEListView);
		String[] version = new String[1];
		// The download page fills asynchronously, so the wait searches for the Survival row until
		// its version column has text. The expected "---版本号：3" carries the downloaded version
		// code.
		Host.waitFor("finished row", () -> {
			for (int i = 0; i < downloads.getChildCount(); i++) {
				TextView name = downloads.getChildAt(i).findViewById(R.id.tvAppName);
				if (name != null && name.getText().toString().equals("Survival"))
					version[0] = ((TextView) downloads.getChildAt(i).findViewById(R.id.tvRight)).getText().toString();
			}
			return version[0] != null && !version[0].isEmpty();
		});
		assertEquals("---版本号：3", version[0]);
		// deleting a finished row drops it and its file
		View guard = null;
		for (int i = 0; i < downloads.getChildCount(); i++) {
			TextView name = downloads.getChildAt(i).findViewById(R.id.tvAppName);
			if (name != null && name.getText().toString().startsWith("Guard"))
				guard = downloads.getChildAt(i);
		}
		downloads.performItemClick(guard, downloads.getPositionForView(guard), 0);
		Host.idle(100);
		// The local path is read before the delete, since the record is removed along with the
		// row.
		File guardApk = new File(dao.getByUniqueId("com.example.safeguard*-*6").getLocalPath());
		guard.findViewById(R.id.layoutGoon).performClick();
		Host.waitFor("row gone", () -> {
			for (int i = 0; i < downloads.getChildCount(); i++) {
				TextView name = downloads.getChildAt(i).findViewById(R.id.tvAppName);
				if (name != null && name.getText().toString().startsWith("Guard"))
					return false;
			}
			return true;
		});
		// The file is deleted some time after the row disappears, so the test idles before
		// checking that the file is gone.
		Host.idle(600);
		assertFalse(guardApk.exists());
	}

	@Test
	public void uninstallStartsTheSystemUninstallAndTheAppLeavesTheList() {
		MarketServer server = Host.start();
		ListView list = MyZone.openUpdates(server, MyZone.startWithOldVersions());
		int rows = list.getAdapter().getCount();
		// Row 3 is the local app, which has no catalog update. Clicking its layout opens the panel
		// that holds the uninstall button.
		assertEquals("本地记事本", text(list, 3, R.id.item_name));

		list.getChildAt(3).findViewById(R.id.item_layout).performClick();
		Host.idle(100);
		list.getChildAt(3).findViewById(R.id.uninstall).performClick();
		Intent uninstall = MyZone.started();
		// The app only asks the system to uninstall, with an ACTION_DELETE intent for
		// package:com.example.localnotes. The shadow package manager removal plays the part of the
		// system uninstaller.
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.localnotes", uninstall.getDataString());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.localnotes");
		// back from the system's uninstaller, the screen loads its lists again
		Activity screen = (Activity) list.getContext();
		// Resetting the toasts first means only the reload triggered by this pause and resume can
		// produce 加载成功.
		ShadowToast.reset();
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnResume(screen);
		Host.waitFor("reload", () -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The REMOVED broadcast then drops the app from the adapter, leaving exactly one row fewer
		// than before the uninstall.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.localnotes");
		Host.waitFor("removed", () -> list.getAdapter().getCount() == rows - 1);
		Host.idle(200);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(!text(list, i, R.id.item_name).equals("本地记事本"));
		}
	}
}
