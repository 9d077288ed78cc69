/*
 * Tests two rows of the my-zone menu against the market server started by Host.start(). The first
 * test drives 检查更新: it compares the app's own versionCode with the client the server offers,
 * downloads the offered APK and hands it to the system installer, or shows a toast when nothing is
 * newer. The second test covers 退出: Cancel changes nothing, while OK finishes MainActivity, stops
 * DownloadService and moves a running download out of its downloading status. The h1000dp
 * qualifier makes the screen tall enough for every menu row to be laid out as a child.
 */
package com.obnero.myzone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.R;
import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.download.DownloadService;
import com.obnero.host.Host;

import java.io.File;
import java.nio.file.Files;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyZoneMenuTest {

	/**
	 * Overwrites the versionCode of the app's own package in the shadow package manager. Later
	 * update checks compare the server's client version against this number: at 1 an update is
	 * offered, and at 2 the app is current.
	 */
	private static void ownVersion(int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
	}

	@Test
	public void checkUpdateOffersTheNewerClientAndInstallsItOrSaysItIsCurrent() throws Exception {
		MarketServer server = Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start's own silent check already offers it (app 1, stand-in 2)
		Host.waitFor("offer at start", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		atStart.dismiss();

		// Row 3 is 检查更新, as the second test's row list confirms. The wait compares by identity
		// because getLatestAlertDialog() still returns the dismissed start dialog until a new one
		// is created.
		MyZone.click(MyZone.menu(main), 3);
		Host.waitFor("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("新增礼包盒子"));
		// OK downloads the client; the install intent is a VIEW of the saved file with the
		// package-archive MIME type, and its bytes must equal what the server serves for act=apk.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		Host.waitFor("install", () -> (install[0] = MyZone.started()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(server.apkBytes("act=apk"), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

		// With the own version at 2 the same check finds nothing newer: it shows a toast, and the
		// latest dialog is still the one already answered. The 3 vcode requests are the start's
		// check plus the two menu clicks.
		ownVersion(2);
		MyZone.click(MyZone.menu(main), 3);
		Host.waitFor("toast", () -> "当前版本已是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, server.received("vcode").size());
	}

	@Test
	public void exitAsksFirstAndOkPausesDownloadsStopsTheServiceAndClosesTheApp() {
		MarketServer server = Host.start();
		// With version 2 the start's client check has nothing to offer, so no offer dialog sits
		// above the exit dialogs tested below.
		ownVersion(2);
		MainActivity main = MyZone.startWithOldVersions();
		ListView list = MyZone.openUpdates(server, main);
		// Pacing the server's replies keeps the 星辰传说 download (row 1) in progress while the menu
		// is used; the wait needs status 6 and some bytes already written.
		server.setPace(1024, 200);
		list.getChildAt(1).findViewById(R.id.updateButton).performClick();
		DBDownloadDao dao = new DBDownloadDao(RuntimeEnvironment.getApplication());
		Host.waitFor("downloading", () -> {
			DownloadBean row = dao.getByUniqueId("com.example.starlegend*-*3");
			return row != null && row.getStatus() == 6 && row.getCurrentDownloadSize() > 0;
		});

		ListView menu = MyZone.menu(main);
		String[] rows = { "下载管理", "更新缷载", "我的游戏礼包", "检查更新", "退出" };
		assertEquals(rows.length, menu.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) menu.getChildAt(i).findViewById(R.id.mTextView)).getText().toString());
		}
		// Row 4 is 退出; clicking it shows the confirm dialog. btn_2 closes the dialog but leaves
		// the activity running and the download at status 6.
		MyZone.click(menu, 4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定退出?", ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
		dialog.findViewById(R.id.btn_2).performClick();
		Host.idle(200);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertEquals(6, dao.getByUniqueId("com.example.starlegend*-*3").getStatus());

		// Back on the tab asks the same; OK ends it all
		main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the current tab must create a fresh dialog, not reshow the cancelled one.
		Dialog back = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, back);
		assertTrue(back.isShowing());
		// btn_1 confirms the exit: MainActivity finishes, DownloadService's stop is recorded, and
		// the running download's record drops from 6 to 4.
		back.findViewById(R.id.btn_1).performClick();
		Host.waitFor("exit", main::isFinishing);
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(4, dao.getByUniqueId("com.example.starlegend*-*3").getStatus());
	}
}
