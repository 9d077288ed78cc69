/*
 * Drives the download flow end to end under Robolectric, against the MarketServer that Host starts
 * before each test. Each test taps home-list buttons, download-manager row menus or sends package
 * broadcasts. It then checks the DBDownloadDao row status, the file in the download directory,
 * posted notifications, the title-bar badge and the install intent. setUp builds LoadingActivity
 * and then MainActivity from the intent the loader started. The helpers poll with Host.waitFor or
 * idle the looper. next() consumes the shadow application's queue of started activities, so
 * intents skipped while looking for one class are gone for later calls.
 */
package com.obnero.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.LoadingActivity;
import com.obnero.MainActivity;
import com.obnero.PackageReceiver;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.host.Host;
import com.obnero.ui.ManageActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.myzoneui.DownloadManageActivity;
import com.obnero.util.AppPackageUtils;

import java.io.File;
import java.nio.file.Files;

import market.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Unique ids as the download table keys them: package, then *-*, then the version code; file()
	 * turns them into the file name.
	 */
	private static final String STAR = "com.example.starlegend*-*3";
	private static final String BLOCK = "com.example.blockpop*-*4";
	/**
	 * The install prompt that ends a download is an activity intent for this class; downloaded()
	 * waits for it.
	 */
	private static final String INSTALLER = "com.android.packageinstaller.PackageInstallerActivity";

	private MarketServer server;
	private Application app;
	private DBDownloadDao dao;
	private MainActivity main;

	@Before
	public void setUp() {
		server = Host.start();
		app = RuntimeEnvironment.getApplication();
		dao = new DBDownloadDao(app);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The intent LoadingActivity queued for MainActivity is taken from the queue and used to
		// build it, so MainActivity gets whatever extras the loader set.
		Intent intent = next(MainActivity.class.getName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void homeRowDownloadsTheApkAndOffersToInstallIt() throws Exception {
		button("星辰传说").performClick();
		Intent install = downloaded();
		DownloadBean row = dao.getByUniqueId(STAR);
		// Status 2 is the state a finished download is left in, and the file must equal the bytes
		// the server serves for that apk.
		assertEquals(2, row.getStatus());
		assertArrayEquals(server.apkBytes(1), Files.readAllBytes(new File(row.getLocalPath()).toPath()));
		assertTrue(row.getLocalPath().endsWith("/.MGP/Download/com.example.starlegend-3"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(row.getLocalPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The label is polled because the list refresh that shows 安装 runs later on the looper.
		Host.waitFor("安装", () -> "安装".equals(button("星辰传说").getText().toString()));
	}

	@Test
	public void pauseMidwayAndResumeGiveTheWholeFileOnce() throws Exception {
		// A slow pace keeps the transfer running long enough to switch tabs and pause it mid-way.
		server.setPace(1024, 50);
		// Nothing is queued yet, so the icon is the plain one.
		assertBadge(false);
		button("星辰传说").performClick();
		Host.waitFor("some bytes", () -> file(STAR).length() > 20000);
		// A running download posts exactly one notification.
		assertEquals(1, notifications());
		// the title bar of another tab counts the running download
		main.findViewById(R.id.menu_my_zone).performClick();
		Host.idle(200);
		assertBadge(true);
		main.findViewById(R.id.menu_home).performClick();
		Host.waitFor("暂停", () -> "暂停".equals(button("星辰传说").getText().toString()));
		// paused just before a read that reports progress
		TextView pause = button("星辰传说");
		beforeProgressRead(STAR);
		pause.performClick();
		// Status 4 is what a pause leaves in the table.
		Host.waitFor("status 4", () -> status(STAR) == 4);
		assertEquals("继续", button("星辰传说").getText().toString());
		// Two 500 ms waits: a paused download must not grow the file, so the length read after the
		// first must still hold after the second.
		Host.idle(500);
		long paused = file(STAR).length();
		assertTrue(paused < server.apkBytes(1).length);
		Host.idle(500);
		assertEquals(paused, file(STAR).length());
		// Pausing removes the progress notification.
		assertEquals(0, notifications());
		// the rest comes in with the looper standing, so every notify it posts waits until after the end
		server.setPace(4096, 5);
		button("星辰传说").performClick();
		Host.waitFor("resumed", () -> file(STAR).length() > paused);
		// The table is polled with Thread.sleep instead of Host.waitFor, so no queued main-looper
		// work runs before status 2; the 20 s cap bounds the wait.
		for (long end = System.currentTimeMillis() + 20000; status(STAR) != 2 && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		// downloaded() runs the looper and flushes the queued notifies; the count must still be 0
		// and the file must hold the apk exactly once.
		downloaded();
		assertArrayEquals(server.apkBytes(1), Files.readAllBytes(file(STAR).toPath()));
		assertEquals(0, notifications());
	}

	@Test
	public void aResumeThatTheServerAnswersWithTheWholeFileKeepsItOnce() throws Exception {
		server.setPace(1024, 50);
		button("星辰传说").performClick();
		Host.waitFor("some bytes", () -> file(STAR).length() > 20000);
		button("星辰传说").performClick();
		// The wait is on the row's operation, not its label, so the resume click below acts on the
		// 继续 state.
		Host.waitFor("继续 offered", () -> ((ApplicationInfo) button("星辰传说").getTag()).getOperationAbled()
				== AppPackageUtils.Operation.RESUME_DOWNLOAD);
		// With ranges off, the resume is answered with the whole apk from byte 0; the file must
		// equal the apk, not the paused part with a full copy after it.
		server.setRanges(false);
		server.setPace(16384, 5);
		button("星辰传说").performClick();
		downloaded();
		assertArrayEquals(server.apkBytes(1), Files.readAllBytes(file(STAR).toPath()));
	}

	@Test
	public void aDownloadPausedWhileItWaitsInTheQueueStaysPaused() {
		server.setPace(1024, 50);
		button("星辰传说").performClick();
		// the queue starts one download a tick (500 ms); right after the tick that started 星辰传说, 方块消消乐 waits
		Host.waitFor("started", () -> file(STAR).exists());
		// Added while 星辰传说 runs, 方块消消乐 waits in the queue with no file yet.
		button("方块消消乐").performClick();
		Host.waitFor("暂停 offered", () -> ((ApplicationInfo) button("方块消消乐").getTag()).getOperationAbled()
				== AppPackageUtils.Operation.DOWNLOAD_PAUSE);
		assertFalse(file(BLOCK).exists());
		button("方块消消乐").performClick();
		// Pausing the queued download sets status 4 at once, before any idle; 700 ms later, more
		// than one queue tick, it has still not been started.
		assertEquals(4, status(BLOCK));
		Host.idle(700);
		assertEquals(4, status(BLOCK));
		assertEquals("继续", button("方块消消乐").getText().toString());
		// Full speed lets the running download end; downloaded() waits for its install prompt.
		server.setPace(1 << 20, 0);
		downloaded();
	}

	@Test
	public void otherManagerPausesTheRowWhoseMenuIsOpen() {
		server.setPace(1024, 50);
		button("星辰传说").performClick();
		button("方块消消乐").performClick();
		// ManageActivity is a second manager screen that hosts the download list as its child
		// activity "download".
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, new Intent(app, ManageActivity.class)).setup().get();
		Activity manager = manage.getLocalActivityManager().getActivity("download");
		Host.waitFor("both rows", () -> row(manager, "星辰传说") != null && row(manager, "方块消消乐") != null);
		openMenu(manager, "星辰传说");
		row(manager, "星辰传说").findViewById(R.id.layoutGoon).performClick();
		Host.waitFor("status 4", () -> status(STAR) == 4);
		// the other row's menu still offers 暂停, and pauses it
		openMenu(manager, "方块消消乐");
		openMenu(manager, "方块消消乐");
		// After 星辰传说 was paused from its own menu, 方块消消乐's menu still offers 暂停 and not the other
		// row's 继续.
		assertEquals("暂停", ((TextView) row(manager, "方块消消乐").findViewById(R.id.tv1)).getText().toString());
		row(manager, "方块消消乐").findViewById(R.id.layoutGoon).performClick();
		Host.waitFor("status 4", () -> status(BLOCK) == 4);
		Host.waitFor("继续", () -> "继续".equals(((TextView) row(manager, "方块消消乐").findViewById(R.id.tv1)).getText().toString()));
	}

	@Test
	public void failedAndExitedDownloadsLeaveNoNotification() throws Exception {
		// a directory in the way fails the download
		assertTrue(new File(file(BLOCK), "x").mkdirs());
		button("方块消消乐").performClick();
		Host.waitFor("failed", () -> status(BLOCK) == 3);
		Host.idle(200);
		assertEquals(0, notifications());
		// 退出程序 -> 确定 just before a read that reports progress
		server.setPace(1024, 50);
		button("星辰传说").performClick();
		Host.waitFor("some bytes", () -> file(STAR).length() > 4096);
		main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		beforeProgressRead(STAR);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		// Exit must finish MainActivity; 300 ms more lets any late progress update run before the
		// count.
		Host.waitFor("exit", main::isFinishing);
		Host.idle(300);
		assertEquals(0, notifications());
	}

	@Test
	public void titleBarBadgeFollowsEachAddAndEnd() {
		// counted from the first add; plain on both tabs once both have ended
		server.setPace(4096, 100);
		button("星辰传说").performClick();
		assertBadge(true);
		button("方块消消乐").performClick();
		main.findViewById(R.id.menu_my_zone).performClick();
		Host.idle(200);
		assertBadge(true);
		// Full speed ends both downloads; the badge must then clear on the tab that is open and on
		// the home tab.
		server.setPace(1 << 20, 0);
		Host.waitFor("both done", () -> status(STAR) == 2 && status(BLOCK) == 2);
		Host.idle(200);
		assertBadge(false);
		main.findViewById(R.id.menu_home).performClick();
		assertBadge(false);
	}

	@Test
	public void finishedRowOfADetailsDownloadShowsItsVersionAndOpensItsDetails() {
		((View) button("星辰传说").getParent()).performClick();
		AppDetailsTab details = Robolectric.buildActivity(AppDetailsTab.class, next(AppDetailsTab.class.getName())).setup().get();
		Activity page = details.getLocalActivityManager().getActivity("appdetail");
		// A filled version field marks the details as loaded.
		Host.waitFor("details", () -> ((TextView) page.findViewById(R.id.app_v)).length() > 0);
		page.findViewById(R.id.downLoadButton).performClick();
		downloaded();
		DownloadManageActivity manager = openManager();
		Host.waitFor("finished row", () -> row(manager, "星辰传说") != null);
		// A finished row shows the version code of its apk.
		assertEquals("-----版本号：3", ((TextView) row(manager, "星辰传说").findViewById(R.id.tvRight)).getText().toString());
		openMenu(manager, "星辰传说");
		row(manager, "星辰传说").findViewById(R.id.layoutCancel).performClick();
		// On a finished row the layoutCancel entry opens details, and the intent carries the app
		// with id 1.
		Intent intent = next(AppDetailsTab.class.getName());
		assertEquals("1", ((ApplicationInfo) intent.getSerializableExtra("appinfomation")).getAppId());
	}

	@Test
	public void managerPausesResumesCancelsAndDeletesByRowStatus() throws Exception {
		// 方块消消乐 is finished first, so the manager shows a finished row and an unfinished one.
		button("方块消消乐").performClick();
		downloaded();
		server.setPace(2048, 100);
		button("星辰传说").performClick();
		Host.waitFor("some bytes", () -> file(STAR).length() > 0);
		button("星辰传说").performClick();
		Host.waitFor("status 4", () -> status(STAR) == 4);
		DownloadManageActivity manager = openManager();
		Host.waitFor("both groups", () -> row(manager, "星辰传说") != null && row(manager, "方块消消乐") != null);
		// the paused row offers 继续 and resumes
		openMenu(manager, "星辰传说");
		assertEquals("继续", ((TextView) row(manager, "星辰传说").findViewById(R.id.tv1)).getText().toString());
		row(manager, "星辰传说").findViewById(R.id.layoutGoon).performClick();
		// Status 6 is what a resume from the manager leaves in the table.
		Host.waitFor("status 6", () -> status(STAR) == 6);
		Host.waitFor("暂停", () -> "暂停".equals(((TextView) row(manager, "星辰传说").findViewById(R.id.tv1)).getText().toString()));
		row(manager, "星辰传说").findViewById(R.id.layoutGoon).performClick();
		Host.waitFor("status 4", () -> status(STAR) == 4);
		// cancel drops the row and its file, and the home button downloads again
		row(manager, "星辰传说").findViewById(R.id.layoutCancel).performClick();
		Host.waitFor("row gone", () -> dao.getByUniqueId(STAR) == null);
		assertFalse(file(STAR).exists());
		// delete a finished row with its file
		openMenu(manager, "方块消消乐");
		openMenu(manager, "方块消消乐");
		File done = file(BLOCK);
		// On a finished row the same layoutGoon slot deletes: the row, its table entry and its
		// file all go.
		row(manager, "方块消消乐").findViewById(R.id.layoutGoon).performClick();
		Host.waitFor("finished row gone", () -> row(manager, "方块消消乐") == null);
		assertNull(dao.getByUniqueId(BLOCK));
		assertFalse(done.exists());
		manager.finish();
		server.setPace(16384, 10);
		// After the cancel, the home button returns to 下载, and a new download must succeed without
		// the error toast.
		Host.waitFor("下载", () -> "下载".equals(button("星辰传说").getText().toString()));
		button("星辰传说").performClick();
		downloaded();
		assertNotEquals("下载错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installAndUninstallOfTheDownloadedPackageAreTracked() throws Exception {
		button("星辰传说").performClick();
		downloaded();
		// Host.install registers the package with the shadow package manager, and the broadcast
		// below lets PackageReceiver update the row to 7 for the app that was downloaded here.
		Host.install("com.example.starlegend", 3, "星辰传说");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starlegend");
		Host.waitFor("status 7", () -> status(STAR) == 7);
		Host.waitFor("已安装", () -> app.getString(R.string.download_installed)
				.equals(button("星辰传说").getText().toString()));
		DownloadManageActivity manager = openManager();
		Host.waitFor("已安装 in the manager", () -> row(manager, "星辰传说") != null
				&& "已安装".equals(((TextView) row(manager, "星辰传说").findViewById(R.id.action)).getText().toString()));
		manager.finish();
		// an app installed from elsewhere is recorded as 0 and forgotten when removed
		Host.install("com.example.blockpop", 4, "方块消消乐");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.blockpop");
		// A package that was never downloaded still gets a row, with status 0.
		Host.waitFor("status 0 row", () -> status(BLOCK) == 0);
		shadowOf(app.getPackageManager()).removePackage("com.example.blockpop");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.blockpop");
		Host.waitFor("row deleted", () -> dao.getByUniqueId(BLOCK) == null);
		shadowOf(app.getPackageManager()).removePackage("com.example.starlegend");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.starlegend");
		// Removing the downloaded app keeps its row and sets status 8, while the status 0 row
		// above was deleted.
		Host.waitFor("status 8", () -> status(STAR) == 8);
	}

	/** Opens the download manager from the title bar's download icon. */
	private DownloadManageActivity openManager() {
		// The title bar belongs to the current tab's activity.
		main.getCurrentActivity().findViewById(R.id.download).performClick();
		return Robolectric.buildActivity(DownloadManageActivity.class, next(DownloadManageActivity.class.getName()))
				.setup().get();
	}

	/** Waits for the install prompt that ends a download. */
	private Intent downloaded() {
		// A one-element array holds the result because the lambda can only assign into an
		// effectively final holder; each poll may drop other started intents.
		Intent[] install = new Intent[1];
		Host.waitFor("install prompt", () -> (install[0] = next(INSTALLER)) != null);
		return install[0];
	}

	private void packageBroadcast(String action, String pkg) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Checks that the manifest registers exactly one receiver for the action and the package:
		// scheme, then calls PackageReceiver directly rather than sending a broadcast.
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
		new PackageReceiver().onReceive(app, intent);
		Host.idle(100);
	}

	private void openMenu(Activity manager, String name) {
		ExpandableListView list = manager.findViewById(R.id.myEListView);
		View v = row(manager, name);
		// An item click at the row's flat position opens its menu; the 100 ms idle lets the menu
		// show.
		list.performItemClick(v, list.getPositionForView(v), 0);
		Host.idle(100);
	}

	private static View row(Activity manager, String name) {
		ExpandableListView list = manager.findViewById(R.id.myEListView);
		// Only child views on screen are scanned, so a row not laid out yet gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tvAppName);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	private TextView button(String name) {
		ActivityGroup tab = (ActivityGroup) main.getCurrentActivity();
		Host.waitFor("home list", () -> tab.getLocalActivityManager().getActivity("homeActivity") != null);
		ListView list = tab.getLocalActivityManager().getActivity("homeActivity").findViewById(R.id.homeListView);
		TextView[] found = new TextView[1];
		Host.waitFor("row " + name, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.tvName);
				// The row's shown name need only be a prefix of the asked name. The loop does not
				// break, so the last match wins, and the outer wait polls until one is laid out.
				if (t != null && name.startsWith(t.getText().toString()))
					found[0] = list.getChildAt(i).findViewById(R.id.operation);
			}
			return found[0] != null;
		});
		return found[0];
	}

	private int status(String uniqueId) {
		DownloadBean row = dao.getByUniqueId(uniqueId);
		// -1 for a missing row, so a wait for any real status never matches a deleted download.
		return row == null ? -1 : row.getStatus();
	}

	private File file(String uniqueId) {
		// For example STAR becomes com.example.starlegend-3, the name the first test's path check
		// expects.
		return new File(Settings.getDownloadDir(app), uniqueId.replace("*-*", "-"));
	}

	private int notifications() {
		// Counts every notification the shadow manager holds, of any id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/** Sleeps, the looper standing, until the next 1 KB read of the 260 KB download crosses a percent (2662 bytes). */
	private void beforeProgressRead(String uniqueId) throws InterruptedException {
		// The loop stops once the next 1024-byte read crosses a multiple of 2662. At 4096 bytes,
		// 5120 % 2662 = 2458 keeps waiting. At 5120 bytes, 6144 % 2662 = 820 stops, and that read
		// passes 5324, which is two percent.
		for (long end = System.currentTimeMillis() + 20000; (file(uniqueId).length() + 1024) % 2662 >= 1024;) {
			assertTrue("timed out before a progress read", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	/** With a count the title bar's download icon is replaced by a copy that carries it. */
	private void assertBadge(boolean shown) {
		ImageView icon = main.getCurrentActivity().findViewById(R.id.download);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// With shown true, the test passes only when the drawable was not made from
		// title_download; with false, only when it was.
		assertEquals(!shown, R.drawable.title_download == shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** The next started activity of that class (null: any), dropping the others. */
	private Intent next(String cls) {
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (i != null && cls != null && (i.getComponent() == null || !cls.equals(i.getComponent().getClassName())));
		return i;
	}
}
